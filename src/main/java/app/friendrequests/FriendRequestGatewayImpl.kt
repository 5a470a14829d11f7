package app.friendrequests

import aj.DataSubject
import aj.DefaultDataSubject
import dk.FriendMapper
import ek.FriendRequestError
import rd.a_2
import rl.SendFriendRequestService
import sd.c_2
import uc.b_2
import uc.i_2
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.service.friendrequests.dto.RequestResponseDto
import wi.Either
import wi.flatMap
import wi.leftOrNull
import wi.rightOrNull
import wi.toBasicError

/**
 * Every call except reportUser ends in an Either. The R step turns a thrown exception into
 * Left(BasicError), so subscribers get a value instead of an error.
 */
class FriendRequestGatewayImpl(
        private val sendFriendRequestService: SendFriendRequestService
) : FriendRequestGateway {

    private val friendResultSubject: DataSubject<Friend> = DefaultDataSubject()
    /**
     * Nothing in this class pushes values into requestCountSubject, so the count only changes if
     * something outside emits into it.
     */
    private val requestCountSubject: sd.b_2<Int> = sd.b_2.m0<Int>()

    override fun followUser(userId: String): i_2<Either<BasicError, String>> {
        return sendFriendRequestService
                .followUser(userId)
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { result -> result.withUserIdValue(userId) }
    }

    override fun removeFollower(userId: String): i_2<Either<BasicError, String>> {
        return sendFriendRequestService
                .removeFollower(userId)
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { result -> result.withReportValue(userId) }
    }

    override fun unfollowUser(userId: String): i_2<Either<BasicError, String>> {
        return sendFriendRequestService
                .unfollowUser(userId)
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { result -> result.withUnfollowValue(userId) }
    }

    override fun sendRequestToUser(userId: String): i_2<Either<FriendRequestError, String>> {
        return sendFriendRequestService
                .sendRequestToUser(userId)
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { it.sendResultForUser(userId) }
    }

    /**
     * The id goes through FriendMapper.toDto before it is sent. A Left is mapped to
     * FriendRequestError for this same id.
     */
    override fun sendFriendRequest(userId: Long): i_2<Either<FriendRequestError, Friend>> {
        return sendFriendRequestService
                .sendFriendRequest(FriendMapper.toDto(userId))
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { it.sendFriendResult(userId) }
    }

    override fun cancelFriendRequest(userId: Long): i_2<Either<FriendRequestError, Long>> {
        return sendFriendRequestService
                .cancelFriendRequest(userId)
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { it.cancelResult(userId) }
    }

    /**
     * This returns the live subject, not a copy, so every caller shares the same stream of counts.
     */
    override fun getFriendRequestCount(): c_2<Int> {
        return requestCountSubject
    }

    override fun getFollowCount(userId: Long): i_2<Either<BasicError, Long>> {
        return sendFriendRequestService.getFollowCount(userId)
                .O(a_2.b())
                .b0(a_2.b())
                .R { exception -> Either.Left(exception.toBasicError()) }
                .L { it.withFollowValue(userId) }
    }

    override fun removeFriend(userId: Long): i_2<Either<BasicError, Long>> {
        return sendFriendRequestService
                        .removeFriend(userId)
                        .O(a_2.b())
                        .b0(a_2.b())
                        .R { exception -> Either.Left(exception.toBasicError()) }
                        .L { it.withLongValue(userId) }
    }

    override fun reportUser(request: ReportUserRequest): b_2 {
        return sendFriendRequestService.reportUser(request)
    }

    companion object {

        /**
         * On success the payload is thrown away and replaced with userId. A Left passes through
         * unchanged.
         */
        private fun <T> Either<BasicError, T>.withReportValue(userId: String): Either<BasicError, String> =
                flatMap { Either.Right(userId) }

        private fun <T> Either<BasicError, T>.withUnfollowValue(userId: String): Either<BasicError, String> =
                flatMap { Either.Right(userId) }

        private fun <T> Either<BasicError, T>.withFollowValue(userId: Long): Either<BasicError, Long> =
                flatMap { Either.Right(userId) }

        private fun <T> Either<BasicError, T>.withUserIdValue(userId: String): Either<BasicError, String> =
                flatMap { Either.Right(userId) }

        /**
         * Exactly one side of the Either is set, so when the right value is null, error cannot be
         * null. userId.toLong() throws NumberFormatException if the id is not numeric, for example
         * "abc". That exception happens inside L, after R has already run, so it is not turned
         * into a Left.
         */
        private fun Either<BasicError, String>.sendResultForUser(userId: String): Either<FriendRequestError, String> {
            val value = rightOrNull()
            val error = leftOrNull()
            return if (value == null) {
                requireNotNull(error)
                Either.Left(FriendMapper.toFriendRequestError(userId.toLong(), error))
            } else {
                Either.Right(userId)
            }
        }

        private fun <T> Either<BasicError, T>.withLongValue(userId: Long): Either<BasicError, Long> =
                flatMap { Either.Right(userId) }

        /**
         * A Right holding null would count as a failure here, and requireNotNull would throw
         * because the left side is also null.
         */
        private fun <T> Either<BasicError, T>.cancelResult(userId: Long): Either<FriendRequestError, Long> {
            val response = rightOrNull()
            val error = leftOrNull()
            return if (response == null) {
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
