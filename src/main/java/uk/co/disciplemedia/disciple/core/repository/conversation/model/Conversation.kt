/*
 * A conversation's id together with the numeric ids of its members.
 */
package uk.co.disciplemedia.disciple.core.repository.conversation.model

data class Conversation(val id: String, val memberIds: List<Long>)
