package feed

import io.reactivex.Single
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import either.Either

/**
 * The posts source: a user's newest posts, as their texts.
 */
interface PostsRepository {
    /**
     * count is how many of the user's newest posts are asked for.
     */
    fun getPosts(userId: String, count: Int): Single<Either<BasicError, List<String>>>
}
