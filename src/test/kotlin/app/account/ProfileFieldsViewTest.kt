/*
 * Binds a ProfileFieldsView to a CustomFieldsViewModel and sets seven items directly. The items
 * are six text fields, one of them private, plus one link that has an icon. The test checks that
 * the private row is left out and that the link goes to the icon row instead of a text row. It
 * also checks that the first three public text rows show at once while the rest sit in a hidden
 * layout. Finally it taps the see-more arrow twice and checks that the extra rows appear and then
 * hide again as the arrow's drawable flips.
 */
package app.account

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.friend.profile.settle
import app.friend.profile.textsIn
import app.res.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.disciplemedia.dmp.R
import uk.co.disciplemedia.theme.widget.image.DImageView

@RunWith(RobolectricTestRunner::class)
class ProfileFieldsViewTest {

    /**
     * A text-only field whose shown value is its lowercase name, so "City" renders as "City" then
     * "city".
     */
    private fun text(name: String, isPublic: Boolean = true) = CustomField(name.lowercase(), name, isPublic, null, name.lowercase(), false, false)

    @Test
    fun privateRowsAreSkippedThreeRowsShowAndTheRestFoldBehindTheArrow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = ProfileFieldsView(activity)
        activity.setContentView(view)
        val vm = CustomFieldsViewModel(object : CustomFieldsController {
            override fun onValueTapped(viewModel: CustomFieldsViewModel, value: String) {}
            override fun onFieldChanged(viewModel: CustomFieldsViewModel, name: String, value: String) {}
        })
        view.bind(activity, vm)
        // Phone is private and the link goes to the icon row, leaving City, Bio, Band, Gear and
        // Genre as text rows.
        vm.items.value = arrayListOf(text("City"), text("Phone", isPublic = false), text("Bio"),
                CustomField("https://instagram.example/sam", "Instagram", true, "file:///icons/insta.png", "instagram.example/sam", true, false),
                text("Band"), text("Gear"), text("Genre"))
        settle()

        // Flattens each row's shown texts in order, giving name then value.
        fun rows(id: Int) = view.findViewById<ViewGroup>(id).let { group -> (0 until group.childCount).flatMap { textsIn(group.getChildAt(it)) } }
        val arrow = view.findViewById<DImageView>(ResourceIds.seeMore)
        fun arrowAndMore() = listOf(shadowOf(arrow.drawable).createdFromResId, view.findViewById<View>(ResourceIds.moreFieldsLayout).visibility)
        assertEquals(listOf("City", "city", "Bio", "bio", "Band", "band"), rows(ResourceIds.mainFieldsLayout))
        assertEquals(1, view.findViewById<ViewGroup>(ResourceIds.socialIconsLayout).childCount)
        // In the collapsed state the arrow points down and the extra rows are GONE.
        assertEquals(listOf(R.drawable.ic_header_arrow_down, View.GONE), arrowAndMore())

        // Each tap toggles both the arrow drawable and the visibility of the extra rows.
        arrow.performClick()
        assertEquals(listOf(R.drawable.ic_header_arrow_up, View.VISIBLE), arrowAndMore())
        assertEquals(listOf("Gear", "gear", "Genre", "genre"), rows(ResourceIds.moreFieldsLayout))
        arrow.performClick()
        assertEquals(listOf(R.drawable.ic_header_arrow_down, View.GONE), arrowAndMore())
    }
}
