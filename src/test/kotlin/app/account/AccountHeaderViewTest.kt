/*
 * Binds an AccountHeaderView to an AccountViewModel inside a Robolectric activity, then pushes one
 * account through updateAccount. It idles the main looper for two seconds so that posted updates
 * and any animations finish before the checks run. Finally it checks the display name, the three
 * counts, the follow label and which of the six action buttons are visible.
 */
package app.account

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.res.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship
import uk.co.disciplemedia.theme.widget.text.DTextView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountHeaderViewTest {

    @Test
    fun updateAccountShowsTheNameTheCountsAndTheFriendsButtons() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val header = AccountHeaderView(activity)
        activity.setContentView(header)
        val vm = AccountViewModel("7", null)
        header.bind(activity, vm)

        // Among these arguments, 3, 12 and 5 come back as the following, follower and post counts
        // asserted below, and FRIEND drives the buttons.
        vm.updateAccount("7", "ann@example.org", "Ann", null, true, true, true, false, 3, 12, arrayListOf(),
                5, 0, false, true, Relationship.FRIEND, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        fun text(id: Int) = header.findViewById<DTextView>(id).text.toString()
        fun shown(id: Int) = header.findViewById<View>(id).visibility == View.VISIBLE
        assertEquals("Ann", text(ResourceIds.displayName))
        assertEquals(listOf("3", "5", "12"), listOf(text(ResourceIds.followingsCount), text(ResourceIds.postsCount), text(ResourceIds.followersCount)))
        assertEquals("Following", text(ResourceIds.followText))
        // A friend gets remove-friend, follow and posts buttons, while add, accept and decline
        // stay hidden.
        assertEquals(listOf(true, false, false, false, true, true),
                listOf(ResourceIds.removeFriendButton, ResourceIds.addFriendButton, ResourceIds.acceptButton,
                        ResourceIds.declineButton, ResourceIds.followButton, ResourceIds.postsButton).map { shown(it) })
    }
}
