/*
 * Holds the URL of an image, such as a member's avatar.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

data class ImageFromApi(val url: String)
