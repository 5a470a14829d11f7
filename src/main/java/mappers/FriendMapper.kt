/*
 * Converts friend request data: a user id to its decimal string, an id and an error to a
 * FriendRequestError, and a response to its recipient, which may be null.
 */
package mappers

import errors.FriendRequestError
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.service.friendrequests.dto.RequestResponseDto

object FriendMapper {
    fun toDto(userId: Long): String = userId.toString()

    fun toFriendRequestError(userId: Long, error: BasicError): FriendRequestError = FriendRequestError(userId, error)

    fun toDomain(dto: RequestResponseDto): Friend? = dto.recipient
}
