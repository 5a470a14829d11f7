/*
 * Binds an InviteMemberView to a view model whose listener records each call. It clicks the invite
 * button once before unsubscribe and once after, and expects exactly one recorded tap carrying the
 * bound view model.
 */
package app.ui.invite

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.res.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InviteMemberViewTest {

    @Test
    fun theInviteTapReachesTheBoundViewModelsListenerUntilUnsubscribed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = InviteMemberView(activity)
        activity.setContentView(view)
        val taps = mutableListOf<InviteMemberViewModel>()
        val vm = InviteMemberViewModel(object : InviteMemberListener {
            override fun onInviteClicked(vm: InviteMemberViewModel) {
                taps.add(vm)
            }
        })
        view.bind(activity, vm)
        val button = view.findViewById<View>(ResourceIds.inviteMemberActionButton)
        button.performClick()
        // After unsubscribe the same button's click must no longer reach the listener, so the list
        // stays at one entry.
        view.unsubscribe()
        button.performClick()
        assertEquals(listOf(vm), taps)
    }
}
