package uk.co.disciplemedia.disciple.core.kernel.model.entity

import uk.co.disciplemedia.disciple.core.kernel.model.value.ValueType

/**
 * A profile field that the community defines; a custom name replaces the default one.
 */
data class CustomUserField(
        val key: String,
        val customName: String?,
        val defaultName: String,
        val isPublic: Boolean,
        val valueType: ValueType,
        val isSearchable: Boolean
)
