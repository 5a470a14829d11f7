/*
 * Holds a badge's key, name, description and image URL; each may be null.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

data class Badge(
        val key: String?,
        val name: String?,
        val description: String?,
        val imageUrl: String?
)
