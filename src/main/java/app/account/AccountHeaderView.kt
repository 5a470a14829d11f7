/*
 * Renders an account profile header from LiveData exposed by an AccountViewModel and sends taps
 * back to that view model. bind drops any earlier subscription, stores the view model and observes
 * its account and avatar streams. Each account emission goes through setAccount, which updates
 * visibility, counters, text and click listeners, and each bitmap replaces the profile image.
 * Click handlers live in the companion object and receive the header explicitly. The friend-action
 * handlers swap their button for a spinner, and the next account emission restores it through the
 * set...Visible methods.
 */
package app.account

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.binding.ViewBinder
import app.dialogs.showInputDialog
import app.friendrequests.ReportUserRequest
import app.images.ImageLoader
import app.res.ResourceIds
import app.views.findActivity
import app.views.setVisibleOrGone
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import uk.co.disciplemedia.dmp.R
import uk.co.disciplemedia.theme.widget.image.DImageView
import uk.co.disciplemedia.theme.widget.layout.DCountAnimationTextView
import uk.co.disciplemedia.theme.widget.layout.DRelativeLayout
import uk.co.disciplemedia.theme.widget.text.DTextView

class AccountHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ViewBinder<AccountViewModel> {

    /**
     * Null until bind and again after unsubscribe; every handler reaches the view model through a
     * safe call, so taps while unbound do nothing.
     */
    override var vm: AccountViewModel? = null
    /**
     * Kept as fields so that unsubscribe removes exactly the observer instances that bind
     * registered.
     */
    private val accountObserver = Observer<AccountData> { onAccountChanged(this, it) }
    private val bitmapObserver = Observer<Bitmap> { onAvatarLoaded(this, it) }

    /**
     * Inflates with this view as root and attachToRoot true, so every ResourceIds view is a child
     * of this header; this must run before any findViewById below.
     */
    init {
        LayoutInflater
                .from(context)
                .inflate(R.layout.widget_account_header, this, true)
    }

