/*
 * Declares the asynchronous user-relationship actions as Rx types: one-shot requests return a
 * Single of an Either, reporting returns a Completable, and the pending request count is an
 * Observable.
 */
package app.friendrequests

import errors.FriendRequestError
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import either.Either

interface FriendRequestGateway {

    fun followUser(userId: String): Single<Either<BasicError, String>>

    fun unfriendUser(userId: String): Single<Either<BasicError, String>>

    fun unfollowUser(userId: String): Single<Either<BasicError, String>>

    /**
     * Request actions take numeric ids while the follow and block actions take strings, and
     * several of them fail with FriendRequestError rather than BasicError.
     */
    fun sendFriendRequest(userId: Long): Single<Either<FriendRequestError, Friend>>

    fun reportUser(request: ReportUserRequest): Completable

    fun cancelFriendRequest(userId: Long): Single<Either<FriendRequestError, Long>>

    fun getFriendRequestCount(): Observable<Int>

    fun ignoreFriendRequest(userId: Long): Single<Either<BasicError, Long>>

    fun blockUser(userId: String): Single<Either<FriendRequestError, String>>

    fun acceptFriendRequest(userId: Long): Single<Either<BasicError, Long>>
}
