package util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

object LiveDataUtils {
    /**
     * Sends combiner's result whenever either source changes; the combiner gets both current
     * values, null where a source has none yet.
     */
    fun <A, B, R> combine(a: LiveData<A>, b: LiveData<B>, combiner: (A?, B?) -> R?): LiveData<R> {
        val result = MediatorLiveData<R>()
        result.addSource(a) { result.value = combiner(it, b.value) }
        result.addSource(b) { result.value = combiner(a.value, it) }
        return result
    }

    fun hasValue(liveData: LiveData<*>): Boolean = liveData.value != null
}
