package uk.co.disciplemedia.disciple.core.kernel.model.entity

import uk.co.disciplemedia.disciple.core.kernel.model.value.UrlType
import uk.co.disciplemedia.disciple.core.kernel.model.value.ValueType

/**
 * A user's value for the custom field with the same key.
 */
data class CustomValue(
        val key: String,
        val value: String,
        val urlType: UrlType?
) {
    /**
     * The value as shown for its type: a URL without its scheme and "www.", any other value as it is.
     */
    fun prettyValue(valueType: ValueType): String = when (valueType) {
        ValueType.URL -> value.substringAfter("://").removePrefix("www.").trimEnd('/')
        ValueType.TEXT -> value
    }
}
