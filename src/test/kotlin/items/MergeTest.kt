/*
 * Checks the merge extension on LiveData. The item from the second source is inserted into the
 * list at an index clamped to the list's size. Nothing is emitted while the list is unset unless
 * requireList is false. A null item leaves the list unchanged.
 */
package items

import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MergeTest {

    @Test
    fun mergeInsertsTheItemAtItsClampedPlaceOnceThereIsAList() {
        val posts = MutableLiveData<List<ProfileItem?>>()
        val header = MutableLiveData<ProfileItem?>()
        val merged = posts.merge(header, 5)
        // The no-op observer keeps merged active, so its value is computed for the checks below.
        merged.observeForever { }
        val post = ProfileItem.PostItem("post")
        val item = ProfileItem.PostItem("item")

        header.value = item
        assertNull(merged.value)
        posts.value = listOf(post)
        // Index 5 is past the end of a one-element list, so it is clamped to 1 and the item lands
        // after the post.
        assertEquals(listOf(post, item), merged.value)
        header.value = null
        assertEquals(listOf(post), merged.value)

        val withoutList = MutableLiveData<List<ProfileItem?>>().merge(MutableLiveData(item), 0, requireList = false)
        withoutList.observeForever { }
        // With requireList false an unset list counts as empty, and index 0 gives a list holding
        // just the item.
        assertEquals(listOf(item), withoutList.value)
    }
}
