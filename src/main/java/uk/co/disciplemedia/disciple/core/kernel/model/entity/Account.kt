package uk.co.disciplemedia.disciple.core.kernel.model.entity

import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi

/**
 * The signed-in user, as the server describes it.
 */
data class Account(
        val id: String,
        val name: String,
        val email: String,
        val avatar: ImageFromApi?,
        val followingsCount: Int,
        val followersCount: Int,
        val postsCount: Int,
        val commentsCount: Int,
        val customValues: ArrayList<CustomValue>,
        val canReceiveMessages: Boolean,
        val allowsMessaging: Boolean,
        val canBeReported: Boolean,
        val canIgnoreMessages: Boolean,
        val isBlocked: Boolean
)
