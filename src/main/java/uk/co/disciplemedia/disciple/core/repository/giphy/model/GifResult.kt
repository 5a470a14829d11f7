/*
 * A GIF result with an Identifiable id and an optional image string.
 */
package uk.co.disciplemedia.disciple.core.repository.giphy.model

import app.common.Identifiable

data class GifResult(override val id: String, val image: String?) : Identifiable
