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
import controller.FeedController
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
import items.start
import messaging.MessagePipe
import requests.RequestTrash
import sd.b_2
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

open class UserProfileViewModel(
    subscriptionRepository: SubscriptionRepository,
    appRepository: AppRepository,
    groupsRepository: GroupsRepository,
    accountRepository: AccountRepository,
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
    isAccount: Boolean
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
        isAccount,
        group)
{
    private val appRepository: AppRepository = appRepository
    private val accountRepository: AccountRepository = accountRepository
    val openChatSubject: b_2<Pair<String, String>> = b_2.m0()
    val openProfileSubject: b_2<Pair<String, String>> = b_2.m0()
    val accountSubject: b_2<Account> = b_2.m0()
    val customFieldSubject: b_2<String> = b_2.m0()
    val memberCountSubject: b_2<Int> = b_2.m0()
    val avatarBitmapSubject: b_2<Bitmap> = b_2.m0()
    val errorSubject: b_2<Throwable> = b_2.m0()
    val conversationSubject: b_2<Conversation> = b_2.m0()
    val badgeSubject: b_2<BadgeInfo> = b_2.m0()
    val customFieldValueSubject: b_2<Pair<String, String>> = b_2.m0()
    val textEventSubject: b_2<String> = b_2.m0()
    val textActionSubject: b_2<String> = b_2.m0()
    val textRequestSubject: b_2<String> = b_2.m0()
    private val accountLiveData = MutableLiveData<Account?>()
    val customFieldsLiveData = MutableLiveData<ArrayList<CustomUserField>>()
    val badgesResponseLiveData = MutableLiveData<BadgesResponse?>()

    /**
     * Only called with a non-null account, because every write to accountLiveData in this class
     * passes a non-null value; a null would throw here.
     */
    private val profileItemLive = Transformations.map(accountLiveData, {
        buildAccountItem(it!!)
    })

    private val actionBarLive = LiveDataUtils.combine(accountLiveData, customFieldsLiveData, ActionBarCombiner(actionbarSubVM, this))

    val badgesLive = Transformations.map(badgesResponseLiveData) {
        // The response is assumed non-null; badgesResponseLiveData is only set from a successful
        // getBadges result.
        val badges = it!!.badges
        // An empty badge list maps to null, so no badges section is merged into the feed when the
        // user has none.
        if (badges.isEmpty()) {
            null
        } else {
            buildBadgesItem(badges)
        }
    }

    /**
     * Order of the feed: the profile item is inserted at position 0, then the action bar and
     * badges items are merged at position 1.
     */
    private val itemsLive = postsSubVM.items
            .start(profileItemLive, 0, false)
            .merge(actionBarLive, 1)
            .merge(badgesLive, 1)

    private val authorWidgetListener = object : AuthorWidgetListener {
        override fun onAuthorOpened(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let { account ->
                openChatSubject.c(Pair(account.id, account.name))
            }
        }

        override fun onAuthorHidden(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let { account ->
                openProfileSubject.c(Pair(account.id, account.name))
            }
        }

        override fun onAuthorFailed(authorWidgetVM: AccountViewModel) {
            accountLiveData.value?.let { account ->
                accountSubject.c(account)
            }
        }
    }

    private val customFieldsWidgetListener = object : CustomFieldsController {
        override fun onValueTapped(customFieldsWidgetVM: CustomFieldsViewModel, value: String) {
            if (accountLiveData.value != null) {
                customFieldSubject.c(value)
            }
        }

        override fun onFieldChanged(customFieldsWidgetVM: CustomFieldsViewModel, name: String, value: String) {
            customFieldValueSubject.c(Pair(name, value))
        }
    }

    private val badgesWidgetListener = object : BadgesWidgetListener {
        override fun onBadgeSelected(badgesSectionWidgetVM: BadgesSectionViewModel, badge: BadgeInfo) {
            badgeSubject.c(badge)
        }
    }

    fun uploadImage(bitmap: Bitmap, name: String) {
        // The count subject is first given 1 so the screen shows progress before the upload
        // reports anything.
        memberCountSubject.c(1)

        val bytesContent = BitmapContent(bitmap)
        val mediaFile = UploadMediaFile(UploadMediaFileType.IMAGE, null, name, bytesContent, null, null)

        val trash = accountRepository
                .uploadMedia(mediaFile, object : UploadProgressListener {
                    override fun onProgress(percent: Int) {
                        // Progress of 0 is not forwarded, so the value never drops back below the
                        // initial 1.
                        if (percent > 0) {
                            memberCountSubject.c(percent)
                        }
                    }
                })
                .b0(rd.a_2.b())
                .O(xc.a_2.a())
                .Y({ results ->
                    results.subscribe({ error ->
                        errorSubject.c(error.exception!!)
                    }, { _ ->
                        avatarBitmapSubject.c(bitmap)
                        // The cached profile item is updated in place, so the new avatar shows
                        // without rebuilding the account item.
                        val item = profileItemLive.value
                        if (item is ProfileItem.AccountItem) {
                            item.setAvatar(bitmap)
                        }
                    })
                }, { throwable ->
                    errorSubject.c(throwable)
                })

        // Kept in requestTrash so the upload subscription can be disposed along with the view
        // model.
        requestTrash.add(trash)
    }

    override fun onStart() {
        loadCurrentUser()
        loadCustomFields()
    }

    override fun getPosts(): LiveData<List<ProfileItem?>> {
        return itemsLive
    }

    override fun onRefresh() {
        resetState()

        refreshingLive.value = true

        // Uses the locally cached account if present, so the refresh can show data without waiting
        // on a network fetch.
        val account = accountRepository.currentAccount()

        if (account != null) {
            accountLiveData.value = account
            loadPosts(account.id, 20)
            loadBadges(account.id)
        } else if (LiveDataUtils.hasValue(accountLiveData)) {
            loadCurrentUser()
        }

        // Custom fields are reloaded only when they were loaded once already; otherwise onStart
        // takes care of the first load.
        if (LiveDataUtils.hasValue(customFieldsLiveData)) {
            loadCustomFields()
        }
    }

    fun reloadAccount() {
        val account = accountRepository.currentAccount()
        // A null current account leaves the shown account unchanged instead of clearing the
        // profile.
        if (account != null) {
            accountLiveData.value = account
        }
    }

    private fun buildBadgesItem(badges: List<Badge>): ProfileItem {
        val badgesVM = BadgesSectionViewModel(badgesWidgetListener)
        badgesVM.setBadges(badges)

        return ProfileItem.BadgesItem(badgesVM)
    }

    private fun buildAccountItem(account: Account): ProfileItem {
        // The listener is shared, so taps on any account item report the account held in
        // accountLiveData at that moment, not the one bound here.
        val accountVM = AccountViewModel(authorId = account.id, authorWidgetListener = authorWidgetListener)
        val item = ProfileItem.AccountItem(accountVM)
        item.bind(account, appRepository.isMessagingEnabled)

        return item
    }

    fun buildCustomFieldsItem(values: ArrayList<CustomValue>, fields: ArrayList<CustomUserField>): ProfileItem.CustomFieldsItem {
        val customFieldsVM = CustomFieldsViewModel(customFieldsWidgetListener)
        val customFieldsItem = ProfileItem.CustomFieldsItem(customFieldsVM)
        // The item is built with the fields first and the values second; the caller passes them in
        // the other order.
        customFieldsItem.build(fields, values, appRepository.urlIcons())

        return customFieldsItem
    }

    fun loadBadges(userId: String) {
        val trash = accountRepository.getBadges(userId)
                .b0(rd.a_2.b())
                .O(xc.a_2.a())
                .X { results ->
                    // load errors are ignored here
                    results.subscribe({ }, { response ->
                        badgesResponseLiveData.value = response

                        // Picks the first badge whose key matches badgeKey, ignoring case; a null
                        // badgeKey or a badge without a key never matches.
                        val badge = response.badges.find {
                            (it.key?.equals(badgeKey, ignoreCase = true) == true)
                        }

                        badge?.let {
                            // A missing badge name becomes an empty title, so BadgeInfo always
                            // gets a non-null title.
                            badgeSubject.c(BadgeInfo(title = it.name ?: "", photo = badge.map(), desc = it.description))
                        }
                    })
                }

        requestTrash.add(trash)
    }

    fun loadPosts(userId: String, numberOfPreLoadedRemotePost: Int) {
        postsViewModel.load(userId, numberOfPreLoadedRemotePost)
    }

    open fun loadCurrentUser() {
        val trash = accountRepository.fetchCurrentUser()
                .b0(rd.a_2.b())
                .O(xc.a_2.a())
                .X { results ->
                    results.subscribe({
                        // Failure shows a fixed message; no error detail from the result is passed
                        // on.
                        errorMessageSubject.onNext(R.string.cant_load_user_profile)
                    }, { account ->
                        accountLiveData.value = account

                        // After the user loads, custom fields, badges and the first 20 posts are
                        // requested, all keyed by the fetched account id.
                        loadCustomFields()
                        loadBadges(account.id)

                        loadPosts(account.id, 20)
                    })
                }

        requestTrash.add(trash)
    }

    fun loadCustomFields() {
        val trash = accountRepository.fetchCustomFields()
                .b0(rd.a_2.b())
                .O(xc.a_2.a())
                .X { results ->
                    // load errors are ignored here
                    results.subscribe({ }, { fields ->
                        customFieldsLiveData.value = fields
                    })
                }

        requestTrash.add(trash)
    }

    val customFields: ArrayList<CustomUserField>
        get() {
            // Returns a new empty list until the fields have loaded, so callers never get null.
            return customFieldsLiveData.value ?: arrayListOf()
        }

    val customValues: ArrayList<CustomValue>
        get() {
            // An account without custom values and an account not loaded yet both give an empty
            // list.
            return accountLiveData.value?.customValues ?: arrayListOf()
        }
}
