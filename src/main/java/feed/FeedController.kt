/*
 * Fetches a user's newest post texts on the io scheduler, wraps each as a PostItem, then keeps the
 * list and hands it to the callback on the main thread.
 */
package feed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import items.ProfileItem

/**
 * The posts of the profile shown, loaded from the posts source.
 */
class FeedController(private val postsRepository: PostsRepository) {
    var items: List<ProfileItem?> = emptyList()
        private set

    /**
     * On a Left neither items nor the callback change; the returned Disposable lets the caller
     * drop the result.
     */
    fun load(userId: String, count: Int, onLoaded: (List<ProfileItem?>) -> Unit): Disposable =
            postsRepository.getPosts(userId, count)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        result.fold({ }, { posts ->
                            items = posts.map { ProfileItem.PostItem(it) }
                            onLoaded(items)
                        })
                    }

    fun clear() {
        items = emptyList()
    }
}
