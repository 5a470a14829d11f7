/*
 * The action bar title as LiveData set through updateTitle, plus four memberless card sub view
 * models.
 */
package feed

import androidx.lifecycle.MutableLiveData

class ActionBarSubViewModel {
    val title = MutableLiveData<String>()

    fun updateTitle(title: String) {
        this.title.value = title
    }
}

class MembersCardSubViewModel

class DigestEmailCardSubViewModel

class GroupsCardSubViewModel

class InviteCardSubViewModel
