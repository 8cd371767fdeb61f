/*
 * Accepts a stored (key, state map) pair only when its key equals the action user's id, so states
 * stored under another key are rejected.
 */
package engine

import com.welredor.android.engine.model.QueryState

internal class StateQueryMatcher(private val action: SyncSegmentsAction) :
    (Pair<String, Map<String, QueryState.StateSyncQueryState>>) -> Boolean {
    override fun invoke(it: Pair<String, Map<String, QueryState.StateSyncQueryState>>) = action.user.userId == it.first
}
