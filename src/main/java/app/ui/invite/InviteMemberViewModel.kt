package app.ui.invite

interface InviteMemberListener {
    fun onInviteClicked(vm: InviteMemberViewModel)
}

/**
 * Forwards the invite tap to the listener; with a null listener it is a no-op.
 */
class InviteMemberViewModel(private val listener: InviteMemberListener?) {
    fun onInviteClicked() {
        // The listener receives this view model as the source of the tap.
        listener?.onInviteClicked(this)
    }
}
