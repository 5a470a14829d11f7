/*
 * Wraps SendFriendRequestService calls that act on another user, moving each onto the io scheduler
 * and reshaping its Either result. Most methods share one chain: call the service, observe and
 * subscribe on Schedulers.io(), turn a thrown error into a Left, then map with a companion helper.
 * The helpers either replace a success value with the caller's id or, for block, cancel and send,
 * turn a BasicError into a FriendRequestError through FriendMapper using the id. The request count
 * is not fetched here but handed out from a subject.
 */
package app.friendrequests

import subjects.DataSubject
import subjects.DefaultDataSubject
import mappers.FriendMapper
import errors.FriendRequestError
import uk.co.disciplemedia.disciple.core.service.friendrequests.SendFriendRequestService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.service.friendrequests.dto.RequestResponseDto
import either.Either
import either.flatMap
import either.leftOrNull
import either.rightOrNull
import either.toBasicError

/**
 * Every call except reportUser ends in an Either. The onErrorReturn step turns a thrown exception into
 * Left(BasicError), so subscribers get a value instead of an error.
 */
class FriendRequestGatewayImpl(
        private val sendFriendRequestService: SendFriendRequestService
) : FriendRequestGateway {

    private val friendResultSubject: DataSubject<Friend> = DefaultDataSubject()
    /**
     * Returned as is by getFriendRequestCount. A PublishSubject does not replay, so a subscriber
     * only sees counts emitted after it subscribes.
     */
    private val requestCountSubject: PublishSubject<Int> = PublishSubject.create<Int>()

    /**
     * onErrorReturn comes before map, so both a thrown failure and a Left from the service reach
     * withUserIdValue as a Left. For example, a success for "42" becomes Right("42").
     */
    override fun followUser(userId: String): Single<Either<BasicError, String>> {
        return sendFriendRequestService
                .followUser(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { result -> result.withUserIdValue(userId) }
    }

    override fun unfriendUser(userId: String): Single<Either<BasicError, String>> {
        return sendFriendRequestService
                .unfriendUser(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { result -> result.withUnfriendValue(userId) }
    }

    override fun unfollowUser(userId: String): Single<Either<BasicError, String>> {
        return sendFriendRequestService
                .unfollowUser(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { result -> result.withUnfollowValue(userId) }
    }

    /**
     * The id only has to be numeric when a Left arrives, because the success path returns the
     * string unchanged.
     */
    override fun blockUser(userId: String): Single<Either<FriendRequestError, String>> {
        return sendFriendRequestService
                .blockUser(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { it.blockResult(userId) }
    }

    /**
     * FriendMapper.toDto builds the request body from the id. On success the response dto becomes
     * a Friend, and on failure the id is attached to the error.
     */
    override fun sendFriendRequest(userId: Long): Single<Either<FriendRequestError, Friend>> {
        return sendFriendRequestService
                .sendFriendRequest(FriendMapper.toDto(userId))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { it.sendFriendResult(userId) }
    }

    override fun cancelFriendRequest(userId: Long): Single<Either<FriendRequestError, Long>> {
        return sendFriendRequestService
                .cancelFriendRequest(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { it.cancelResult(userId) }
    }

    override fun getFriendRequestCount(): Observable<Int> {
        return requestCountSubject
    }

    override fun ignoreFriendRequest(userId: Long): Single<Either<BasicError, Long>> {
        return sendFriendRequestService.ignoreFriendRequest(userId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                .map { it.withIgnoreValue(userId) }
    }

    override fun acceptFriendRequest(userId: Long): Single<Either<BasicError, Long>> {
        return sendFriendRequestService
                        .acceptFriendRequest(userId)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .onErrorReturn { exception -> Either.Left(exception.toBasicError()) }
                        .map { it.withLongValue(userId) }
    }

    /**
     * The call is passed straight through with no scheduler and no onErrorReturn, so failures
     * reach the subscriber as onError rather than as a Left.
     */
    override fun reportUser(request: ReportUserRequest): Completable {
        return sendFriendRequestService.reportUser(request)
    }

    companion object {

        /**
         * Each with*Value helper works the same way: flatMap keeps a Left unchanged and replaces a
         * Right's value with the id passed in, so the service's payload is discarded. For example,
         * Right(payload) with userId "7" becomes Right("7").
         */
        private fun <T> Either<BasicError, T>.withUnfriendValue(userId: String): Either<BasicError, String> =
                flatMap { Either.Right(userId) }

        private fun <T> Either<BasicError, T>.withUnfollowValue(userId: String): Either<BasicError, String> =
                flatMap { Either.Right(userId) }

        private fun <T> Either<BasicError, T>.withIgnoreValue(userId: Long): Either<BasicError, Long> =
                flatMap { Either.Right(userId) }

        private fun <T> Either<BasicError, T>.withUserIdValue(userId: String): Either<BasicError, String> =
                flatMap { Either.Right(userId) }

        /**
         * Exactly one side of the Either is set, so when the right value is null, error cannot be
         * null. userId.toLong() throws NumberFormatException if the id is not numeric, for example
         * "abc". That exception happens inside map, after onErrorReturn has already run, so it is not turned
         * into a Left.
         */
        private fun Either<BasicError, String>.blockResult(userId: String): Either<FriendRequestError, String> {
            val value = rightOrNull()
            val error = leftOrNull()
            return if (value == null) {
                requireNotNull(error)
                Either.Left(FriendMapper.toFriendRequestError(userId.toLong(), error))
            } else {
                Either.Right(userId)
            }
        }

        /**
         * Same shape as withIgnoreValue, and used by acceptFriendRequest.
         */
        private fun <T> Either<BasicError, T>.withLongValue(userId: Long): Either<BasicError, Long> =
                flatMap { Either.Right(userId) }

        /**
         * Only whether a Right value is present matters here. The payload is ignored and the id is
         * echoed back, while a Left's BasicError is combined with the id into a
         * FriendRequestError.
         */
        private fun <T> Either<BasicError, T>.cancelResult(userId: Long): Either<FriendRequestError, Long> {
            val response = rightOrNull()
            val error = leftOrNull()
            return if (response == null) {
                // requireNotNull throws IllegalArgumentException if neither side holds a value.
                // Like all these helpers, it runs inside map, after onErrorReturn.
                requireNotNull(error)
                Either.Left(FriendMapper.toFriendRequestError(userId, error))
            } else {
                Either.Right(userId)
            }
        }

        private fun Either<BasicError, RequestResponseDto>.sendFriendResult(userId: Long): Either<FriendRequestError, Friend> {
            val dto = rightOrNull()
            return if (dto == null) {
                val error = requireNotNull(leftOrNull())
                Either.Left(FriendMapper.toFriendRequestError(userId, error))
            } else {
                val friend = requireNotNull(FriendMapper.toDomain(dto))
                Either.Right(friend)
            }
        }
    }
}
