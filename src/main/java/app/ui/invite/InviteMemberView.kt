/*
 * Shows an invite call to action and sends taps on its button to the bound InviteMemberViewModel.
 */
package app.ui.invite

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import app.res.ResourceIds
import app.binding.ViewBinder
import uk.co.disciplemedia.dmp.R
import uk.co.disciplemedia.theme.widget.layout.DLinearLayout
import app.views.onClick

class InviteMemberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewBinder<InviteMemberViewModel> {

    override var vm: InviteMemberViewModel? = null
    /**
     * reset and release do nothing.
     */
    fun reset() {}
    fun release() {}
    /**
     * Only stores the view model; nothing is observed, so there is nothing to detach beyond
     * clearing vm.
     */
    override fun bind(owner: LifecycleOwner, vm: InviteMemberViewModel) {
        unsubscribe()
        this.vm = vm
    }
    override fun unsubscribe() {
        vm = null
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_wall_invite, this, true)
        findViewById<DLinearLayout>(ResourceIds.inviteMemberActionButton).apply {
            // Taps before bind or after unsubscribe are ignored because vm is null.
            onClick { vm?.onInviteClicked() }
        }
    }
}
