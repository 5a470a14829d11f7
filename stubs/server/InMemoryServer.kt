/*
 * A stand-in for the community's server, which can't be reached from here. It keeps the whole
 * community in memory: the state is loaded from a JSON file (see stubs/server-data.json) and then
 * changed by the calls made on it, and every answer is computed from that state. It exists only
 * for running and testing this code here; nothing is sent anywhere and nothing is saved.
 */
package server

import accounts.AccountRepository
import app.friendrequests.ReportUserRequest
import conversations.ConversationsRepository
import feed.PostsRepository
import friendaccounts.FriendAccountRepository
import io.reactivex.Completable
import io.reactivex.Single
import org.json.JSONArray
import org.json.JSONObject
import uk.co.disciplemedia.disciple.core.service.friendrequests.SendFriendRequestService
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Account
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.entity.FriendRequest
import uk.co.disciplemedia.disciple.core.kernel.model.value.Badge
import uk.co.disciplemedia.disciple.core.kernel.model.value.BadgesResponse
import uk.co.disciplemedia.disciple.core.kernel.model.value.BasicError
import uk.co.disciplemedia.disciple.core.kernel.model.value.ImageFromApi
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship
import uk.co.disciplemedia.disciple.core.kernel.model.value.UrlType
import uk.co.disciplemedia.disciple.core.kernel.model.value.ValueType
import uk.co.disciplemedia.disciple.core.repository.app.AppRepository
import uk.co.disciplemedia.disciple.core.repository.conversation.model.Conversation
import uk.co.disciplemedia.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.disciplemedia.disciple.core.service.config.dto.UrlIconsDto
import uk.co.disciplemedia.disciple.core.service.friendrequests.dto.RequestResponseDto
import upload.UploadProgressListener
import either.Either
import java.io.File
import java.io.IOException

/**
 * The community's server, in memory. All state is guarded by [lock]; every Single is built with
 * Single.fromCallable, so it is computed at subscription from the state as it is then.
 *
 * The data format is described in stubs/server-data.json; ids are numeric strings.
 */
