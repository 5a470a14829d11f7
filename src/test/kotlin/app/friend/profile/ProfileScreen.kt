/*
 * Starts ProfileActivity with an optional user id and badge key in its intent, then gives tests
 * ways to read and tap the screen. It also exposes the application's server so tests can check or
 * change the data behind it. The top-level helpers serve the other tests too. settle alternates
 * short real sleeps, letting replies from other threads arrive, with idling the main looper.
 * textsIn and viewsIn walk the view tree to collect shown texts or views of a given type.
 */
package app.friend.profile

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test helper: ProfileActivity started over the server stand-in, as a user finds it.
 */
class ProfileScreen(userId: String? = null, badgeKey: String? = null) {
    val activity: ProfileActivity

    init {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)
        userId?.let { intent.putExtra(ProfileActivity.EXTRA_USER_ID, it) }
        badgeKey?.let { intent.putExtra(ProfileActivity.EXTRA_BADGE_KEY, it) }
        activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        settle()
    }

    /**
     * This is the server held by the application, so tests can read and change the data the screen
     * loaded.
     */
    val server get() = (activity.application as ProfileApplication).server

    /**
     * Returns false when the view is missing, as well as when it or any ancestor is not visible.
     */
    fun shown(id: Int): Boolean = activity.findViewById<View>(id)?.isShown == true

    fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun texts(): List<String> = textsIn(activity.window.decorView)

    /**
     * Taps a view that is on screen and waits for what follows.
     */
    fun tap(id: Int) {
        // Fails with the view's resource name instead of clicking a view the user could not see.
        assertTrue("view ${activity.resources.getResourceEntryName(id)} is shown", shown(id))
        activity.findViewById<View>(id).performClick()
        settle()
    }
}

/**
 * Lets the server's answers arrive and the main looper run what they start, animations included.
 */
fun settle() {
    // Thirty rounds give about 300 ms of real time and 3 s of looper time.
    repeat(30) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

fun textsIn(view: View): List<String> = when {
    // Hidden subtrees contribute nothing, so the result holds only what a user can see.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

fun <T : View> viewsIn(view: View, type: Class<T>): List<T> = when {
    // Stops at a matching view and does not search inside it.
    type.isInstance(view) -> listOf(type.cast(view)!!)
    view is ViewGroup -> (0 until view.childCount).flatMap { viewsIn(view.getChildAt(it), type) }
    else -> emptyList()
}
