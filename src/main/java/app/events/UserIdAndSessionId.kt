/*
 * Pairs a user id with the session id currently active for it.
 */
package app.events

internal data class UserIdAndSessionId(val userId: String, val sessionId: String)
