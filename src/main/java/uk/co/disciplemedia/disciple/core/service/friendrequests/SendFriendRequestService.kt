/*
 * Each call returns a Single of Either, with a BasicError on the left and the result on the right.
 * The result is a String for most calls and a RequestResponseDto for sendFriendRequest. Cancel,
 * ignore and accept take a Long id, while follow, unfollow, unfriend, block and send take a
 * String.
 */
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
    fun unfriendUser(userId: String): Single<Either<BasicError, String>>
    fun unfollowUser(userId: String): Single<Either<BasicError, String>>
    fun blockUser(userId: String): Single<Either<BasicError, String>>
    fun sendFriendRequest(userId: String): Single<Either<BasicError, RequestResponseDto>>
    fun cancelFriendRequest(userId: Long): Single<Either<BasicError, String>>
    fun ignoreFriendRequest(userId: Long): Single<Either<BasicError, String>>
    fun acceptFriendRequest(userId: Long): Single<Either<BasicError, String>>
    /**
     * Reporting gives only a Completable, so callers learn success or failure but get no value
     * back.
     */
    fun reportUser(request: ReportUserRequest): Completable
}
