/*
 * Declares the callbacks an author widget raises for account actions such as following, friending,
 * blocking and reporting. Each callback receives the AccountViewModel of the account acted on,
 * except the report callback, which receives a ReportUserRequest.
 */
package app.account

import app.friendrequests.ReportUserRequest

/**
 * Only onBlockAccount and onDeclineFriendRequest must be implemented; every other callback defaults to
 * doing nothing.
 */
interface AuthorWidgetListener {
    fun onOpenFollowers(authorWidgetVM: AccountViewModel) {}
    fun onAcceptFriendRequest(authorWidgetVM: AccountViewModel) {}
    fun onFollowAccount(authorWidgetVM: AccountViewModel) {}
    fun onOpenFollowings(authorWidgetVM: AccountViewModel) {}
    /**
     * Takes a prepared report request rather than the view model.
     */
    fun onReportAccount(request: ReportUserRequest) {}
    fun onIgnoreMessages(authorWidgetVM: AccountViewModel) {}
    fun onSendFriendRequest(authorWidgetVM: AccountViewModel) {}
    fun onOpenAvatar(authorWidgetVM: AccountViewModel) {}
    fun onOpenPosts(authorWidgetVM: AccountViewModel) {}
    fun onRemoveFriend(authorWidgetVM: AccountViewModel) {}
    fun onUnfollowAccount(authorWidgetVM: AccountViewModel) {}
    fun onBlockAccount(authorWidgetVM: AccountViewModel)
    fun onDeclineFriendRequest(authorWidgetVM: AccountViewModel)
}
