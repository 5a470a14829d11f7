/*
 * Renders a BadgesSectionViewModel's badges as a vertical stack of TextViews, rebuilt from scratch
 * on each LiveData change, and each row's tap calls the bound view model. bind drops the previous
 * model's observer first, so a recycled view follows only one model.
 */
package app.account

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.binding.ViewBinder
import app.views.onClick

/**
 * The badges' titles, one a row; a tap selects the badge.
 */
class BadgesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), ViewBinder<BadgesSectionViewModel> {
    override var vm: BadgesSectionViewModel? = null
    /**
     * One observer instance, so the removeObserver in unsubscribe matches what bind registered.
     */
    private val badgesObserver = Observer<List<BadgeInfo>> { showBadges(it) }

    init {
        orientation = VERTICAL
    }

    private fun showBadges(badges: List<BadgeInfo>) {
        removeAllViews()
        badges.forEach { badge ->
            val row = TextView(context)
            row.text = badge.title
            row.setPadding(24, 12, 24, 12)
            row.onClick { vm?.onBadgeSelected(badge) }
            addView(row)
        }
    }

    override fun bind(owner: LifecycleOwner, vm: BadgesSectionViewModel) {
        unsubscribe()
        this.vm = vm
        vm.badges.observe(owner, badgesObserver)
    }

    override fun unsubscribe() {
        vm?.badges?.removeObserver(badgesObserver)
        vm = null
    }
}
