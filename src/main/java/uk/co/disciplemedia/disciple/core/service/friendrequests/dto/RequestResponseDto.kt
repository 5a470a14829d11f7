package uk.co.disciplemedia.disciple.core.service.friendrequests.dto

import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend

/**
 * The server's answer to a friend request: the user it went to.
 */
data class RequestResponseDto(val recipient: Friend?)
