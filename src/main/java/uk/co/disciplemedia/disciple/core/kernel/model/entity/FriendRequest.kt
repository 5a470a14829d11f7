package uk.co.disciplemedia.disciple.core.kernel.model.entity

import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship

/**
 * A friend request between two members; each side carries its relationship to the viewing user.
 */
data class FriendRequest(
        val status: String,
        val sender: Member?,
        val recipient: Member?
) {
    data class Member(val id: String, val relationship: Relationship?)
}
