/*
 * Fetches another user's profile by id as a Friend, or a BasicError on the Left.
 */
package friendaccounts

import io.reactivex.Single
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import either.Either

interface FriendAccountRepository {
    fun getFriendAccount(userId: String): Single<Either<BasicError, Friend>>
}
