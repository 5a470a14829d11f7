package feed

import androidx.lifecycle.MutableLiveData
import items.ProfileItem

class PostsSubViewModel(private val feedController: FeedController) {
    val items = MutableLiveData<List<ProfileItem?>>()
    val refreshingLive = MutableLiveData<Boolean>()

    /**
     * Loads the posts; a refresh ends once they are back.
     */
    fun load(userId: String, count: Int) {
        // The callback runs only on success, so after a failed load the refreshing flag stays as
        // it was.
        feedController.load(userId, count) {
            items.value = it
            refreshingLive.value = false
        }
    }
}
