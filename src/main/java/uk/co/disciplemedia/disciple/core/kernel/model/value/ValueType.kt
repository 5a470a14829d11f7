/*
 * Tells whether a custom field's value is plain text or a URL.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

enum class ValueType { TEXT, URL }
