/*
 * Pairs an error message with the Throwable behind it, when there is one.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

data class BasicError(val exception: Throwable?, val message: String)
