package app.friend.profile

import feed.ActionBarSubViewModel
import items.ProfileItem
import uk.co.disciplemedia.disciple.core.kernel.model.entity.Account
import uk.co.disciplemedia.disciple.core.kernel.model.entity.CustomUserField

/**
 * With both the account and the fields: titles the action bar with the account's name and builds
 * the custom fields item; else null.
 */
class ActionBarCombiner(
        private val actionbarSubVM: ActionBarSubViewModel,
        private val vm: UserProfileViewModel
) : (Account?, ArrayList<CustomUserField>?) -> ProfileItem? {

    /**
     * Both inputs must be present. Until then nothing is titled or built.
     */
    override fun invoke(account: Account?, fields: ArrayList<CustomUserField>?): ProfileItem? {
        if (account == null || fields == null) {
            return null
        }
        // Every non-null pair retitles the bar as a side effect of building the item.
        actionbarSubVM.updateTitle(account.name)
        return vm.buildCustomFieldsItem(account.customValues, fields)
    }
}
