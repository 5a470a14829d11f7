package app.account

import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi

/**
 * What the account header shows, and which of its buttons.
 */
data class AccountData(
        val id: String,
        val email: String,
        val displayName: String,
        val avatar: ImageFromApi?,
        val followingsCount: Int,
        val followersCount: Int,
        val customUserValues: ArrayList<CustomValue>,
        val postsCount: Int,
        val commentsCount: Int,
        val isFollowing: Boolean,
        val showBadge: Boolean,
        val showInfo: Boolean,
        val canFollow: Boolean,
        val showPostsButton: Boolean,
        val canRemoveFriend: Boolean,
        val isIgnored: Boolean,
        val canAddFriend: Boolean,
        val canAccept: Boolean,
        val canDecline: Boolean,
        val canIgnore: Boolean,
        val showMoreButton: Boolean
)
