package uk.co.disciplemedia.disciple.core.kernel.model.entity

import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship

/**
 * Another member as seen by the signed-in user, with the relationship and any pending request
 * between the two.
 */
data class Friend(
        val id: String,
        val displayName: String,
        val email: String,
        val avatar: ImageFromApi?,
        val followingsCount: Int,
        val followersCount: Int,
        val postsCount: Int,
        val commentsCount: Int,
        val customFields: ArrayList<CustomValue>,
        val canReceiveMessages: Boolean,
        val allowsMessaging: Boolean,
        val canBeReported: Boolean,
        val canIgnoreMessages: Boolean,
        val isBlocked: Boolean,
        val relationship: Relationship?,
        val friendRequest: FriendRequest?
)