class InMemoryServer(data: JSONObject) :
    SendFriendRequestService,
    AccountRepository,
    FriendAccountRepository,
    ConversationsRepository,
    AppRepository,
    PostsRepository {

    private class User(
        val id: String,
        val name: String,
        val email: String,
        var avatar: String?,
        val commentsCount: Int,
        val canReceiveMessages: Boolean,
        val allowsMessaging: Boolean,
        val canBeReported: Boolean,
        val canIgnoreMessages: Boolean,
        val customValues: List<CustomValue>,
        val posts: List<String>,
        val badges: List<Badge>
    )

    /** A pending friend request. */
    private data class Request(val from: String, val to: String)

    /** Thrown inside a call when the server refuses it; becomes a Left (or a Completable error). */
    private class Refusal(message: String) : IllegalArgumentException(message)

    private val lock = Any()

    private val me: String
    private val users = LinkedHashMap<String, User>()
    private val fields = ArrayList<CustomUserField>()
    /** Each friendship as the set of its two ids. */
    private val friends = LinkedHashSet<Set<String>>()
    /** (follower, followed) */
    private val follows = LinkedHashSet<Pair<String, String>>()
    private val requests = LinkedHashSet<Request>()
    private val blocked = LinkedHashSet<String>()
    private val messagingEnabled: Boolean
    private val urlIcons: UrlIconsDto?
    /** (userId, reason) */
    private val reports = ArrayList<Pair<String, String>>()
    private val conversations = ArrayList<Conversation>()
    private var cachedAccount: Account? = null

    init {
        val userArray = data.getJSONArray("users")
        for (i in 0 until userArray.length()) {
            val user = parseUser(userArray.getJSONObject(i))
            users[user.id] = user
        }
        me = data.getString("me")

        val fieldArray = data.optJSONArray("fields") ?: JSONArray()
        for (i in 0 until fieldArray.length()) {
            fields.add(parseField(fieldArray.getJSONObject(i)))
        }
        idPairs(data.optJSONArray("friends")).forEach { (a, b) -> friends.add(setOf(a, b)) }
        follows.addAll(idPairs(data.optJSONArray("follows")))
        val requestArray = data.optJSONArray("requests") ?: JSONArray()
        for (i in 0 until requestArray.length()) {
            val request = requestArray.getJSONObject(i)
            requests.add(Request(request.getString("from"), request.getString("to")))
        }
        val blockedArray = data.optJSONArray("blocked") ?: JSONArray()
        for (i in 0 until blockedArray.length()) {
            blocked.add(blockedArray.getString(i))
        }
        messagingEnabled = data.optBoolean("messagingEnabled", false)
        urlIcons = data.optJSONObject("urlIcons")?.let { parseUrlIcons(it) }
    }

    // ---- loading --------------------------------------------------------------------------------

    private fun idPairs(array: JSONArray?): List<Pair<String, String>> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { i ->
            val pair = array.getJSONArray(i)
            pair.getString(0) to pair.getString(1)
        }
    }

    private fun parseUser(json: JSONObject): User {
        val values = json.optJSONArray("customValues") ?: JSONArray()
        val posts = json.optJSONArray("posts") ?: JSONArray()
        val badges = json.optJSONArray("badges") ?: JSONArray()
        return User(
            id = json.getString("id"),
            name = json.getString("name"),
            email = json.getString("email"),
            avatar = json.stringOrNull("avatar"),
            commentsCount = json.optInt("commentsCount", 0),
            canReceiveMessages = json.optBoolean("canReceiveMessages", false),
            allowsMessaging = json.optBoolean("allowsMessaging", false),
            canBeReported = json.optBoolean("canBeReported", false),
            canIgnoreMessages = json.optBoolean("canIgnoreMessages", false),
            customValues = (0 until values.length()).map { i ->
                val value = values.getJSONObject(i)
                CustomValue(
                    value.getString("key"),
                    value.getString("value"),
                    value.stringOrNull("urlType")?.let { UrlType.valueOf(it) }
                )
            },
            posts = (0 until posts.length()).map { i -> posts.getString(i) },
            badges = (0 until badges.length()).map { i ->
                val badge = badges.getJSONObject(i)
                Badge(
                    badge.stringOrNull("key"),
                    badge.stringOrNull("name"),
                    badge.stringOrNull("description"),
                    badge.stringOrNull("image")
                )
            }
        )
    }

    private fun parseField(json: JSONObject): CustomUserField = CustomUserField(
        key = json.getString("key"),
        customName = json.stringOrNull("customName"),
        defaultName = json.getString("defaultName"),
        isPublic = json.optBoolean("isPublic", true),
        valueType = ValueType.valueOf(json.getString("valueType")),
        isSearchable = json.optBoolean("isSearchable", false)
    )

    private fun parseUrlIcons(json: JSONObject): UrlIconsDto {
        fun icon(name: String): Pair<String, String>? {
            val pair = json.optJSONArray(name) ?: return null
            return pair.getString(0) to pair.getString(1)
        }
        return UrlIconsDto(
            instagram = icon("instagram"),
            facebook = icon("facebook"),
            twitter = icon("twitter"),
            spotify = icon("spotify"),
            reddit = icon("reddit"),
            soundcloud = icon("soundcloud"),
            linkedin = icon("linkedin")
        )
    }

    /** The string at [name], or null when it is missing or JSON null (optString would give "null"). */
    private fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

    // ---- answers computed from the state (call with the lock held) -----------------------------

    private fun <T : Any> answer(block: () -> T): Single<Either<BasicError, T>> = Single.fromCallable {
        synchronized(lock) {
            val result: Either<BasicError, T> = try {
                Either.Right(block())
            } catch (refusal: Refusal) {
                Either.Left(BasicError(null, refusal.message ?: "Refused"))
            }
            result
        }
    }

    private fun refuse(message: String): Nothing = throw Refusal(message)

    private fun user(id: String): User = users[id] ?: refuse("Unknown user $id")

    /** A user other than me, for the calls that act on another user. */
    private fun other(id: String): User {
        val user = user(id)
        if (id == me) refuse("User $id is you")
        return user
    }

    private fun areFriends(a: String, b: String): Boolean = setOf(a, b) in friends

    private fun isFollowing(follower: String, followed: String): Boolean = (follower to followed) in follows

    private fun relationshipToMe(id: String): Relationship = when {
        id == me -> Relationship.SELF
        areFriends(me, id) -> Relationship.FRIEND
        else -> Relationship.NONE
    }

    private fun pendingBetween(a: String, b: String): Request? =
        requests.firstOrNull { (it.from == a && it.to == b) || (it.from == b && it.to == a) }

    private fun dropRequestsBetween(a: String, b: String) {
        requests.removeAll { (it.from == a && it.to == b) || (it.from == b && it.to == a) }
    }

    private fun followingsCount(id: String): Int = follows.count { it.first == id }

    private fun followersCount(id: String): Int = follows.count { it.second == id }

    private fun friendOf(user: User): Friend {
        val request = pendingBetween(me, user.id)?.let {
            FriendRequest(
                "pending",
                FriendRequest.Member(it.from, relationshipToMe(it.from)),
                FriendRequest.Member(it.to, relationshipToMe(it.to))
            )
        }
        return Friend(
            id = user.id,
            displayName = user.name,
            email = user.email,
            avatar = user.avatar?.let { ImageFromApi(it) },
            followingsCount = followingsCount(user.id),
            followersCount = followersCount(user.id),
            postsCount = user.posts.size,
            commentsCount = user.commentsCount,
            customFields = ArrayList(user.customValues),
            canReceiveMessages = user.canReceiveMessages,
            allowsMessaging = user.allowsMessaging,
            canBeReported = user.canBeReported,
            canIgnoreMessages = user.canIgnoreMessages,
            isBlocked = user.id in blocked,
            relationship = relationshipToMe(user.id),
            friendRequest = request
        )
    }

    /** My account: the numbers and flags that friendOf gives, without the relationship. */
    private fun accountOf(user: User): Account = friendOf(user).run {
        Account(id, displayName, email, avatar, followingsCount, followersCount, postsCount, commentsCount, customFields,
            canReceiveMessages, allowsMessaging, canBeReported, canIgnoreMessages, isBlocked)
    }

    /** The reports made so far, as (userId, reason), oldest first. */
    fun reports(): List<Pair<String, String>> = synchronized(lock) { ArrayList(reports) }

    // ---- AccountRepository ----------------------------------------------------------------------

    override fun currentAccount(): Account? = synchronized(lock) { cachedAccount }

    override fun fetchCurrentUser(): Single<Either<BasicError, Account>> = answer {
        val account = accountOf(user(me))
        cachedAccount = account
        account
    }

    override fun fetchCustomFields(): Single<Either<BasicError, ArrayList<CustomUserField>>> = answer {
        ArrayList(fields)
    }

    override fun getBadges(userId: String): Single<Either<BasicError, BadgesResponse>> = answer {
        BadgesResponse(ArrayList(user(userId).badges))
    }

    override fun uploadMedia(
        file: UploadMediaFile,
        listener: UploadProgressListener
    ): Single<Either<BasicError, ImageFromApi>> = Single.fromCallable {
        // The bytes and the listener are dealt with outside the lock; only the avatar change needs it.
        val result: Either<BasicError, ImageFromApi> = try {
            val bytes = file.content.bytes()
            listener.onProgress(50)
            val stored = File.createTempFile("avatar-", ".png")
            stored.deleteOnExit()
            stored.writeBytes(bytes)
            val url = "file://" + stored.absolutePath
            synchronized(lock) { user(me).avatar = url }
            listener.onProgress(100)
            Either.Right(ImageFromApi(url))
        } catch (e: IOException) {
            Either.Left(BasicError(e, "Upload failed: ${e.message}"))
        }
        result
    }

    // ---- FriendAccountRepository ----------------------------------------------------------------

    override fun getFriendAccount(userId: String): Single<Either<BasicError, Friend>> = answer {
        friendOf(user(userId))
    }

    // ---- AppRepository --------------------------------------------------------------------------

    override fun isMessagingEnabled(): Boolean = messagingEnabled

    override fun urlIcons(): UrlIconsDto? = urlIcons

    // ---- ConversationsRepository ----------------------------------------------------------------

    override fun findOrCreate(userIds: List<Long>): Single<Either<BasicError, Conversation>> = answer {
        userIds.forEach { user(it.toString()) }
        val members = (listOf(me.toLong()) + userIds).distinct()
        val memberSet = members.toSet()
        conversations.firstOrNull { it.memberIds.toSet() == memberSet }
            ?: Conversation("c${conversations.size + 1}", members).also { conversations.add(it) }
    }

    // ---- PostsRepository ------------------------------------------------------------------------

    override fun getPosts(userId: String, count: Int): Single<Either<BasicError, List<String>>> = answer {
        user(userId).posts.take(count.coerceAtLeast(0))
    }

    // ---- SendFriendRequestService ---------------------------------------------------------------

    /** Send: a pending request from me to them. */
    override fun sendFriendRequest(userId: String): Single<Either<BasicError, RequestResponseDto>> = answer {
        val user = other(userId)
        if (areFriends(me, userId)) refuse("You and user $userId are already friends")
        if (userId in blocked) refuse("User $userId is blocked")
        if (pendingBetween(me, userId) != null) refuse("A friend request between you and user $userId is already pending")
        requests.add(Request(me, userId))
        RequestResponseDto(friendOf(user))
    }

    /** Accept: their pending request to me becomes a friendship. */
    override fun acceptFriendRequest(userId: Long): Single<Either<BasicError, String>> = answer {
        val id = other(userId.toString()).id
        if (Request(id, me) !in requests) refuse("User $id has no pending friend request to you")
        dropRequestsBetween(me, id)
        friends.add(setOf(me, id))
        id
    }

    /** Decline: my pending request to them is withdrawn. */
    override fun cancelFriendRequest(userId: Long): Single<Either<BasicError, String>> = answer {
        val id = other(userId.toString()).id
        if (!requests.remove(Request(me, id))) refuse("You have no pending friend request to user $id")
        id
    }

    /** Remove friend: the friendship ends. */
    override fun unfriendUser(userId: String): Single<Either<BasicError, String>> = answer {
        other(userId)
        if (!friends.remove(setOf(me, userId))) refuse("You and user $userId aren't friends")
        userId
    }

    /** Ignore: their pending request to me is dropped. */
    override fun ignoreFriendRequest(userId: Long): Single<Either<BasicError, String>> = answer {
        val id = other(userId.toString()).id
        if (!requests.remove(Request(id, me))) refuse("User $id has no pending friend request to you")
        id
    }

    /** Follow: I follow them and we become friends (a pending request between us is then moot). */
    override fun followUser(userId: String): Single<Either<BasicError, String>> = answer {
        other(userId)
        if (isFollowing(me, userId)) refuse("You already follow user $userId")
        follows.add(me to userId)
        friends.add(setOf(me, userId))
        dropRequestsBetween(me, userId)
        userId
    }

    /** Unfollow: undoes a follow, or the friendship that shows as one. */
    override fun unfollowUser(userId: String): Single<Either<BasicError, String>> = answer {
        other(userId)
        val wasFollowing = follows.remove(me to userId)
        if (!friends.remove(setOf(me, userId)) && !wasFollowing) refuse("You don't follow user $userId")
        userId
    }

    /** Block: they are blocked and any pending request between us is dropped. */
    override fun blockUser(userId: String): Single<Either<BasicError, String>> = answer {
        other(userId)
        blocked.add(userId)
        dropRequestsBetween(me, userId)
        userId
    }

    override fun reportUser(request: ReportUserRequest): Completable = Completable.fromAction {
        synchronized(lock) {
            other(request.userId)
            reports.add(request.userId to request.reason)
        }
    }

    companion object {
        /**
         * The server with the state in the file named by the system property "profile.data"
         * (default stubs/server-data.json, relative to the working directory).
         */
        fun load(): InMemoryServer {
            val path = System.getProperty("profile.data", "stubs/server-data.json")
            return InMemoryServer(JSONObject(File(path).readText()))
        }
    }
}
