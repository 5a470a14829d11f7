package items

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * The list with the item inserted at position (clamped to the list) whenever the item is
 * non-null. With requireList nothing is sent before the list has a value; without it a missing
 * list counts as empty.
 */
fun LiveData<List<ProfileItem?>>.merge(item: LiveData<out ProfileItem?>, position: Int, requireList: Boolean = true): LiveData<List<ProfileItem?>> {
    val result = MediatorLiveData<List<ProfileItem?>>()
    val update = {
        val list = value
        if (list != null || !requireList) {
            val merged = ArrayList(list ?: emptyList())
            // The position is clamped, so 5 on a 3-item list inserts at 3, the end. A null item
            // leaves the list as it is.
            item.value?.let { merged.add(position.coerceIn(0, merged.size), it) }
            result.value = merged
        }
    }
    // A change in either source merges again, so the item keeps its place across list updates.
    result.addSource(this) { update() }
    result.addSource(item) { update() }
    return result
}
