/*
 * How another member relates to the viewer: a friend, the viewer themselves, or neither.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.value

enum class Relationship { FRIEND, SELF, NONE }
