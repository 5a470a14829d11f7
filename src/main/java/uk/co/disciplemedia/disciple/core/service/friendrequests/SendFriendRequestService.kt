package uk.co.disciplemedia.disciple.core.service.friendrequests

import app.friendrequests.ReportUserRequest
import io.reactivex.Completable
import io.reactivex.Single
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.service.friendrequests.dto.RequestResponseDto
import either.Either

/**
 * The server's friend, follow, block and report calls; each answers with the user it acted on.
 */
interface SendFriendRequestService {
    fun followUser(userId: String): Single<Either<BasicError, String>>
    fun removeFollower(userId: String): Single<Either<BasicError, String>>
    fun unfollowUser(userId: String): Single<Either<BasicError, String>>
    fun sendRequestToUser(userId: String): Single<Either<BasicError, String>>
    fun sendFriendRequest(userId: String): Single<Either<BasicError, RequestResponseDto>>
    fun cancelFriendRequest(userId: Long): Single<Either<BasicError, String>>
    fun getFollowCount(userId: Long): Single<Either<BasicError, String>>
    fun removeFriend(userId: Long): Single<Either<BasicError, String>>
    fun reportUser(request: ReportUserRequest): Completable
}
