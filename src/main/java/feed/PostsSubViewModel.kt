package feed

import androidx.lifecycle.MutableLiveData
import items.ProfileItem

class PostsSubViewModel(private val feedController: FeedController) {
    val items = MutableLiveData<List<ProfileItem?>>()

    fun load(userId: String, count: Int) {
        feedController.load(userId, count) { items.value = it }
    }
}
