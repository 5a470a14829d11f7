/*
 * Builds the profile screen from its intent: it picks the view model by whether a user id came in,
 * binds its LiveData to a swipe-to-refresh RecyclerView and the title, and turns its Rx subjects
 * into toasts, dialogs, a browser launch, an image picker and a progress bar. Every subscription
 * made here goes into the RequestTrash also given to the view model, which onDestroy clears.
 * onStart and onRefresh run last, after all observers are attached.
 */
package app.friend.profile

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.friendrequests.FriendRequestGatewayImpl
import events.DiscipleEventBus
import feed.ActionBarSubViewModel
import feed.DigestEmailCardSubViewModel
import feed.FeedController
import feed.GroupsCardSubViewModel
import feed.InviteCardSubViewModel
import feed.MembersCardSubViewModel
import feed.PostsSubViewModel
import groups.GroupsRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import messaging.MessagePipe
import requests.RequestTrash
import storage.LocalDataStorage
import subscription.SubscriptionRepository
import subscriptionui.SubscriptionViewModel
import uk.co.disciplemedia.activity.ChatHostActivity
import uk.co.disciplemedia.dmp.R

/**
 * A profile: the user of the intent's `userId` extra, or the signed-in user without it. The
 * optional `badgeKey` extra names a badge to open.
 */
class ProfileActivity : ChatHostActivity() {
    /**
     * Set once in onCreate; the refresh listener and upload read it later.
     */
    lateinit var viewModel: UserProfileViewModel
    private val requestTrash = RequestTrash()
    /**
     * Registered as a field because the Activity Result API needs registration before the activity
     * starts; a cancelled pick delivers null and is ignored.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { upload(it) } }

    override fun isChatVisible(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val server = (application as ProfileApplication).server
        val feedController = FeedController(server)
        val actionbarSubVM = ActionBarSubViewModel()
        val userId = intent.getStringExtra(EXTRA_USER_ID)
        val badgeKey = intent.getStringExtra(EXTRA_BADGE_KEY)
        // Without a userId extra the screen shows the signed-in user; with one,
        // FriendProfileViewModel gets that id. Both get the actionbarSubVM and requestTrash used
        // below.
        viewModel = if (userId == null) {
            UserProfileViewModel(SubscriptionRepository(), server, GroupsRepository(), server, DiscipleEventBus(),
                    LocalDataStorage(), "", null, Typeface.DEFAULT, badgeKey, feedController, SubscriptionViewModel(),
                    PostsSubViewModel(feedController), MembersCardSubViewModel(), DigestEmailCardSubViewModel(),
                    GroupsCardSubViewModel(), actionbarSubVM, InviteCardSubViewModel(), MessagePipe(), requestTrash, true)
        } else {
            FriendProfileViewModel(application, SubscriptionRepository(), server, GroupsRepository(), server,
                    DiscipleEventBus(), LocalDataStorage(), server, server, FriendRequestGatewayImpl(server), userId,
                    badgeKey, SubscriptionViewModel(), feedController, PostsSubViewModel(feedController),
                    MembersCardSubViewModel(), DigestEmailCardSubViewModel(), GroupsCardSubViewModel(), actionbarSubVM,
                    InviteCardSubViewModel(), MessagePipe(), requestTrash, "", null, Typeface.DEFAULT, false)
        }

        val adapter = ProfileItemsAdapter(this)
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshListener { viewModel.onRefresh() }
        viewModel.refreshingLive.observe(this) { refresh.isRefreshing = it }
        // The adapter drops null entries in the emitted list.
        viewModel.getPosts().observe(this) { adapter.setItems(it) }
        actionbarSubVM.title.observe(this) { title = it }
        // Subscribing before onStart and onRefresh matters: errorMessageSubject is a
        // PublishSubject and does not replay what was emitted earlier.
        showOutputs()
        viewModel.onStart()
        viewModel.onRefresh()
    }

    private fun showOutputs() {
        val vm = viewModel
        val progress = findViewById<ProgressBar>(R.id.upload_progress)
        // Four text streams merge into one toast stream: plain strings, a follow message formatted
        // from fm_user_followed_toast, resource ids resolved with getString, and errors shown by
        // their message, or by toString when they have none.
        val texts = Observable.merge(listOf(vm.toastSubject,
                vm.followedSnackSubject.map { getString(R.string.fm_user_followed_toast, "on", it) },
                vm.errorMessageSubject.map { getString(it) }, vm.errorSubject.map { it.message ?: it.toString() }))
        // Each Disposable goes into requestTrash, and observeOn the main thread is needed because
        // these handlers touch views and start activities.
        listOf(
                texts.observeOn(AndroidSchedulers.mainThread()).subscribe { Toast.makeText(this, it, Toast.LENGTH_LONG).show() },
                vm.customFieldSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) },
                vm.badgeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    AlertDialog.Builder(this).setTitle(it.title).setMessage(it.desc).setPositiveButton(android.R.string.ok, null).show()
                },
                vm.accountSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { pickImage.launch("image/*") },
                vm.uploadProgressSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    progress.progress = it
                    // Visible below 100 and hidden at 100 or above: 40 shows the bar at 40, and
                    // 100 hides it.
                    progress.visibility = if (it < 100) View.VISIBLE else View.GONE
                }
        ).forEach { requestTrash.add(it) }
    }

    private fun upload(uri: Uri) {
        // A URI that cannot be opened, or an image BitmapFactory cannot decode, ends here with no
        // upload.
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        // Names the upload after the URI's last path segment, or avatar.png when it has none.
        viewModel.uploadImage(bitmap, uri.lastPathSegment ?: "avatar.png")
    }

    override fun onDestroy() {
        // Clearing disposes every subscription added here, so no toast, dialog or launch follows
        // destruction.
        requestTrash.dispose()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_USER_ID = "userId"
        const val EXTRA_BADGE_KEY = "badgeKey"
    }
}
