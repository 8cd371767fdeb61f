/*
 * Extends the user id provider so the id can also be replaced.
 */
package app.identity

interface UserIdUpdater : UserIdProvider {
    fun updateUserId(id: String)
}