    /**
     * A null account leaves every view as it was.
     */
    private fun setAccount(account: AccountData?) {
        if (account != null) {
            findViewById<AppCompatImageView>(ResourceIds.badgeImage).setVisibility(if (account.showBadge) View.VISIBLE else View.GONE)
            findViewById<DImageView>(ResourceIds.moreButton).setVisibility(if (account.showMoreButton) View.VISIBLE else View.GONE)
            findViewById<LinearLayout>(ResourceIds.infoLayout).setVisibility(if (account.showInfo) View.GONE else View.VISIBLE)
            val avatar = account.avatar
            ImageLoader.load(
                    avatar,
                    findViewById<DImageView>(ResourceIds.profileImage),
                    account.id.toLong(),
                    600f,
                    ImageLoader.Kind.POST
            )
            // The start value is read back from the counter's current text, so that text must
            // parse as an Int or toInt throws NumberFormatException. If the view shows "12" and
            // the new count is 15, it animates 12 to 15; if it already shows 15, nothing runs.
            var startValue = findViewById<DCountAnimationTextView>(ResourceIds.followingsCount).text.toString().toInt()
            if (startValue != account.followingsCount) {
                animateCount(findViewById<DCountAnimationTextView>(ResourceIds.followingsCount), startValue, account.followingsCount)
            }
            startValue = findViewById<DCountAnimationTextView>(ResourceIds.postsCount).text.toString().toInt()
            if (startValue != account.postsCount) {
                animateCount(findViewById<DCountAnimationTextView>(ResourceIds.postsCount), startValue, account.postsCount)
            }
            startValue = findViewById<DCountAnimationTextView>(ResourceIds.followersCount).text.toString().toInt()
            if (startValue != account.followersCount) {
                animateCount(findViewById<DCountAnimationTextView>(ResourceIds.followersCount), startValue, account.followersCount)
            }
            findViewById<DTextView>(ResourceIds.displayName).setText(account.displayName)
            // Listeners are replaced on every update, so the lambdas that take an account
            // (overflow, follow) always see the most recently emitted one, not a fresh read from
            // the view model.
            findViewById<DImageView>(ResourceIds.profileImage).setOnClickListener { onAvatarClick(this, it) }
            findViewById<LinearLayout>(ResourceIds.followingsLayout).setOnClickListener { onFollowingsClick(this, it) }
            findViewById<LinearLayout>(ResourceIds.followersLayout).setOnClickListener { onFollowersClick(this, it) }
            findViewById<DImageView>(ResourceIds.moreButton).setOnClickListener { onOverflowClick(this, account, it) }
            findViewById<DRelativeLayout>(ResourceIds.addFriendButton).setOnClickListener { onAddFriendClick(this, it) }
            findViewById<DRelativeLayout>(ResourceIds.acceptButton).setOnClickListener { onAcceptClick(this, it) }
            findViewById<DRelativeLayout>(ResourceIds.declineButton).setOnClickListener { onDeclineClick(this, it) }
            findViewById<DRelativeLayout>(ResourceIds.removeFriendButton).setOnClickListener { onRemoveFriendClick(this, it) }
            findViewById<DRelativeLayout>(ResourceIds.followButton).setOnClickListener { onFollowClick(this, account, it) }
            findViewById<DRelativeLayout>(ResourceIds.postsButton).setOnClickListener { onOpenPostsClick(this, it) }
            findViewById<LinearLayout>(ResourceIds.infoLayout).setVisibility(if (account.showInfo) View.VISIBLE else View.GONE)
            findViewById<DRelativeLayout>(ResourceIds.postsButton).setVisibility(if (account.showPostsButton) View.VISIBLE else View.GONE)
            // Each setter also makes the button clickable again and hides the spinner that a click
            // handler may have shown.
            setAddFriendVisible(account.canAddFriend)
            setAcceptVisible(account.canAccept)
            setDeclineVisible(account.canDecline)
            setRemoveFriendVisible(account.canRemoveFriend)

            // The follow text's selected state mirrors isFollowing, and the spinner shown by
            // onFollowClick is hidden again in both branches.
            if (account.canFollow) {
                findViewById<DRelativeLayout>(ResourceIds.followButton).setVisibility(View.VISIBLE)
                findViewById<ProgressBar>(ResourceIds.followProgress).setVisibility(View.GONE)
                findViewById<DTextView>(ResourceIds.followText).setVisibility(View.VISIBLE)
                findViewById<DTextView>(ResourceIds.followText).setSelected(account.isFollowing)
                if (account.isFollowing) {
                    findViewById<DTextView>(ResourceIds.followText).setText(R.string.profile_following)
                } else {
                    findViewById<DTextView>(ResourceIds.followText).setText(R.string.profile_follow)
                }
            } else {
                findViewById<DRelativeLayout>(ResourceIds.followButton).setVisibility(View.GONE)
                findViewById<DTextView>(ResourceIds.followText).setVisibility(View.GONE)
                findViewById<ProgressBar>(ResourceIds.followProgress).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Glide draws into the same profileImage view that setAccount fills through ImageLoader,
     * applying a circle crop and a cross-fade.
     */
    private fun setBitmap(avatar: Bitmap) {
        Glide.with(context)
                .load(avatar)
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<DImageView>(ResourceIds.profileImage))
    }

    /**
     * Returns quietly when unbound, when the account state has no value yet, or when no activity
     * is found. The request uses the account id captured when the dialog opened, while the view
     * model is re-read at submit, so nothing is sent if the header was unbound meanwhile.
     */
    fun showReportDialog() {
        val accountData = vm?.getAccountState()?.value ?: return
        val activity = findActivity(this) ?: return
        showInputDialog(
                activity,
                context.resources.getString(R.string.report),
                context.resources.getString(R.string.report_user, accountData.displayName),
                context.resources.getString(R.string.post_report_text_hint)
        ) { content ->
            vm?.let {
                it.reportAccount(ReportUserRequest(accountData.id, content))
            }
        }
    }

    /**
     * unsubscribe runs first so the previous view model stops driving this view. LiveData also
     * rejects an observer already attached with a different owner, so this order matters when
     * rebinding. If the owner is active and the streams already hold values, LiveData delivers
     * them at once.
     */
    override fun bind(owner: LifecycleOwner, vm: AccountViewModel) {
        unsubscribe()
        this.vm = vm
        vm
                .getAccountState()
                .observe(owner, accountObserver)
        vm
                .getAvatarState()
                .observe(owner, bitmapObserver)
    }

    /**
     * All four set...Visible methods follow one pattern: true makes the button clickable and
     * VISIBLE, false makes it GONE. The spinner always ends GONE.
     */
    fun setAddFriendVisible(visible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.addFriendButton).setClickable(visible)
        findViewById<DRelativeLayout>(ResourceIds.addFriendButton).setVisibility(if (visible) View.VISIBLE else View.GONE)
        findViewById<DTextView>(ResourceIds.addFriendText).setVisibility(if (! visible) View.GONE else View.VISIBLE)
        findViewById<ProgressBar>(ResourceIds.addFriendProgress).setVisibility(View.GONE)
    }

    fun setAcceptVisible(visible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.acceptButton).setClickable(visible)
        findViewById<DRelativeLayout>(ResourceIds.acceptButton).setVisibility(if (visible) View.VISIBLE else View.GONE)
        findViewById<DTextView>(ResourceIds.acceptText).setVisibility(if (! visible) View.GONE else View.VISIBLE)
        findViewById<ProgressBar>(ResourceIds.acceptProgress).setVisibility(View.GONE)
    }

