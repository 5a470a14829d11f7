/*
 * Checks that LiveDataUtils.combine runs its combiner as soon as either source has a value,
 * passing null for the source still unset. It runs again with both values once the other source
 * arrives.
 */
package util

import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveDataUtilsTest {

    @Test
    fun combineGivesBothCurrentValuesNullWhereUnset() {
        val name = MutableLiveData<String>()
        val count = MutableLiveData<Int>()
        val combined = LiveDataUtils.combine(name, count) { a, b -> "$a/$b" }
        combined.observeForever { }

        name.value = "Sam"
        // count has no value yet, so b is null and the string template prints it as "null".
        assertEquals("Sam/null", combined.value)
        count.value = 2
        assertEquals("Sam/2", combined.value)
    }
}
