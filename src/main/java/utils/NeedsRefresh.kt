package utils

import androidx.lifecycle.LiveData
import util.LiveDataUtils

/**
 * True while the LiveData has no value yet.
 */
fun LiveData<*>.needsRefresh(): Boolean = !LiveDataUtils.hasValue(this)
