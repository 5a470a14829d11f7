package uk.co.disciplemedia.disciple.core.repository.posts.model.value

import app.friend.profile.BitmapContent

/**
 * A file to upload, with the bytes to send and what is known of it.
 */
data class UploadMediaFile(
        val type: UploadMediaFileType,
        val path: String?,
        val name: String,
        val content: BitmapContent,
        val mimeType: String?,
        val caption: String?
)
