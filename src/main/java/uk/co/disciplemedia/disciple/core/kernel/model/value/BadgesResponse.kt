/*
 * Wraps a list of Badge values as one response object.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

data class BadgesResponse(val badges: List<Badge>)
