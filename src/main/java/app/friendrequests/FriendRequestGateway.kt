package app.friendrequests

import ek.FriendRequestError
import sd.c_2
import uc.b_2
import uc.i_2
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import wi.Either

/**
 * Follow calls resolve to the userId that was passed in, and friend calls to the Long id. Failures
 * are carried as Either.Left values rather than as stream errors.
 */
interface FriendRequestGateway {

    fun followUser(userId: String): i_2<Either<BasicError, String>>

    fun removeFollower(userId: String): i_2<Either<BasicError, String>>

    fun unfollowUser(userId: String): i_2<Either<BasicError, String>>

    fun sendFriendRequest(userId: Long): i_2<Either<FriendRequestError, Friend>>

    fun reportUser(request: ReportUserRequest): b_2

    fun cancelFriendRequest(userId: Long): i_2<Either<FriendRequestError, Long>>

    fun getFriendRequestCount(): c_2<Int>

    fun getFollowCount(userId: Long): i_2<Either<BasicError, Long>>

    fun sendRequestToUser(userId: String): i_2<Either<FriendRequestError, String>>

    fun removeFriend(userId: Long): i_2<Either<BasicError, Long>>
}
