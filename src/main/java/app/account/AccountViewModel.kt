/*
 * Holds one account's header state as two LiveData streams and forwards user actions to an
 * optional controller. Action methods pass this view model, or the report request, to the
 * controller and do nothing when it is null. updateAccount turns raw profile fields into the
 * derived flags of an AccountData and publishes it, and updateAvatar publishes a bitmap. Views
 * observe both streams through the getters.
 */
package app.account

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import app.common.Identifiable
import app.friendrequests.ReportUserRequest
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.entity.FriendRequest
import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship

/**
 * id satisfies Identifiable; a null controller makes every action method a no-op.
 */
class AccountViewModel(override val id: String, private val accountController: AuthorWidgetListener?) : Identifiable {
    private val accountState = MutableLiveData<AccountData>()
    private val avatarState = MutableLiveData<Bitmap>()

    fun sendFriendRequest() {
        accountController?.onSendFriendRequest(this)
    }

    fun acceptFriendRequest() {
        accountController?.onAcceptFriendRequest(this)
    }

    fun openAvatar() {
        accountController?.onOpenAvatar(this)
    }

    fun declineFriendRequest() {
        accountController?.onDeclineFriendRequest(this)
    }

    fun followAccount() {
        accountController?.onFollowAccount(this)
    }

    fun openFollowings() {
        accountController?.onOpenFollowings(this)
    }

    fun openFollowers() {
        accountController?.onOpenFollowers(this)
    }

    fun getAccountState(): MutableLiveData<AccountData> = accountState

    fun getAvatarState(): MutableLiveData<Bitmap> = avatarState

    fun removeFriend() {
        accountController?.onRemoveFriend(this)
    }

    fun blockAccount() {
        accountController?.onBlockAccount(this)
    }

    fun ignoreMessages() {
        accountController?.onIgnoreMessages(this)
    }

    fun reportAccount(request : ReportUserRequest) {
        accountController?.onReportAccount(request)
    }

    fun openPosts() {
        accountController?.onOpenPosts(this)
    }

    fun updateAccount(
        id: String,
        email: String,
        displayName: String,
        avatar: ImageFromApi?,
        canReceiveMessages: Boolean,
        allowsMessaging: Boolean,
        canBeReported: Boolean,
        canIgnoreMessages: Boolean,
        followingsCount: Int,
        followersCount: Int,
        customUserValues: ArrayList<CustomValue>,
        postsCount: Int,
        commentsCount: Int,
        isBlocked: Boolean,
        isOtherUser: Boolean,
        relationship: Relationship?,
        friendRequest: FriendRequest?
    ) {
        // A pending request counts as sent when its sender is SELF and as received when its
        // recipient is SELF. For example, status "pending" with sender SELF gives requestSent true
        // and requestReceived false. The long flag further down is then false, because it needs
        // another unblocked user with no friendship and no pending request either way, plus
        // canReceiveMessages. With friendRequest null, relationship null, isOtherUser true,
        // isBlocked false and canReceiveMessages true, that flag is true.
        val friends = relationship === Relationship.FRIEND
        val requestSent = friendRequest != null && friendRequest.status == "pending" && friendRequest.sender?.relationship === Relationship.SELF
        val requestReceived = friendRequest != null && friendRequest.status == "pending" && friendRequest.recipient?.relationship === Relationship.SELF

        // LiveData.setValue must be called on the main thread; each call notifies active
        // observers, such as a bound AccountHeaderView.
        accountState.value = AccountData(
                id,
                email,
                displayName,
                avatar,
                followingsCount,
                followersCount,
                customUserValues,
                postsCount,
                commentsCount,
                friends && isOtherUser,
                allowsMessaging,
                !isBlocked,
                isOtherUser && canReceiveMessages,
                !isBlocked,
                isOtherUser && friends && !isBlocked,
                requestSent,
                isOtherUser && !isBlocked && !friends && !requestSent && !requestReceived && canReceiveMessages,
                requestReceived,
                requestSent,
                canIgnoreMessages,
                canBeReported
        )
    }

    /**
     * Also uses setValue, so it is main-thread only.
     */
    fun updateAvatar(avatar: Bitmap) {
        avatarState.value = avatar
    }

    fun unfollowAccount() {
        accountController?.onUnfollowAccount(this)
    }

}
