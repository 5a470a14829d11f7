/*
 * Places a GifListAdapter in a RecyclerView inside a started activity. With no items, the first
 * row should have no image1 view. After setItems, clicking a row should hand the callback that
 * row's GifResult together with its image1 view.
 */
package app.ui.giphy

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.friend.profile.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.co.disciplemedia.disciple.core.repository.giphy.model.GifResult
import uk.co.disciplemedia.dmp.R

@RunWith(RobolectricTestRunner::class)
class GifListAdapterTest {

    @Test
    fun anEmptyListShowsTheBlankRowAndATapHandsBackTheGif() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val picked = mutableListOf<Pair<GifResult, View>>()
        val adapter = GifListAdapter { gif, view -> picked.add(gif to view) }
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        settle()
        // A first child exists before any items are set, so the adapter shows a row of its own for
        // an empty list, and that row has no image1.
        assertEquals(null, list.getChildAt(0).findViewById<View>(R.id.image1))

        // One gif has a null URL and the other a file URL; the tap on the second row must be
        // handed over either way.
        val gifs = listOf(GifResult("g1", null), GifResult("g2", "file:///nonexistent/g2.gif"))
        adapter.setItems(gifs)
        settle()
        // The assertion pairs child 1 with gifs[1], so once items are set the blank row no longer
        // takes a position.
        list.getChildAt(1).performClick()
        assertEquals(listOf(gifs[1] to list.getChildAt(1).findViewById<View>(R.id.image1)), picked)
    }
}
