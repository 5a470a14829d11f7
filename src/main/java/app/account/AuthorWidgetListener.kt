package app.account

import app.friendrequests.ReportUserRequest

/**
 * Only onAuthorRemoved and onAuthorDismissed must be implemented; every other callback defaults to
 * doing nothing.
 */
interface AuthorWidgetListener {
    fun onAuthorOpened(authorWidgetVM: AccountViewModel) {}
    fun onAuthorClosed(authorWidgetVM: AccountViewModel) {}
    fun onAuthorShown(authorWidgetVM: AccountViewModel) {}
    fun onAuthorHidden(authorWidgetVM: AccountViewModel) {}
    fun onAuthorRequest(request: ReportUserRequest) {}
    fun onAuthorRefreshed(authorWidgetVM: AccountViewModel) {}
    fun onAuthorLoaded(authorWidgetVM: AccountViewModel) {}
    fun onAuthorFailed(authorWidgetVM: AccountViewModel) {}
    fun onAuthorRequestSent(authorWidgetVM: AccountViewModel) {}
    fun onAuthorSelected(authorWidgetVM: AccountViewModel) {}
    fun onAuthorUpdated(authorWidgetVM: AccountViewModel) {}
    fun onAuthorRemoved(authorWidgetVM: AccountViewModel)
    fun onAuthorDismissed(authorWidgetVM: AccountViewModel)
}
