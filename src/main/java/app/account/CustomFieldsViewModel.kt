/*
 * Turns account custom fields and their values into display items published through LiveData, and
 * forwards value taps and field changes to a CustomFieldsController. ProfileFieldsView observes
 * items and calls back into updateField and onValueTapped.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import app.common.Identifiable
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.value.UrlType
import uk.co.disciplemedia.disciple.core.kernel.model.value.ValueType
import uk.co.disciplemedia.disciple.core.service.config.dto.UrlIconsDto

class CustomFieldsViewModel(private val controller: CustomFieldsController,
                            override val id: String = "CUSTOM_USER_FIELDS_WIDGET"): Identifiable {

    val items = MutableLiveData<ArrayList<CustomField>>()

    fun updateField(name: String, value: String) {
        controller.onFieldChanged(this, name, value)
    }

    fun buildItems(customFields: ArrayList<CustomUserField>, customValues: ArrayList<CustomValue>, socialUrls: UrlIconsDto?) {
        // Indexes values by key; if two values share a key, the later one wins.
        val valuesByKey = customValues.associate { it.key to it }
        items.postValue(customFields.map { it to valuesByKey[it.key] }
            .mapNotNullTo(arrayListOf()) { (field, value) ->
                if (value == null) return@mapNotNullTo null
                val name = field.customName ?: field.defaultName
                // Only the seven listed URL types get an icon, taken from the second element of
                // the matching social entry. Any other type, or missing socialUrls, leaves it
                // null, and the view then draws a text row.
                val drawableUrl = when (value.urlType) {
                    UrlType.INSTAGRAM -> socialUrls?.instagram?.second
                    UrlType.FACEBOOK -> socialUrls?.facebook?.second
                    UrlType.TWITTER -> socialUrls?.twitter?.second
                    UrlType.SPOTIFY -> socialUrls?.spotify?.second
                    UrlType.REDDIT -> socialUrls?.reddit?.second
                    UrlType.SOUNDCLOUD -> socialUrls?.soundcloud?.second
                    UrlType.LINKEDIN -> socialUrls?.linkedin?.second
                    else -> null
                }
                CustomField(value.value, name, field.isPublic, drawableUrl, value.prettyValue(field.valueType), field.valueType == ValueType.URL, field.isSearchable)
            })
    }

    fun onValueTapped(value: String) {
        controller.onValueTapped(this, value)
    }
}
