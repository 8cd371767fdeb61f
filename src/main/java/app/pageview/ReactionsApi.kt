/*
 * Exposes the current reactions as integer lists keyed by string, plus the user id, a logger, and
 * a wrapper around calls that returns the block's result.
 */
package app.pageview

import androidx.annotation.RestrictTo
import app.logging.LogSink
import app.metrics.BridgeAction

interface ReactionsApi {
    val currentReactions: Map<String, List<Int>>

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    fun currentUserId(): String

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun logger(): LogSink

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun <T> trackApiCall(action: BridgeAction, block: () -> T): T
}
