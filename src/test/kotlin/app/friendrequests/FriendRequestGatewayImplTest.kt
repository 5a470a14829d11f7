/*
 * Checks FriendRequestGatewayImpl over InMemoryServer. Each server call should come back as an
 * Either whose Right carries the id or the response. A Single error from the service should become
 * a Left keeping its message and exception. Server refusals should become Lefts whose error
 * carries the user id as a Long. The count stream should be returned as one instance and emit
 * nothing by itself.
 */
package app.friendrequests

import errors.FriendRequestError
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.disciplemedia.disciple.core.service.friendrequests.SendFriendRequestService
import server.InMemoryServer
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import either.Either
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class FriendRequestGatewayImplTest {

    @Test
    fun everyCallEndsInEitherAndTheRequestCountStreamIsShared() {
        val gateway = FriendRequestGatewayImpl(InMemoryServer.load())
        // The order matters on one server: follow adds a follow and a friendship and drops pending
        // requests, and unfollow removes both. That leaves send free to add a request to 4, which
        // cancel then removes. The Long-taking calls give the id back as a Long, 4L, while the
        // server answered "4".
        assertEquals(Either.Right("4"), gateway.followUser("4").blockingGet())
        assertEquals(Either.Right("4"), gateway.unfollowUser("4").blockingGet())
        assertEquals("Riley Chen", (gateway.sendFriendRequest(4).blockingGet() as Either.Right).value.displayName)
        assertEquals(Either.Right(4L), gateway.cancelFriendRequest(4).blockingGet())
        // Accept needs a request from 3 to me in the data file, and it turns that request into the
        // friendship that unfriend then ends.
        assertEquals(Either.Right(3L), gateway.acceptFriendRequest(3).blockingGet())
        assertEquals(Either.Right("3"), gateway.unfriendUser("3").blockingGet())
        assertEquals(Either.Right("4"), gateway.blockUser("4").blockingGet())
        gateway.reportUser(ReportUserRequest("4", "spam")).blockingAwait()
        // A fresh server is needed because accepting already dropped 3's request on the first one,
        // so ignoring it there would be refused.
        assertEquals(Either.Right(3L), FriendRequestGatewayImpl(InMemoryServer.load()).ignoreFriendRequest(3).blockingGet())

        val counts = gateway.getFriendRequestCount().test()
        // assertSame demands the identical object on each call, not an equal new stream.
        assertSame(gateway.getFriendRequestCount(), gateway.getFriendRequestCount())
        // None of the calls above pushes a count, and the stream does not complete.
        counts.assertNoValues().assertNotComplete()
    }

    @Test
    fun aThrownCallBecomesLeftAndAFriendRequestErrorCarriesTheUserId() {
        val server = InMemoryServer.load()
        // Kotlin delegation forwards every other method to the real server; only followUser is
        // replaced by an error Single.
        val offline = object : SendFriendRequestService by server {
            override fun followUser(userId: String) = Single.error<Either<BasicError, String>>(IOException("offline"))
        }
        // The IOException comes back as a Left value instead of an onError, with its message and
        // the exception object kept.
        val thrown = (FriendRequestGatewayImpl(offline).followUser("4").blockingGet() as Either.Left).value
        assertEquals("offline", thrown.message)
        assertTrue(thrown.exception is IOException)

        val gateway = FriendRequestGatewayImpl(server)
        // A fresh server holds no request from me to 4, so cancel is refused. The Left is cast to
        // FriendRequestError to read the id 4 back.
        assertEquals(4L, ((gateway.cancelFriendRequest(4).blockingGet() as Either.Left).value as FriendRequestError).userId)
        assertEquals(2L, (gateway.sendFriendRequest(2).blockingGet() as Either.Left).value.userId)
        // For an unknown id the server's refusal text "Unknown user 77" arrives with no exception,
        // wrapped together with the id parsed to 77L.
        assertEquals(FriendRequestError(77L, BasicError(null, "Unknown user 77")), (gateway.blockUser("77").blockingGet() as Either.Left).value)
        // Accepting needs a pending request from 4 to me, which this server does not hold.
        assertTrue(gateway.acceptFriendRequest(4).blockingGet() is Either.Left)
    }
}
