/*
 * Declares the account source: the signed-in account and its fetch, the community's custom fields,
 * a user's badges, and a media upload with a progress listener. Each call yields a Single of
 * Either, with a BasicError on the Left and the value on the Right.
 */
package accounts

import io.reactivex.Single
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Account
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField
import uk.co.disciplemedia.disciple.core.kernel.model.value.BadgesResponse
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi
import uk.co.disciplemedia.disciple.core.repository.posts.model.value.UploadMediaFile
import upload.UploadProgressListener
import either.Either

interface AccountRepository {
    /**
     * The account that the last fetchCurrentUser brought, or null before one did.
     */
    fun currentAccount(): Account?
    fun fetchCurrentUser(): Single<Either<BasicError, Account>>
    /**
     * The community's field definitions, matched by key to an account's custom values.
     */
    fun fetchCustomFields(): Single<Either<BasicError, ArrayList<CustomUserField>>>
    fun getBadges(userId: String): Single<Either<BasicError, BadgesResponse>>
    fun uploadMedia(file: UploadMediaFile, listener: UploadProgressListener): Single<Either<BasicError, ImageFromApi>>
}