    fun setDeclineVisible(visible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.declineButton).setClickable(visible)
        findViewById<DRelativeLayout>(ResourceIds.declineButton).setVisibility(if (visible) View.VISIBLE else View.GONE)
        findViewById<DTextView>(ResourceIds.declineText).setVisibility(if (! visible) View.GONE else View.VISIBLE)
        findViewById<ProgressBar>(ResourceIds.declineProgress).setVisibility(View.GONE)
    }

    fun setRemoveFriendVisible(visible: Boolean) {
        findViewById<DRelativeLayout>(ResourceIds.removeFriendButton).setClickable(visible)
        findViewById<DRelativeLayout>(ResourceIds.removeFriendButton).setVisibility(if (visible) View.VISIBLE else View.GONE)
        findViewById<DTextView>(ResourceIds.removeFriendText).setVisibility(if (! visible) View.GONE else View.VISIBLE)
        findViewById<ProgressBar>(ResourceIds.removeFriendProgress).setVisibility(View.GONE)
    }

    /**
     * Posting defers the animation to the view's message queue instead of starting it inside the
     * current call.
     */
    fun animateCount(
            view: DCountAnimationTextView,
            startValue: Int,
            currentValue: Int
    ) {
        view.post { animateCountTo(view, startValue, currentValue) }
    }

    /**
     * Does nothing when vm is already null; clearing vm turns every click handler into a no-op.
     */
    override fun unsubscribe() {
        vm?.getAccountState()?.removeObserver(accountObserver)
        vm?.getAvatarState()?.removeObserver(bitmapObserver)
        vm = null
    }

    /**
     * InflateParams is suppressed because the menu is inflated with a null parent; the PopupWindow
     * hosts it instead.
     */
    @SuppressLint("InflateParams")
    fun showPopupMenu(anchor: View, shouldHideIgnore: Boolean) {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_friend, null)
        // Passing 0 for both measure specs means UNSPECIFIED, so measuredWidth is the layout's
        // natural width, and that value becomes the window width.
        popupView.measure(0, 0)
        val width = popupView.measuredWidth
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        val focusable = true
        val popupWindow = PopupWindow(popupView, width, height, focusable)
        val blockButton = popupView.findViewById<View>(R.id.btn_block)
        val reportButton = popupView.findViewById<View>(R.id.btn_report)
        val ignoreButton = popupView.findViewById<View>(R.id.btn_ignore)
        blockButton.setOnClickListener { onBlockMenuClick(this, popupWindow, it) }
        reportButton.setOnClickListener { onReportMenuClick(this, popupWindow, it) }
        ignoreButton.setOnClickListener { onIgnoreMenuClick(this, popupWindow, it) }
        ignoreButton.setVisibleOrGone(! shouldHideIgnore)
        // A non-null background together with focusable=true lets a touch outside the popup
        // dismiss it; the transparent color leaves the layout's own styling visible.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.elevation = 20f
        // The x offset of minus width moves the popup left by its own width from the anchor's left
        // edge. For example, a 180 px menu opens 180 px left of the anchor, just below it.
        popupWindow.showAsDropDown(anchor, - width, 0)
    }

    companion object {

        @JvmStatic
        fun onAvatarClick(
                header: AccountHeaderView,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            header.vm?.openAvatar()
        }

        @JvmStatic
        fun onOpenPostsClick(
                header: AccountHeaderView,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            header.vm?.openPosts()
        }

        @JvmStatic
        fun onOverflowClick(
                header: AccountHeaderView,
                account: AccountData,
                v: View
        ) {
            // The ignore entry is hidden when the captured account is already ignored.
            header.showPopupMenu(v, account.isIgnored)
        }

        @JvmStatic
        fun onRemoveFriendClick(
                header: AccountHeaderView,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            // Disabled and swapped for a spinner until the next account update resets the button
            // via setRemoveFriendVisible.
            header.findViewById<DRelativeLayout>(ResourceIds.removeFriendButton).setClickable(false)
            header.findViewById<DTextView>(ResourceIds.removeFriendText).setVisibility(View.INVISIBLE)
            header.findViewById<ProgressBar>(ResourceIds.removeFriendProgress).setVisibility(View.VISIBLE)
            header.vm?.removeFriend()
        }

        @JvmStatic
        fun onBlockMenuClick(
                header: AccountHeaderView,
                popupWindow: PopupWindow,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            header.vm?.blockAccount()
            // The popup closes even when no view model is bound.
            popupWindow.dismiss()
        }

        @JvmStatic
        fun onReportMenuClick(
                header: AccountHeaderView,
                popupWindow: PopupWindow,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            // The dialog is opened before the popup is dismissed; showReportDialog does its own
            // null checks.
            header.showReportDialog()
            popupWindow.dismiss()
        }

        @JvmStatic
        fun onIgnoreMenuClick(
                header: AccountHeaderView,
                popupWindow: PopupWindow,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            header.vm?.ignoreMessages()
            popupWindow.dismiss()
        }

        @JvmStatic
        fun onAddFriendClick(header: AccountHeaderView, v: View) {
            // INVISIBLE rather than GONE keeps the text's space, so the button keeps its size
            // while the spinner shows.
            header.findViewById<DRelativeLayout>(ResourceIds.addFriendButton).setClickable(false)
            header.findViewById<DTextView>(ResourceIds.addFriendText).setVisibility(View.INVISIBLE)
            header.findViewById<ProgressBar>(ResourceIds.addFriendProgress).setVisibility(View.VISIBLE)
            header.vm?.sendFriendRequest()
        }

        @JvmStatic
        fun onAcceptClick(header: AccountHeaderView, v: View) {
            header.findViewById<DRelativeLayout>(ResourceIds.acceptButton).setClickable(false)
            header.findViewById<DTextView>(ResourceIds.acceptText).setVisibility(View.INVISIBLE)
            header.findViewById<ProgressBar>(ResourceIds.acceptProgress).setVisibility(View.VISIBLE)
            header.vm?.acceptFriendRequest()
        }

        @JvmStatic
        fun onDeclineClick(header: AccountHeaderView, v: View) {
            header.findViewById<DRelativeLayout>(ResourceIds.declineButton).setClickable(false)
            header.findViewById<DTextView>(ResourceIds.declineText).setVisibility(View.INVISIBLE)
            header.findViewById<ProgressBar>(ResourceIds.declineProgress).setVisibility(View.VISIBLE)
            header.vm?.declineFriendRequest()
        }

        @JvmStatic
        fun onFollowClick(
                header: AccountHeaderView,
                account: AccountData,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            // Whether to follow or unfollow is decided by the account captured at the last update.
            // The spinner stays until setAccount runs again.
            header.findViewById<DTextView>(ResourceIds.followText).setVisibility(View.INVISIBLE)
            header.findViewById<ProgressBar>(ResourceIds.followProgress).setVisibility(View.VISIBLE)
            if (account.isFollowing) {
                header.vm?.unfollowAccount()
            } else {
                header.vm?.followAccount()
            }
        }

        @JvmStatic
        fun onFollowingsClick(
                header: AccountHeaderView,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            header.vm?.openFollowings()
        }

        @JvmStatic
        fun onFollowersClick(
                header: AccountHeaderView,
                @Suppress("UNUSED_PARAMETER") v: View
        ) {
            header.vm?.openFollowers()
        }

        @JvmStatic
        fun animateCountTo(
                target: DCountAnimationTextView,
                startValue: Int,
                currentValue: Int
        ) {
            // setAnimationDuration returns the view, so the duration of 1000 ms is set before
            // countAnimation starts.
            target
                    .setAnimationDuration(1000L)
                    .countAnimation(startValue, currentValue)
        }

        /**
         * Bridges bitmapObserver to the instance method.
         */
        @JvmStatic
        fun onAvatarLoaded(target: AccountHeaderView, avatar: Bitmap) {
            target.setBitmap(avatar)
        }

        /**
         * Bridges accountObserver; a null emission reaches setAccount and is ignored there.
         */
        @JvmStatic
        fun onAccountChanged(
                target: AccountHeaderView,
                account: AccountData?
        ) {
            target.setAccount(account)
        }
    }


}
