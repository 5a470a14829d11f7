package conversations

import io.reactivex.Single
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.repository.conversation.model.Conversation
import either.Either

/**
 * User ids are Longs here. Only the other users are listed, and the signed-in user is implied.
 */
interface ConversationsRepository {
    /**
     * The conversation between the signed-in user and these users, made when there is none.
     */
    fun findOrCreate(userIds: List<Long>): Single<Either<BasicError, Conversation>>
}
