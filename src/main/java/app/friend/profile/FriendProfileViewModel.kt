/*
 * Drives another user's profile screen by placing an account card, a custom-fields card and badges
 * over the posts list. Loading the friend through friendAccountRepository fills selectedFriend,
 * which rebuilds the account card, retitles the action bar and starts loading that user's posts.
 * Taps on the card go through one listener object to FriendRequestGateway or
 * ConversationsRepository. Each subscription is handed to requestTrash, and most successful
 * actions reload the friend so the card shows the new relationship. Feedback leaves through
 * subjects such as toastSubject, conversationSubject and followedSnackSubject.
 */
package app.friend.profile

import android.app.Application
import android.graphics.Typeface

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import app.account.AccountViewModel
import app.account.AuthorWidgetListener
import app.friendrequests.FriendRequestGateway
import app.friendrequests.ReportUserRequest

import feed.ActionBarSubViewModel
import feed.DigestEmailCardSubViewModel
import feed.GroupsCardSubViewModel
import feed.InviteCardSubViewModel
import feed.MembersCardSubViewModel
import feed.PostsSubViewModel

import items.ProfileItem
import items.merge

import feed.FeedController

import subscription.SubscriptionRepository

import accounts.AccountRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import groups.GroupsRepository

import errors.FriendRequestError

import messaging.MessagePipe
import requests.RequestTrash
import friendaccounts.FriendAccountRepository
import storage.LocalDataStorage
import conversations.ConversationsRepository
import subscriptionui.SubscriptionViewModel
import events.DiscipleEventBus

import util.LiveDataUtils
import util.needsRefresh
import either.Either

import uk.co.disciplemedia.activity.ChatHostActivity
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Group
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.repository.app.AppRepository
import uk.co.disciplemedia.disciple.core.repository.conversation.model.Conversation
import uk.co.disciplemedia.dmp.R

/**
 * userId is passed as a string to the follow, unfollow, block and unfriend calls. It is parsed
 * with toLong for the request and conversation calls, so a non-numeric id throws
 * NumberFormatException on those paths only.
 */
