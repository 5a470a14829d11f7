package errors

import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError

/**
 * A failed friend request call, with the user it was about.
 */
data class FriendRequestError(val userId: Long, val error: BasicError)
