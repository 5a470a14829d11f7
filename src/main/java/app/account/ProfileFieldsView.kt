/*
 * Renders a profile's custom fields as text rows plus a strip of social icons, and rebuilds all of
 * it whenever the bound CustomFieldsViewModel posts a new item list. bind hooks one observer to
 * the view model's items, onItemsChanged stores the list, and renderFields clears and refills
 * three containers. Taps on URL values and icons go back through vm.onValueTapped, and taps on
 * searchable rows go through vm.updateField. The vm field is read at click time, so clicks after
 * unsubscribe do nothing.
 */
package app.account

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.res.ResourceIds
import uk.co.disciplemedia.theme.themeColors
import app.views.setVisibleOrGone
import app.binding.ViewBinder
import app.images.ImageLoader
import app.images.ImageScaleType
import uk.co.disciplemedia.dmp.R
import uk.co.disciplemedia.theme.widget.image.DImageView
import uk.co.disciplemedia.theme.widget.layout.DLinearLayout
import uk.co.disciplemedia.view.flowLayout.MaxLinesFlowLayout
import app.views.onClick

class ProfileFieldsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), ViewBinder<CustomFieldsViewModel> {
    /**
     * One observer instance is kept so that unsubscribe can remove exactly the observer bind
     * added.
     */
    private val itemsObserver = Observer<ArrayList<CustomField>> { onItemsChanged(it) }
    override var vm: CustomFieldsViewModel? = null

    private var items: ArrayList<CustomField> = arrayListOf()
    private fun onItemsChanged(items: ArrayList<CustomField>) {
        this.items = items
        renderFields()
    }

    /**
     * URL values are tinted with the post_tint theme colour and make the given row open the value
     * on tap; other values use post_text and attach no handler here.
     */
    fun createValueText(item: CustomField, view: View): SpannableString  {
        val string = SpannableString(item.prettyString)
        when {
            item.isUrl -> {
                string.setSpan(ForegroundColorSpan(context.themeColors.color("post_tint")), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.onClick { vm?.onValueTapped(item.value) }
            }
            else -> {
                string.setSpan(ForegroundColorSpan(context.themeColors.color("post_text")), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return string
    }

    private fun renderFields() {
        // Header and separator follow the size of the full list, so they show even when every item
        // is private and no row is drawn.
        if (items.size == 0) {
            findViewById<View>(ResourceIds.fieldsHeader).visibility = View.GONE
        } else {
            findViewById<View>(ResourceIds.fieldsHeader).visibility = View.VISIBLE
        }
        if (items.size == 0) {
            findViewById<View>(ResourceIds.fieldsSeparator).visibility = View.GONE
        } else {
            findViewById<View>(ResourceIds.fieldsSeparator).visibility = View.VISIBLE
        }
        // Each render starts from empty containers, so a repeated post never duplicates rows.
        findViewById<DLinearLayout>(ResourceIds.mainFieldsLayout).removeAllViews()
        findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).removeAllViews()
        findViewById<MaxLinesFlowLayout>(ResourceIds.socialIconsLayout).removeAllViews()

        val inflater = LayoutInflater.from(context)
        items.forEach { item ->
            if(!item.isPublic) {
                return@forEach
            }
            // Items with an icon URL become social icons; items without one become title and value
            // rows.
            when(item.iconUrl) {
                null -> {
                    val itemView = View.inflate(context, R.layout.account_header_user_field, null)
                    val title = itemView.findViewById<TextView>(R.id.title)
                    val value = itemView.findViewById<TextView>(R.id.value)
                    title.text = item.name
                    value.text = createValueText(item, itemView)
                    val searchIcon = itemView.findViewById<DImageView>(ResourceIds.iconSearch)
                    // The icon shows on searchable fields, the rows that get a click handler.
                    searchIcon.setVisibleOrGone(item.isSearchable)
                    if (item.isSearchable) {
                        itemView.onClick { vm?.updateField(item.name, item.value) }
                    }

                    // The first three fields are always shown, the rest go into the collapsible list
                    if (findViewById<DLinearLayout>(ResourceIds.mainFieldsLayout).childCount < 3) {
                        findViewById<DLinearLayout>(ResourceIds.mainFieldsLayout).addView(itemView)
                    } else {
                        findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).addView(itemView)
                    }
                }
                else -> {
                    val iconView = inflater.inflate(R.layout.item_social_icon, null)
                    val imageView = iconView.findViewById<ImageView>(R.id.image_view)
                    ImageLoader.loadImage(item.iconUrl, imageView, ImageScaleType.PLAIN, 0)
                    iconView.onClick { vm?.onValueTapped(item.value) }
                    findViewById<MaxLinesFlowLayout>(ResourceIds.socialIconsLayout).addView(iconView)
                }
            }
        }
        // Once any row exists, both lists are made visible; the next check hides the extra list
        // again when it has content, so it starts collapsed.
        if (findViewById<DLinearLayout>(ResourceIds.mainFieldsLayout).childCount > 0) {
            findViewById<DLinearLayout>(ResourceIds.mainFieldsLayout).visibility = View.VISIBLE
            findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).visibility = View.VISIBLE
        }
        // For example, five public text fields put three rows in the main list and two in the
        // extra list, which starts hidden with a down arrow. Each arrow tap flips its visibility
        // and swaps the arrow.
        if (findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).childCount > 0) {
            findViewById<DImageView>(ResourceIds.seeMore).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_header_arrow_down)
            }
            findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).visibility = View.GONE
            findViewById<DImageView>(ResourceIds.seeMore).onClick {
                if (findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).visibility == View.VISIBLE) {
                    findViewById<DImageView>(ResourceIds.seeMore).setImageResource(R.drawable.ic_header_arrow_down)
                    findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).visibility = View.GONE
                } else {
                    findViewById<DImageView>(ResourceIds.seeMore).setImageResource(R.drawable.ic_header_arrow_up)
                    findViewById<DLinearLayout>(ResourceIds.moreFieldsLayout).visibility = View.VISIBLE
                }
            }
        } else
            findViewById<DImageView>(ResourceIds.seeMore).visibility = View.GONE
    }

    override fun bind(owner: LifecycleOwner, vm: CustomFieldsViewModel) {
        // Detaching first keeps a rebound view from observing two view models.
        unsubscribe()
        this.vm = vm
        // The observer is tied to the owner's lifecycle, so it only receives updates while the
        // owner is active.
        vm.items.observe(owner, itemsObserver)
    }

    override fun unsubscribe() {
        vm?.items?.removeObserver(itemsObserver)
        vm = null
    }

    init {
        // Inflates the header layout into this view on construction; renderFields relies on its
        // ids being present.
        LayoutInflater.from(context).inflate(R.layout.widget_account_header_fields, this, true)
    }
}
