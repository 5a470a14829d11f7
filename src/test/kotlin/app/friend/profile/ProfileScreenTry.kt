/*
 * Launches ProfileActivity under Robolectric with extras taken from system properties, runs the
 * main looper until the screen settles, and prints every visible non-empty text plus the latest
 * toast. It can then click views named by id, settling and reprinting after each click. Finally it
 * draws the decor view into a PNG. settle has to run after setup and after every click, because
 * work posted to the main looper only runs while the looper is idled, so the printed text would
 * otherwise be stale.
 */
package app.friend.profile

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Not a test: starts ProfileActivity the way the README says, prints what it shows and saves a
 * screenshot. -Dprofile.userId picks a user (the signed-in one without it), -Dprofile.badgeKey a
 * badge, -Dprofile.data the server's data file, -Dprofile.tap a comma-separated list of view id
 * names to tap one after the other.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class ProfileScreenTry {

    @Test
    fun show() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)
        // Without the property no extra is put at all, rather than an empty one.
        System.getProperty("profile.userId")?.let { intent.putExtra(ProfileActivity.EXTRA_USER_ID, it) }
        System.getProperty("profile.badgeKey")?.let { intent.putExtra(ProfileActivity.EXTRA_BADGE_KEY, it) }
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        settle()
        val root = activity.window.decorView
        printScreen(root)
        // Each name is trimmed and resolved with getIdentifier. A name with no matching id
        // resolves to 0, which findViewById does not match, so performClick on the null result
        // ends the run with an exception.
        System.getProperty("profile.tap")?.split(",")?.forEach { name ->
            root.findViewById<View>(activity.resources.getIdentifier(name.trim(), "id", activity.packageName)).performClick()
            settle()
            println("== after tapping $name")
            printScreen(root)
        }
        // The bitmap takes the decor view's laid-out size, which follows from the w400dp-h900dp
        // qualifiers. NATIVE graphics mode is what makes draw paint real pixels.
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        // The path is relative to the working directory and the file is overwritten on every run.
        // A missing target directory makes outputStream throw.
        val file = File("target/profile-screen.png")
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun settle() {
        // Each of the thirty rounds sleeps 20 ms of real time so background threads can post their
        // results, then advances the main looper's clock by 100 ms. That is 3 s of looper time in
        // all, so delayed messages up to that point run.
        repeat(30) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun printScreen(root: View) {
        fun walk(view: View) {
            // isShown is false when the view or any ancestor is not visible, so a hidden subtree
            // is skipped as a whole.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        // Only the newest toast is printed, so after a tap it may still be one shown earlier.
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
    }
}
