/*
 * Holds the user id and reason sent when reporting a user.
 */
package app.friendrequests

data class ReportUserRequest(
    val userId: String,
    val reason: String
)
