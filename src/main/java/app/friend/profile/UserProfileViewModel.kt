/*
 * Drives the signed-in user's profile screen: it fetches the current account, the custom field
 * definitions and the account's badges, loads the user's posts, and combines them into one list of
 * profile items. A loaded account goes into accountLiveData, which is mapped into a header item
 * and combined with the custom fields into an action bar item. A badges response is mapped into a
 * badges item, and all of these are merged into the posts list that getPosts exposes. Taps in the
 * widgets come back through the listener objects and go out on PublishSubjects for the screen to
 * handle. onStart begins the loads, and a successful user fetch then chains the custom fields,
 * badges and posts.
 */
package app.friend.profile

import android.graphics.Bitmap
import android.graphics.Typeface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import accounts.AccountRepository
import app.account.AccountViewModel
import app.account.AuthorWidgetListener
import app.account.BadgeInfo
import app.account.BadgesSectionViewModel
import app.account.BadgesWidgetListener
import app.account.CustomFieldsController
import app.account.CustomFieldsViewModel
import badgeurls.map
import feed.FeedController
import events.DiscipleEventBus
import feed.ActionBarSubViewModel
import feed.BaseViewModel
import feed.DigestEmailCardSubViewModel
import feed.GroupsCardSubViewModel
import feed.InviteCardSubViewModel
import feed.MembersCardSubViewModel
import feed.PostsSubViewModel
import groups.GroupsRepository
import items.ProfileItem
import items.merge
import messaging.MessagePipe
import requests.RequestTrash
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import storage.LocalDataStorage
import subscription.SubscriptionRepository
import subscriptionui.SubscriptionViewModel
import upload.UploadProgressListener
import util.LiveDataUtils
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Account
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Group
import uk.co.disciplemedia.disciple.core.kernel.model.value.Badge
import uk.co.disciplemedia.disciple.core.kernel.model.value.BadgesResponse
import uk.co.disciplemedia.disciple.core.repository.app.AppRepository
import uk.co.disciplemedia.disciple.core.repository.conversation.model.Conversation
import uk.co.disciplemedia.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.disciplemedia.disciple.core.repository.posts.model.value.UploadMediaFileType
import uk.co.disciplemedia.dmp.R

/**
 * Most constructor arguments are only forwarded to BaseViewModel. badgeKey chooses which badge, if
 * any, is announced on badgeSubject once badges load.
 */
