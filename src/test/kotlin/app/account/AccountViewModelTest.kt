/*
 * The flags helper builds a view model for user "2" and feeds updateAccount the given
 * relationship, pending request, block state and other-user flag. It then reads eight booleans
 * from the account state, in the order listed in its doc comment. The single test is a table of
 * cases for friend, stranger, a request sent or received, an accepted request, a blocked friend
 * and the viewer's own account. Each expected list must keep that same eight-flag order.
 */
package app.account

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.disciplemedia.disciple.core.kernel.model.entity.FriendRequest
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship.FRIEND
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship.NONE
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship.SELF

@RunWith(RobolectricTestRunner::class)
class AccountViewModelTest {

    /**
     * isFollowing, canFollow, canRemoveFriend, canAddFriend, canAccept, canDecline, isIgnored, showInfo
     */
    private fun flags(relationship: Relationship?, request: FriendRequest? = null, isBlocked: Boolean = false, otherUser: Boolean = true): List<Boolean> {
        val vm = AccountViewModel("2", null)
        vm.updateAccount("2", "sam@example.org", "Sam", null, true, true, true, true, 0, 0, arrayListOf(), 0, 0,
                isBlocked, otherUser, relationship, request)
        val account = vm.getAccountState().value!!
        return listOf(account.isFollowing, account.canFollow, account.canRemoveFriend, account.canAddFriend,
                account.canAccept, account.canDecline, account.isIgnored, account.showInfo)
    }

    /**
     * Builds a request from id 1 to id 2; sentByMe marks the sender as SELF, otherwise the
     * recipient is SELF.
     */
    private fun request(status: String, sentByMe: Boolean) = FriendRequest(status,
            FriendRequest.Member("1", if (sentByMe) SELF else NONE), FriendRequest.Member("2", if (sentByMe) NONE else SELF))

    @Test
    fun theFlagsFollowTheRelationshipThePendingRequestAndTheBlock() {
        assertEquals(listOf(true, true, true, false, false, false, false, true), flags(FRIEND))
        assertEquals(listOf(false, true, false, true, false, false, false, true), flags(NONE))
        // A pending request the viewer sent allows decline and sets isIgnored, while a received
        // one allows accept instead.
        assertEquals(listOf(false, true, false, false, false, true, true, true), flags(NONE, request("pending", sentByMe = true)))
        assertEquals(listOf(false, true, false, false, true, false, false, true), flags(NONE, request("pending", sentByMe = false)))
        // An accepted request with relationship NONE acts like no request, so add friend comes
        // back.
        assertEquals(listOf(false, true, false, true, false, false, false, true), flags(NONE, request("accepted", sentByMe = false)))
        // Blocking keeps both follow flags but turns off every friend action and showInfo.
        assertEquals(listOf(true, true, false, false, false, false, false, false), flags(FRIEND, isBlocked = true))
        // The viewer's own account, with SELF and otherUser false, gets no actions but still shows
        // its info.
        assertEquals(listOf(false, false, false, false, false, false, false, true), flags(SELF, otherUser = false))
    }
}
