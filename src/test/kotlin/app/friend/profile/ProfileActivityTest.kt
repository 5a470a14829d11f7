/*
 * Drives ProfileActivity end to end through ProfileScreen and checks what a user sees against the
 * server object it exposes. The tests cover the user's own profile and other profiles, friend and
 * follow actions, and the more menu's ignore, report and block. They also cover messaging, avatar
 * upload, taps on custom fields, badges, pull to refresh and a failed load. Each test starts a
 * fresh screen; with no id it shows the signed-in user, and other ids name users in the server's
 * data. After every action the helpers settle the looper, so server replies and UI updates land
 * before any assertion. A tall-screen qualifier applies to every test.
 */
package app.friend.profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.AccountHeaderView
import app.account.BadgesView
import app.res.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship
import uk.co.disciplemedia.disciple.core.repository.conversation.model.Conversation
import uk.co.disciplemedia.dmp.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ProfileActivityTest {

    /**
     * Reads a user straight from the server and unwraps Either's right side; a left side fails the
     * test on the null assertion.
     */
    private fun ProfileScreen.friend(id: String) = server.getFriendAccount(id).blockingGet().fold({ null }, { it })!!

    /**
     * Opens the more popup, clicks the item in the latest popup window's content, then settles.
     */
    private fun ProfileScreen.menu(id: Int) {
        tap(ResourceIds.moreButton)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<android.view.View>(id).performClick()
        settle()
    }

    /**
     * Returns the shown texts of the newest dialog's window.
     */
    private fun dialogTexts() = textsIn(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun myProfileShowsHeaderFieldsBadgesAndPosts() {
        val screen = ProfileScreen()
        assertTrue(screen.texts().containsAll(listOf("Alex Morgan", "Home town", "Bristol", "Early Member",
                "Top Commenter", "First rehearsal with the new kit today.", "Rain again. Indoor practice it is.")))
        // These are the signed-in user's counts in the order following, posts, followers.
        assertEquals(listOf("1", "4", "2"), listOf(screen.text(ResourceIds.followingsCount),
                screen.text(ResourceIds.postsCount), screen.text(ResourceIds.followersCount)))
        assertEquals("Alex Morgan", screen.activity.title)
    }

    @Test
    fun aFriendsProfileShowsTheirHeaderFieldsAndPosts() {
        val screen = ProfileScreen("2")
        assertTrue(screen.texts().containsAll(listOf("Sam Patel", "Remove friend", "Following", "Leeds", "New strings, who dis.")))
        assertFalse(screen.shown(ResourceIds.addFriendButton))
        assertEquals("Sam Patel", screen.activity.title)
    }

    @Test
    fun addFriendSendsARequestThatDeclineWithdraws() {
        val screen = ProfileScreen("4")
        // User 4 starts with no relationship, so add friend is shown and the request goes through
        // the server.
        screen.tap(ResourceIds.addFriendButton)
        assertEquals("pending", screen.friend("4").friendRequest?.status)
        assertTrue(ShadowToast.showedToast("Friend request sent"))
        // Declining a request the viewer sent withdraws it, which is the canDecline case for a
        // sent request.
        screen.tap(ResourceIds.declineButton)
        assertEquals(null, screen.friend("4").friendRequest)
        assertTrue(ShadowToast.showedToast("Friend request withdrawn"))
        assertTrue(screen.shown(ResourceIds.addFriendButton))
    }

    @Test
    fun acceptMakesAFriendThatRemoveFriendUndoes() {
        val screen = ProfileScreen("3")
        // User 3 has a request waiting for the viewer, which is why accept is on screen.
        screen.tap(ResourceIds.acceptButton)
        assertEquals(Relationship.FRIEND, screen.friend("3").relationship)
        assertTrue(ShadowToast.showedToast("Friend request accepted"))
        screen.tap(ResourceIds.removeFriendButton)
        assertEquals(Relationship.NONE, screen.friend("3").relationship)
        // The unfriend toast includes the former friend's display name.
        assertTrue(ShadowToast.showedToast("You are no longer friends with Jordan Lee"))
        assertTrue(screen.shown(ResourceIds.addFriendButton))
    }

    @Test
    fun followAndUnfollowChangeTheFollowers() {
        val screen = ProfileScreen("4")
        screen.tap(ResourceIds.followButton)
        // Following raises the follower count from 0 to 1 and switches the label.
        assertEquals(listOf("1", "Following"), listOf(screen.text(ResourceIds.followersCount), screen.text(ResourceIds.followText)))
        assertTrue(ShadowToast.showedToast("Following turned on for Riley Chen"))
        screen.tap(ResourceIds.followButton)
        assertEquals(listOf("0", "Follow"), listOf(screen.text(ResourceIds.followersCount), screen.text(ResourceIds.followText)))
        assertTrue(ShadowToast.showedToast("Following turned off for Riley Chen"))
    }

    @Test
    fun ignoreReportAndBlockReachTheServer() {
        val screen = ProfileScreen("3")
        // Ignoring drops the pending request on the server and hides accept.
        screen.menu(R.id.btn_ignore)
        assertEquals(null, screen.friend("3").friendRequest)
        assertTrue(ShadowToast.showedToast("Friend request ignored"))
        assertFalse(screen.shown(ResourceIds.acceptButton))

        screen.menu(R.id.btn_report)
        assertTrue(dialogTexts().contains("Why are you reporting Jordan Lee?"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The report dialog must hold exactly one EditText, which takes the reason.
        viewsIn(dialog.window!!.decorView, EditText::class.java).single().setText("Spam in every post")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The server records each report as a pair of user id and reason.
        assertEquals(listOf("3" to "Spam in every post"), screen.server.reports())
        assertTrue(ShadowToast.showedToast("Jordan Lee has been reported"))

        screen.menu(R.id.btn_block)
        assertTrue(screen.friend("3").isBlocked)
        assertTrue(ShadowToast.showedToast("User blocked"))
        // No toast may consist of the bare display name alone.
        assertFalse(ShadowToast.showedToast("Jordan Lee"))
    }

    @Test
    fun theMessageButtonFindsOrCreatesTheConversation() {
        val screen = ProfileScreen("2")
        // test() records every conversation the view model emits from this point on.
        val conversations = screen.activity.viewModel.conversationSubject.test()
        screen.tap(ResourceIds.postsButton)
        // Both taps must emit the same conversation, so a repeated tap does not yield a new one.
        screen.tap(ResourceIds.postsButton)
        assertEquals(listOf(Conversation("c1", listOf(1L, 2L)), Conversation("c1", listOf(1L, 2L))), conversations.values())
    }

    @Test
    fun aPickedAvatarIsUploadedAndShown() {
        val screen = ProfileScreen()
        screen.tap(ResourceIds.profileImage)
        // Tapping the avatar must start a content picker that expects a result.
        val pick = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File.createTempFile("picked", ".png")
        // Writes a real 8x8 PNG so the picked file has bytes to upload.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
        val avatar = screen.server.fetchCurrentUser().blockingGet().fold({ null }, { it.avatar })!!
        // The stored avatar URL must point at a non-empty local file.
        assertTrue(File(Uri.parse(avatar.url).path!!).length() > 0)
        assertTrue(viewsIn(screen.activity.window.decorView, AccountHeaderView::class.java).single().vm!!.getAvatarState().value != null)
        // The upload progress view is hidden once the upload finishes.
        assertFalse(screen.shown(R.id.upload_progress))
    }

    @Test
    fun customFieldTapsOpenTheLinkOrSearchAndSeeMoreShowsTheRest() {
        val screen = ProfileScreen()
        val searches = screen.activity.viewModel.customFieldValueSubject.test()
        val fields = screen.activity.findViewById<android.view.ViewGroup>(ResourceIds.mainFieldsLayout)
        val rows = (0 until fields.childCount).map { fields.getChildAt(it) }
        // The Website row is a link and opens a view intent, while the Bio row is text and goes to
        // customFieldValueSubject as name and value.
        rows.single { textsIn(it).contains("Website") }.performClick()
        rows.single { textsIn(it).contains("Bio") }.performClick()
        settle()
        val opened = shadowOf(screen.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://www.alexmorgan.example.com/"), listOf(opened.action, opened.dataString))
        assertEquals(listOf("Bio" to "Drummer, coffee drinker, weekend hiker."), searches.values())
        // Rows past the first few stay folded until seeMore is tapped.
        assertFalse(screen.texts().contains("blog.alexmorgan.example.com"))
        screen.tap(ResourceIds.seeMore)
        assertTrue(screen.texts().contains("blog.alexmorgan.example.com"))
    }

    @Test
    fun aBadgeOpensFromTheIntentAndFromATap() {
        // A badge key in the intent opens that badge's dialog at start.
        val screen = ProfileScreen(badgeKey = "TOP_COMMENTER")
        assertTrue(dialogTexts().containsAll(listOf("Top Commenter", "Among the ten most active commenters this year.")))
        // Tapping the first badge opens that badge's own dialog.
        viewsIn(screen.activity.window.decorView, BadgesView::class.java).single().getChildAt(0).performClick()
        settle()
        assertTrue(dialogTexts().containsAll(listOf("Early Member", "Joined in the community's first month.")))
    }

    @Test
    fun pullToRefreshReloadsTheFriendAndTheirBadges() {
        val screen = ProfileScreen("2")
        assertTrue(screen.texts().contains("Early Member"))
        // Changes the server directly, so only a refresh can bring the change onto the screen.
        screen.server.unfriendUser("2").blockingGet()
        val refresh = screen.activity.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // Reads the listener from the private mListener field by reflection and calls it as a pull
        // gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
        assertTrue(screen.texts().containsAll(listOf("Add friend", "Early Member")))
        // The refresh indicator must be stopped once the reload finishes.
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun aFailedLoadShowsItsMessage() {
        val data = File.createTempFile("server", ".json")
        // A signed-in id of 9 with no users makes the profile load fail.
        data.writeText("""{"me": "9", "users": []}""")
        // profile.data points the server at this file; clearing it in finally keeps it from
        // reaching later tests.
        System.setProperty("profile.data", data.path)
        try {
            ProfileScreen()
        } finally {
            System.clearProperty("profile.data")
        }
        assertTrue(ShadowToast.showedToast("Can't load the user's profile"))
    }
}