open class UserProfileViewModel(
    subscriptionRepository: SubscriptionRepository,
    private val appRepository: AppRepository,
    groupsRepository: GroupsRepository,
    private val accountRepository: AccountRepository,
    discipleEventBus: DiscipleEventBus,
    localDataStorage: LocalDataStorage,
    groupKey: String,
    group: Group?,
    typeface: Typeface,
    private val badgeKey: String?,
    feedController: FeedController,
    subscriptionVM: SubscriptionViewModel,
    postsSubVM: PostsSubViewModel,
    membersCardSubVM: MembersCardSubViewModel,
    digestEmailCardSubVM: DigestEmailCardSubViewModel,
    groupsCardSubVM: GroupsCardSubViewModel,
    actionbarSubVM: ActionBarSubViewModel,
    inviteCardSubVM: InviteCardSubViewModel,
    messagePipe: MessagePipe,
    private val requestTrash: RequestTrash,
    isOwnAccount: Boolean
)
    : BaseViewModel(
        subscriptionRepository,
        groupsRepository,
        accountRepository,
        discipleEventBus,
        localDataStorage,
        typeface,
        subscriptionVM,
        feedController,
        postsSubVM,
        membersCardSubVM,
        digestEmailCardSubVM,
        groupsCardSubVM,
        actionbarSubVM,
        inviteCardSubVM,
        messagePipe,
        requestTrash,
        groupKey,
        isOwnAccount,
        group)
{
    /**
     * The event streams below are PublishSubjects, so each event reaches only observers subscribed
     * when it is emitted. Anything emitted before the screen subscribes is lost.
     */
    val openFollowersSubject: PublishSubject<Pair<String, String>> = PublishSubject.create()
    val openFollowingsSubject: PublishSubject<Pair<String, String>> = PublishSubject.create()
    val accountSubject: PublishSubject<Account> = PublishSubject.create()
    val customFieldSubject: PublishSubject<String> = PublishSubject.create()
    val uploadProgressSubject: PublishSubject<Int> = PublishSubject.create()
    val avatarBitmapSubject: PublishSubject<Bitmap> = PublishSubject.create()
    val errorSubject: PublishSubject<Throwable> = PublishSubject.create()
    val conversationSubject: PublishSubject<Conversation> = PublishSubject.create()
    val badgeSubject: PublishSubject<BadgeInfo> = PublishSubject.create()
    val customFieldValueSubject: PublishSubject<Pair<String, String>> = PublishSubject.create()
    val toastSubject: PublishSubject<String> = PublishSubject.create()
    val followedSnackSubject: PublishSubject<String> = PublishSubject.create()
    val userNameSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * Every assignment in this class stores a non-null account, and profileItemLive depends on
     * that because its mapping dereferences the value with !!.
     */
    private val accountLiveData = MutableLiveData<Account?>()
    val customFieldsLiveData = MutableLiveData<ArrayList<CustomUserField>>()
    /**
     * Never assign null here, because badgesLive unwraps each value with !!.
     */
    val badgesResponseLiveData = MutableLiveData<BadgesResponse?>()

    /**
     * Each new account value builds a fresh AccountItem with its own AccountViewModel.
     * Transformations.map only computes while it is observed, so value stays current only while
     * the merged list has an observer.
     */
    private val profileItemLive = Transformations.map(accountLiveData, {
        buildAccountItem(it!!)
    })

    private val actionBarLive = LiveDataUtils.combine(accountLiveData, customFieldsLiveData, ActionBarCombiner(actionbarSubVM, this))

    /**
     * An empty badge list maps to null, so no badges section is shown. Three badges map to one
     * BadgesItem holding all three.
     */
    val badgesLive = Transformations.map(badgesResponseLiveData) {
        val badges = it!!.badges
        if (badges.isEmpty()) {
            null
        } else {
            buildBadgesItem(badges)
        }
    }

    /**
     * Kotlin initializes properties in declaration order, so the LiveData fields merged here must
     * be declared above this line. The map lambdas above use the listener fields declared below,
     * which works because those lambdas run only after construction.
     */
    private val itemsLive = postsSubVM.items
            .merge(profileItemLive, 0, false)
            .merge(actionBarLive, 1)
            .merge(badgesLive, 1)

    /**
     * Each callback does nothing until an account has loaded. Followers and followings are opened
     * with the account's id and name.
     */
    private val authorWidgetListener = object : AuthorWidgetListener {
        override fun onOpenFollowers(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let { account ->
                openFollowersSubject.onNext(Pair(account.id, account.name))
            }
        }

        override fun onOpenFollowings(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let { account ->
                openFollowingsSubject.onNext(Pair(account.id, account.name))
            }
        }

        override fun onOpenAvatar(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let { account ->
                accountSubject.onNext(account)
            }
        }

        // Blocking and declining don't apply to one's own profile.
        override fun onBlockAccount(authorWidgetVM: AccountViewModel) {}

        override fun onDeclineFriendRequest(authorWidgetVM: AccountViewModel) {}
    }

    /**
     * Taps are forwarded only once an account is loaded, but field edits are forwarded whenever
     * they happen.
     */
    private val customFieldsWidgetListener = object : CustomFieldsController {
        override fun onValueTapped(customFieldsWidgetVM: CustomFieldsViewModel, value: String) {
            if (accountLiveData.value != null) {
                customFieldSubject.onNext(value)
            }
        }

        override fun onFieldChanged(customFieldsWidgetVM: CustomFieldsViewModel, name: String, value: String) {
            customFieldValueSubject.onNext(Pair(name, value))
        }
    }

    private val badgesWidgetListener = object : BadgesWidgetListener {
        override fun onBadgeSelected(badgesSectionWidgetVM: BadgesSectionViewModel, badge: BadgeInfo) {
            badgeSubject.onNext(badge)
        }
    }

    /**
     * The upload runs on the io scheduler and its result arrives on the main thread. Success
     * publishes the bitmap and patches the header in place, and failure goes to errorSubject.
     */
    fun uploadImage(bitmap: Bitmap, name: String) {
        // The progress subject is first given 1 so the screen shows progress before the upload
        // reports anything.
        uploadProgressSubject.onNext(1)

        val bytesContent = BitmapContent(bitmap)
        val mediaFile = UploadMediaFile(UploadMediaFileType.IMAGE, null, name, bytesContent, null, null)

        val trash = accountRepository
                .uploadMedia(mediaFile, object : UploadProgressListener {
                    override fun onProgress(percent: Int) {
                        if (percent > 0) {
                            uploadProgressSubject.onNext(percent)
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results ->
                    results.fold({ error ->
                        errorSubject.onNext(error.exception!!)
                    }, { _ ->
                        avatarBitmapSubject.onNext(bitmap)
                        // The current item is changed in place without reassigning any LiveData.
                        // The next account value rebuilds the item from account data and replaces
                        // this instance.
                        val item = profileItemLive.value
                        if (item is ProfileItem.AccountItem) {
                            item.setAvatar(bitmap)
                        }
                    })
                }, { throwable ->
                    errorSubject.onNext(throwable)
                })

        // All four subscriptions in this class are handed to requestTrash in the same way.
        requestTrash.add(trash)
    }

    /**
     * After a successful user fetch, loadCurrentUser also calls loadCustomFields, so custom fields
     * are requested twice on that path.
     */
    override fun onStart() {
        loadCurrentUser()
        loadCustomFields()
    }

    /**
     * The returned list holds the header, action bar and badges items as well as the posts.
     */
    override fun getPosts(): LiveData<List<ProfileItem?>> {
        return itemsLive
    }

    /**
     * A cached account is used directly, and posts and badges reload without refetching the user.
     * Without a cache, the user is refetched only if an account was shown before; otherwise
     * nothing account-related reloads. Custom fields reload only if they had loaded once.
     */
    override fun onRefresh() {
        resetState()

        refreshingLive.value = true

        val account = accountRepository.currentAccount()

        if (account != null) {
            accountLiveData.value = account
            loadPosts(account.id, 20)
            loadBadges(account.id)
        } else if (LiveDataUtils.hasValue(accountLiveData)) {
            loadCurrentUser()
        }

        if (LiveDataUtils.hasValue(customFieldsLiveData)) {
            loadCustomFields()
        }
    }

    /**
     * A missing cached account leaves the shown account unchanged. A found one rebuilds the header
     * and action bar.
     */
    fun reloadAccount() {
        val account = accountRepository.currentAccount()
        if (account != null) {
            accountLiveData.value = account
        }
    }

    /**
     * A new section view model is built on every badges response and wired to
     * badgesWidgetListener.
     */
    private fun buildBadgesItem(badges: List<Badge>): ProfileItem {
        val badgesVM = BadgesSectionViewModel(badgesWidgetListener)
        badgesVM.setBadges(badges)

        return ProfileItem.BadgesItem(badgesVM)
    }

    /**
     * The messaging flag is read at build time, so a later change shows up only when the item is
     * rebuilt.
     */
    private fun buildAccountItem(account: Account): ProfileItem {
        val accountVM = AccountViewModel(account.id, authorWidgetListener)
        val item = ProfileItem.AccountItem(accountVM)
        item.bind(account, appRepository.isMessagingEnabled())

        return item
    }

    /**
     * Each call creates a new view model wired to customFieldsWidgetListener, so taps reach
     * customFieldSubject and edits reach customFieldValueSubject. Icons come from
     * appRepository.urlIcons().
     */
    fun buildCustomFieldsItem(values: ArrayList<CustomValue>, fields: ArrayList<CustomUserField>): ProfileItem.CustomFieldsItem {
        val customFieldsVM = CustomFieldsViewModel(customFieldsWidgetListener)
        val customFieldsItem = ProfileItem.CustomFieldsItem(customFieldsVM)
        customFieldsItem.build(fields, values, appRepository.urlIcons())

        return customFieldsItem
    }

    /**
     * Failures are silently dropped and the previous badges stay. On success, the response is
     * stored first, which updates badgesLive, and then the badge matching badgeKey is announced.
     */
    fun loadBadges(userId: String) {
        val trash = accountRepository.getBadges(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { results ->
                    // load errors are ignored here
                    results.fold({ }, { response ->
                        badgesResponseLiveData.value = response

                        // This takes the first badge whose key equals badgeKey ignoring case, so
                        // "gold" matches "GOLD". A null badge key or a null badgeKey never
                        // matches, because the comparison then yields false or null, not true.
                        val badge = response.badges.find {
                            (it.key?.equals(badgeKey, ignoreCase = true) == true)
                        }

                        badge?.let {
                            // A badge without a name is announced with an empty title.
                            badgeSubject.onNext(BadgeInfo(title = it.name ?: "", photo = badge.map(), desc = it.description))
                        }
                    })
                }

        requestTrash.add(trash)
    }

    /**
     * Both callers here pass 20 as the preload count.
     */
    fun loadPosts(userId: String, numberOfPreLoadedRemotePost: Int) {
        postsViewModel.load(userId, numberOfPreLoadedRemotePost)
    }

    /**
     * The account is stored before the follow-up loads, so the header is built before badges and
     * posts arrive. On failure only the error message is emitted, and none of the follow-up loads
     * start.
     */
    open fun loadCurrentUser() {
        val trash = accountRepository.fetchCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { results ->
                    results.fold({
                        errorMessageSubject.onNext(R.string.cant_load_user_profile)
                    }, { account ->
                        accountLiveData.value = account

                        loadCustomFields()
                        loadBadges(account.id)

                        loadPosts(account.id, 20)
                    })
                }

        requestTrash.add(trash)
    }

    /**
     * On failure the previous field list, if any, stays in place.
     */
    fun loadCustomFields() {
        val trash = accountRepository.fetchCustomFields()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { results ->
                    // load errors are ignored here
                    results.fold({ }, { fields ->
                        customFieldsLiveData.value = fields
                    })
                }

        requestTrash.add(trash)
    }

    /**
     * Before the fields load, this returns a new empty list on every read, so changes to it are
     * not kept.
     */
    val customFields: ArrayList<CustomUserField>
        get() {
            return customFieldsLiveData.value ?: arrayListOf()
        }

    /**
     * This is empty when no account has loaded or the account has no custom values.
     */
    val customValues: ArrayList<CustomValue>
        get() {
            return accountLiveData.value?.customValues ?: arrayListOf()
        }
}
