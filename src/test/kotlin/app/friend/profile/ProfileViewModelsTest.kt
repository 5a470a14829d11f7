/*
 * Drives ProfileActivity's view model through a ProfileScreen helper backed by the in-memory
 * server. One test checks that a refresh rereads the account and the posts. The other checks that
 * follow feedback only appears once a ChatHostActivity has been started. ChatOpenActivity is a
 * ChatHostActivity whose isChatVisible always answers true, for that second test.
 */
package app.friend.profile

import androidx.appcompat.app.AppCompatActivity
import app.res.ResourceIds
import items.ProfileItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uk.co.disciplemedia.activity.ChatHostActivity

class ChatOpenActivity : ChatHostActivity() {
    override fun isChatVisible(): Boolean = true
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProfileViewModelsTest {

    @Test
    fun myRefreshShowsTheCachedAccountAndReloadsThePosts() {
        val screen = ProfileScreen()
        // On the server this adds me→4 to follows, so the screen can only show a followings count
        // of 1 if the refresh fetches the account again.
        screen.server.followUser("4").blockingGet()
        screen.activity.viewModel.onRefresh()
        settle()
        assertEquals("1", screen.text(ResourceIds.followingsCount))
        assertEquals(false, screen.activity.viewModel.refreshingLive.value)
        assertEquals(4, screen.activity.viewModel.feed.items.size)
    }

    @Test
    fun followFeedbackIsGivenOnlyInAChatHostActivity() {
        val screen = ProfileScreen("4")
        val vm = screen.activity.viewModel
        val toasts = vm.toastSubject.test()
        val snacks = vm.followedSnackSubject.test()
        fun follow() {
            (vm.getPosts().value!!.first() as ProfileItem.AccountItem).vm.followAccount()
            settle()
        }

        // A plain AppCompatActivity is started first, so the first follow happens with no
        // ChatHostActivity around. The follower count still reaches 1 on the server, while neither
        // subject emits.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        follow()
        assertEquals(1, screen.server.getFriendAccount("4").blockingGet().fold({ 0 }, { it.followersCount }))
        toasts.assertNoValues()
        snacks.assertNoValues()

        // Undoes the first follow on the server; otherwise the second follow would be refused as
        // "already follow".
        screen.server.unfollowUser("4").blockingGet()
        Robolectric.buildActivity(ChatOpenActivity::class.java).setup()
        follow()
        // Inside a ChatHostActivity the feedback comes as a single toast naming the user, and the
        // snackbar subject stays silent.
        assertEquals(listOf("Following turned on for Riley Chen"), toasts.values())
        assertTrue(snacks.values().isEmpty())
    }
}
