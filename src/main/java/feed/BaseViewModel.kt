/*
 * The base the profile view models extend. It keeps the feed and the posts sub view model, exposes
 * the posts' refreshing flag and the resumed activity, and leaves refresh and the item list to
 * subclasses.
 */
package feed

import accounts.AccountRepository
import android.app.Activity
import android.graphics.Typeface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.friend.profile.ProfileApplication
import events.DiscipleEventBus
import groups.GroupsRepository
import io.reactivex.subjects.PublishSubject
import items.ProfileItem
import messaging.MessagePipe
import requests.RequestTrash
import storage.LocalDataStorage
import subscription.SubscriptionRepository
import subscriptionui.SubscriptionViewModel
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Group

/**
 * A screen that shows a feed of posts below its own items.
 */
abstract class BaseViewModel(
        subscriptionRepository: SubscriptionRepository,
        groupsRepository: GroupsRepository,
        accountRepository: AccountRepository,
        discipleEventBus: DiscipleEventBus,
        localDataStorage: LocalDataStorage,
        typeface: Typeface,
        subscriptionVM: SubscriptionViewModel,
        val feed: FeedController,
        val postsViewModel: PostsSubViewModel,
        membersCardSubVM: MembersCardSubViewModel,
        digestEmailCardSubVM: DigestEmailCardSubViewModel,
        groupsCardSubVM: GroupsCardSubViewModel,
        actionbarSubVM: ActionBarSubViewModel,
        inviteCardSubVM: InviteCardSubViewModel,
        protected val messagePipe: MessagePipe,
        requestTrash: RequestTrash,
        groupKey: String,
        isOwnAccount: Boolean,
        group: Group?
) {
    /**
     * The very LiveData object of postsViewModel, so the false that PostsSubViewModel.load sets
     * ends the swipe spinner the activity observes.
     */
    val refreshingLive: MutableLiveData<Boolean> = postsViewModel.refreshingLive
    /**
     * String resources of messages to show.
     */
    val errorMessageSubject: PublishSubject<Int> = PublishSubject.create()

    fun resetState() {
        // Empties only the feed's cached items; the posts LiveData keeps its last list.
        feed.clear()
    }

    /**
     * The resumed activity as ProfileApplication tracks it, null between a pause and the next
     * resume.
     */
    fun currentActivity(): Activity? = ProfileApplication.resumedActivity

    open fun onStart() {}

    abstract fun onRefresh()

    abstract fun getPosts(): LiveData<List<ProfileItem?>>
}
