/*
 * Immutable description of one custom profile field with display and search flags.
 */
package app.account

data class CustomField(
        val value: String,
        val name: String,
        val isPublic: Boolean,
        val iconUrl: String?,
        val prettyString: String?,
        val isUrl: Boolean,
        val isSearchable: Boolean
)
