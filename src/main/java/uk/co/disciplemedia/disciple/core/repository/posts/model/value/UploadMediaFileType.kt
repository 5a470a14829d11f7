/*
 * The kinds of file an upload can carry; IMAGE is the only one.
 */
package uk.co.disciplemedia.disciple.core.repository.posts.model.value

enum class UploadMediaFileType { IMAGE }
