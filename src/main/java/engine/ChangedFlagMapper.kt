/*
 * Turns a (previous, current) user pair into the current user plus a flag that is true only when
 * the two user ids differ.
 */
package engine

import app.events.UserIdAndSessionId
import io.reactivex.functions.Function

internal object ChangedFlagMapper : Function<Pair<UserIdAndSessionId, UserIdAndSessionId>, Pair<UserIdAndSessionId, Boolean>> {
    override fun apply(it: Pair<UserIdAndSessionId, UserIdAndSessionId>): Pair<UserIdAndSessionId, Boolean> {
        val (previousUser, currentUser) = it
        return currentUser to (currentUser.userId != previousUser.userId)
    }
}
