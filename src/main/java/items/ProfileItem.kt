/*
 * Wraps each profile list entry with the view model its view binds to, and feeds account data into
 * that view model for the header and fields items. A header can be filled from the signed-in
 * Account or from a Friend. The adapter picks view and binding by subclass, and the sealed
 * hierarchy keeps its when blocks exhaustive.
 */
package items

import android.graphics.Bitmap
import app.account.AccountViewModel
import app.account.BadgesSectionViewModel
import app.account.CustomFieldsViewModel
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Account
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomValue
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Friend
import uk.co.disciplemedia.disciple.core.kernel.model.value.Relationship
import uk.co.disciplemedia.disciple.core.service.config.dto.UrlIconsDto

/**
 * One entry of a profile's list: the header, the custom fields, the badges or a post.
 */
sealed class ProfileItem {

    class AccountItem(val vm: AccountViewModel) : ProfileItem() {
        /**
         * The signed-in user's own header.
         */
        fun bind(account: Account, messagingEnabled: Boolean) {
            // For one's own account the relationship is SELF, no friend request is passed, and the
            // argument before the relationship is false. Messaging counts as enabled only when
            // both the flag and the account allow it, so true and false give false.
            vm.updateAccount(account.id, account.email, account.name, account.avatar, account.canReceiveMessages,
                    messagingEnabled && account.allowsMessaging, account.canBeReported, account.canIgnoreMessages,
                    account.followingsCount, account.followersCount, account.customValues, account.postsCount,
                    account.commentsCount, account.isBlocked, false, Relationship.SELF, null)
        }

        /**
         * Here that argument is true unless the relationship is SELF, compared by identity, and
         * the friend's request is passed along.
         */
        fun bind(friend: Friend, messagingEnabled: Boolean) {
            vm.updateAccount(friend.id, friend.email, friend.displayName, friend.avatar, friend.canReceiveMessages,
                    messagingEnabled && friend.allowsMessaging, friend.canBeReported, friend.canIgnoreMessages,
                    friend.followingsCount, friend.followersCount, friend.customFields, friend.postsCount,
                    friend.commentsCount, friend.isBlocked, friend.relationship !== Relationship.SELF,
                    friend.relationship, friend.friendRequest)
        }

        fun setAvatar(bitmap: Bitmap) {
            vm.updateAvatar(bitmap)
        }
    }

    class CustomFieldsItem(val vm: CustomFieldsViewModel) : ProfileItem() {
        fun build(fields: ArrayList<CustomUserField>, values: ArrayList<CustomValue>, urlIcons: UrlIconsDto?) {
            vm.buildItems(fields, values, urlIcons)
        }
    }

    class BadgesItem(val vm: BadgesSectionViewModel) : ProfileItem()

    class PostItem(val text: String) : ProfileItem()
}
