/*
 * Turns server badges into BadgeInfo values held in LiveData for a view to observe. A tap on one
 * goes back out through the listener given at construction, with this view model as the sender.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import badgeurls.map
import uk.co.disciplemedia.disciple.core.kernel.model.value.Badge

data class BadgeInfo(val title: String, val photo: String?, val desc: String?)

interface BadgesWidgetListener {
    fun onBadgeSelected(badgesSectionWidgetVM: BadgesSectionViewModel, badge: BadgeInfo)
}

/**
 * The badges of a profile; a selected badge goes to the listener.
 */
class BadgesSectionViewModel(private val listener: BadgesWidgetListener) {
    val badges = MutableLiveData<List<BadgeInfo>>()

    fun setBadges(badges: List<Badge>) {
        // A badge without a name gets an empty title, and the photo is the badge's imageUrl
        // through map().
        this.badges.value = badges.map { BadgeInfo(it.name ?: "", it.map(), it.description) }
    }

    fun onBadgeSelected(badge: BadgeInfo) {
        listener.onBadgeSelected(this, badge)
    }
}
