package util

import androidx.lifecycle.LiveData

/**
 * True while the LiveData has no value yet.
 */
fun LiveData<*>.needsRefresh(): Boolean = !LiveDataUtils.hasValue(this)