class FriendProfileViewModel(
    private val context: Application,
    subscriptionRepository: SubscriptionRepository,
    private val appRepository: AppRepository,
    groupsRepository: GroupsRepository,
    accountRepository: AccountRepository,
    discipleEventBus: DiscipleEventBus,
    localDataStorage: LocalDataStorage,
    private val friendAccountRepository: FriendAccountRepository,
    private val conversationsRepository: ConversationsRepository,
    private val friendRequestRepository: FriendRequestGateway,
    private val userId: String,
    badge: String?,
    subscriptionVM: SubscriptionViewModel,
    feedController: FeedController,
    postsSubVM: PostsSubViewModel,
    membersCardSubVM: MembersCardSubViewModel,
    digestEmailCardSubVM: DigestEmailCardSubViewModel,
    groupsCardSubVM: GroupsCardSubViewModel,
    actionbarSubVM: ActionBarSubViewModel,
    inviteCardSubVM: InviteCardSubViewModel,
    messagePipe: MessagePipe,
    private val requestTrash: RequestTrash,
    groupKey: String,
    group: Group?,
    typeface: Typeface,
    isOwnAccount: Boolean
) : UserProfileViewModel(
    subscriptionRepository,
    appRepository,
    groupsRepository,
    accountRepository,
    discipleEventBus,
    localDataStorage,
    groupKey,
    group,
    typeface,
    badge,
    feedController,
    subscriptionVM,
    postsSubVM,
    membersCardSubVM,
    digestEmailCardSubVM,
    groupsCardSubVM,
    actionbarSubVM,
    inviteCardSubVM,
    messagePipe,
    requestTrash,
    isOwnAccount
) {

    // Only onLoadFriendAccountResult sets this. Action handlers read its displayName for messages,
    // and it is null until the first load finishes.
    private val selectedFriend = MutableLiveData<Friend>()
    // Runs for each new friend value while observed. As a side effect it updates the action bar
    // title before building a fresh account card.
    private val friendWidget: LiveData<ProfileItem> = selectedFriend.map {
        actionbarSubVM.updateTitle(it.displayName)
        buildFriendWidget(it)
    }
    // The lambda yields null while either source lacks a value, so the custom-fields card appears
    // only once both the friend and the groups are loaded.
    private val friendWidgetWithGroups = LiveDataUtils.combine(selectedFriend, customFieldsLiveData) { friend, groups ->
        if (friend != null && groups != null) {
            buildCustomFieldsItem(friend.customFields, groups)
        } else null
    }
    // The account card is merged with position 0, and the custom-fields item and badges with
    // position 1. Only the account card passes false as the third argument.
    private val profileItems: LiveData<List<ProfileItem?>> = postsSubVM.items.merge(friendWidget, 0, false)
        .merge(friendWidgetWithGroups, 1)
        .merge(badgesLive, 1)

    // Screens observing posts get the merged list rather than the bare posts items.
    override fun getPosts(): LiveData<List<ProfileItem?>> {
        return profileItems
    }

    // Each source reloads only when needsRefresh reports it stale. If the feed is also empty, the
    // friend and custom fields load again regardless, so a stale friend with an empty feed
    // triggers two friend loads in one refresh.
    override fun onRefresh() {
        resetState()
        refreshingLive.value = false
        if (badgesResponseLiveData.needsRefresh()) {
            loadBadges(userId)
        }
        if (selectedFriend.needsRefresh()) {
            loadCurrentUser()
        }
        if (customFieldsLiveData.needsRefresh()) {
            loadCustomFields()
        }
        if (feed.items.isEmpty()) {
            loadCurrentUser()
            loadCustomFields()
        }
    }

    // The authorWidgetVM argument is ignored throughout, so every action targets userId.
    // Followings and followers emit an id and name pair only when a friend is loaded; otherwise
    // the tap does nothing.
    private val authorWidgetListener = object : AuthorWidgetListener {
        override fun onOpenPosts(authorWidgetVM: AccountViewModel) {
            openConversation()
        }
        override fun onReportAccount(request: ReportUserRequest) {
            reportUser(request)
        }
        override fun onRemoveFriend(authorWidgetVM: AccountViewModel) {
            unfriendUser()
        }
        override fun onBlockAccount(authorWidgetVM: AccountViewModel) {
            blockUser()
        }
        override fun onFollowAccount(authorWidgetVM: AccountViewModel) {
            followUser()
        }
        override fun onOpenFollowings(authorWidgetVM: AccountViewModel) {
            selectedFriend.value?.let { friend ->
                openFollowingsSubject.onNext(friend.id to friend.displayName)
            }
        }
        override fun onOpenFollowers(authorWidgetVM: AccountViewModel) {
            selectedFriend.value?.let { friend ->
                openFollowersSubject.onNext(friend.id to friend.displayName)
            }
        }
        override fun onAcceptFriendRequest(authorWidgetVM: AccountViewModel) {
            acceptRequest()
        }
        override fun onUnfollowAccount(authorWidgetVM: AccountViewModel) {
            unfollowUser()
        }
        override fun onIgnoreMessages(authorWidgetVM: AccountViewModel) {
            ignoreRequest()
        }
        override fun onSendFriendRequest(authorWidgetVM: AccountViewModel) {
            sendFriendRequest()
        }
        override fun onDeclineFriendRequest(authorWidgetVM: AccountViewModel) {
            cancelRequest()
        }
    }

    // The call result goes to onAcceptRequestResult, and the subscription is kept in requestTrash
    // like every action here.
    private fun acceptRequest() {
        friendRequestRepository.acceptFriendRequest(userId.toLong())
            .subscribe(::onAcceptRequestResult)
            .let { requestTrash.add(it) }
    }

    // Success reloads the friend so the card drops its pending-request state. Failure only shows a
    // toast.
    private fun onAcceptRequestResult(result: Either<BasicError, Long>) {
        result.fold(
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_cancel_error_toast))
            },
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_accepted_toast))
                loadCurrentUser()
            }
        )
    }

    // This is reached from the decline button on the card.
    private fun cancelRequest() {
        friendRequestRepository.cancelFriendRequest(userId.toLong())
            .subscribe(::onCancelRequestResult)
            .let { requestTrash.add(it) }
    }

    // A failure emits nothing. Success toasts and reloads the friend.
    private fun onCancelRequestResult(result: Either<FriendRequestError, Long>) {
        result.fold(
            { },
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_cancel_toast))
                loadCurrentUser()
            }
        )
    }

    /**
     * Opens a conversation with this user.
     */
    private fun openConversation() {
        // Passes a one-element list holding just this user's id.
        conversationsRepository.findOrCreate(listOf(userId.toLong()))
            .subscribe(::onOpenConversationResult)
            .let { requestTrash.add(it) }
    }

    // Only a found or created conversation is emitted. Errors are dropped without a message.
    private fun onOpenConversationResult(result: Either<BasicError, Conversation>) {
        result.fold(
            { },
            {
                conversationSubject.onNext(it)
            }
        )
    }

    // Builds a new AccountViewModel on every friend change, wired to the shared listener. The card
    // is bound with the messaging-enabled flag.
    private fun buildFriendWidget(selectedFriend: Friend): ProfileItem {
        val selectedFriendWidget = ProfileItem.AccountItem(
            AccountViewModel(
                selectedFriend.id,
                authorWidgetListener
            )
        )
        selectedFriendWidget.bind(selectedFriend, appRepository.isMessagingEnabled())
        return selectedFriendWidget
    }

    // Unlike reportUser and sendFriendRequest, this sets no schedulers, so threading is whatever
    // followUser's stream uses.
    private fun followUser() {
        friendRequestRepository.followUser(userId)
            .subscribe(::onFollowUserResult)
            .let { requestTrash.add(it) }
    }

    // The format arguments "on" and "failed" fill the shared following-toast string. The unfollow
    // path reuses it with "off".
    private fun onFollowUserResult(result: Either<BasicError, String>) {
        result.fold(
            {
                toastSubject.onNext(context.getString(R.string.fm_following_user_toast, "on", selectedFriend.value?.displayName, "failed"))
            },
            {
                // Success feedback depends on the current activity. A ChatHostActivity with
                // visible chat gets a toast, and one without visible chat gets a snackbar. Any
                // other activity gets no message, but the friend still reloads.
                val activity = currentActivity()
                val selectedFriend = selectedFriend.value
                if (activity is ChatHostActivity) {
                    if (activity.isChatVisible()) {
                        toastSubject.onNext(context.getString(R.string.fm_user_followed_toast, "on", selectedFriend?.displayName))
                    } else {
                        followedSnackSubject.onNext(selectedFriend?.displayName ?: "")
                    }
                }
                loadCurrentUser()
            }
        )
    }

    // The result goes to onIgnoreRequestResult, which reloads the friend only on success.
    private fun ignoreRequest() {
        friendRequestRepository.ignoreFriendRequest(userId.toLong())
            .subscribe(::onIgnoreRequestResult)
            .let { requestTrash.add(it) }
    }

    private fun onIgnoreRequestResult(result: Either<BasicError, Long>) {
        result.fold(
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_ignored_error_toast))
            },
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_ignored_toast))
                loadCurrentUser()
            }
        )
    }

    // Blocking takes the string id, while accept, cancel, ignore and send parse it to a Long.
    private fun blockUser() {
        friendRequestRepository.blockUser(userId)
            .subscribe(::onBlockUserResult)
            .let { requestTrash.add(it) }
    }

    // Success emits the display name on userNameSubject instead of reloading the friend. Failures
    // emit nothing.
    private fun onBlockUserResult(result: Either<FriendRequestError, String>) {
        result.fold(
            { },
            {
                toastSubject.onNext(context.getString(R.string.fm_block_user_success))
                userNameSubject.onNext(selectedFriend.value?.displayName ?: "")
            }
        )
    }

    private fun reportUser(request: ReportUserRequest) {
        // The name is captured before the request, so the success toast uses the name known when
        // the report was sent.
        val userName = selectedFriend.value?.displayName

        // The work runs on the io scheduler and the outcome arrives on the main thread. A thrown
        // error is passed to messagePipe rather than shown as a toast.
        friendRequestRepository.reportUser(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onReportUserSuccess(userName) }) { e -> onReportUserError(e) }
                .let { requestTrash.add(it) }
    }

    private fun onReportUserSuccess(userName: String?) {
        val toastMsg = context.getString(R.string.fm_report_user_success, userName)
        toastSubject.onNext(toastMsg)
    }

    private fun onReportUserError(e: Throwable) {
        messagePipe.report(e)
    }

    // This is public, so it can be called from outside the card listener too. The work runs on io
    // and the result is delivered on the main thread.
    fun sendFriendRequest() {
        friendRequestRepository.sendFriendRequest(userId.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onSendRequestResult)
            .let { requestTrash.add(it) }
    }

    // Only success reports. It toasts and reloads the friend so the card shows the sent request.
    private fun onSendRequestResult(result: Either<FriendRequestError, Friend>) {
        result.fold(
            { },
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_sent_toast))
                loadCurrentUser()
            }
        )
    }

    private fun unfollowUser() {
        // The name is captured up front so both toasts name the user even if selectedFriend
        // changes before the result.
        val userName = selectedFriend.value?.displayName
        friendRequestRepository.unfollowUser(userId)
            .subscribe { result -> onUnfollowUserResult(userName, result) }
            .let { requestTrash.add(it) }
    }

    // The same toast strings as following are used, with "off" instead of "on". Only success
    // reloads the friend.
    private fun onUnfollowUserResult(userName: String?, result: Either<BasicError, String>) {
        result.fold(
            {
                toastSubject.onNext(context.getString(R.string.fm_following_user_toast, "off", userName, "failed"))
            },
            {
                toastSubject.onNext(context.getString(R.string.fm_user_followed_toast, "off", userName))
                loadCurrentUser()
            }
        )
    }

    // The result goes to onUnfriendUserResult, which toasts and reloads the friend only on
    // success.
    private fun unfriendUser() {
        friendRequestRepository.unfriendUser(userId)
            .subscribe(::onUnfriendUserResult)
            .let { requestTrash.add(it) }
    }

    // The toast reads the friend's name at result time, not at request time.
    private fun onUnfriendUserResult(result: Either<BasicError, String>) {
        result.fold(
            { },
            {
                toastSubject.onNext(context.getString(R.string.fm_message_request_unfriended_toast, selectedFriend.value?.displayName))
                loadCurrentUser()
            }
        )
    }

    // Overrides the base loader so the profile fetches this friend's account rather than the
    // signed-in user.
    override fun loadCurrentUser() {
        friendAccountRepository.getFriendAccount(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onLoadFriendAccountResult)
            .let { requestTrash.add(it) }
    }

    // A failed load emits the cant_load_user_profile resource id and leaves the previous friend
    // and posts in place.
    private fun onLoadFriendAccountResult(result: Either<BasicError, Friend>) {
        result.fold(
            { errorMessageSubject.onNext(R.string.cant_load_user_profile) },
            {
                selectedFriend.value = it
                // Setting the value first rebuilds the card, then posts for the friend's id are
                // requested with a count of 20.
                loadPosts(it.id, 20)
            }
        )
    }
}
