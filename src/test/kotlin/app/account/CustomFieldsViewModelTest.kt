/*
 * Feeds buildItems five field definitions, four values given in a different order, and icons for
 * just one network. It then checks the resulting items in one pass each for name, icon, display
 * string and the URL flag. The case covers a field with no value, which must be dropped, and a
 * custom name overriding the upper-case key. It also covers one link with a matching icon and two
 * without. The items come out in field order.
 */
package app.account

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.value.UrlType
import uk.co.disciplemedia.disciple.core.kernel.model.value.ValueType
import uk.co.disciplemedia.disciple.core.service.config.dto.UrlIconsDto

@RunWith(RobolectricTestRunner::class)
class CustomFieldsViewModelTest {

    /**
     * The third argument is the key in upper case, which the items use as their name when
     * customName is null.
     */
    private fun field(key: String, customName: String?, type: ValueType) = CustomUserField(key, customName, key.uppercase(), true, type, false)

    @Test
    fun buildItemsDropsFieldsWithoutValueNamesThemAndGivesIconsOnlyToKnownLinks() {
        val vm = CustomFieldsViewModel(object : CustomFieldsController {
            override fun onValueTapped(viewModel: CustomFieldsViewModel, value: String) {}
            override fun onFieldChanged(viewModel: CustomFieldsViewModel, name: String, value: String) {}
        })
        // phone has no value, so it must be dropped, and items follow this field order rather than
        // the order of the values below.
        val fields = arrayListOf(field("city", "Home town", ValueType.TEXT), field("phone", null, ValueType.TEXT),
                field("insta", null, ValueType.URL), field("spotify", null, ValueType.URL), field("site", null, ValueType.URL))
        val values = arrayListOf(CustomValue("site", "https://www.site.example/", UrlType.OTHER), CustomValue("city", "Leeds", null),
                CustomValue("insta", "https://instagram.example/sam", UrlType.INSTAGRAM), CustomValue("spotify", "https://spotify.example/sam", UrlType.SPOTIFY))
        // Only the first network slot holds an icon pair; the others are null, so spotify and site
        // end up with no icon.
        val icons = UrlIconsDto("https://instagram.example" to "file:///icons/insta.png", null, null, null, null, null, null)

        vm.buildItems(fields, values, icons)
        // Runs any work posted to the main looper before items is read.
        shadowOf(Looper.getMainLooper()).idle()

        val items = vm.items.value!!
        assertEquals(listOf("Home town", "INSTA", "SPOTIFY", "SITE"), items.map { it.name })
        assertEquals(listOf(null, "file:///icons/insta.png", null, null), items.map { it.iconUrl })
        assertEquals(listOf("Leeds", "instagram.example/sam", "spotify.example/sam", "site.example"), items.map { it.prettyString })
        assertEquals(listOf(false, true, true, true), items.map { it.isUrl })
    }
}
