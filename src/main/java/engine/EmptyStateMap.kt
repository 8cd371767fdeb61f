/*
 * Supplies an empty map of state-sync query states on every call.
 */
package engine

import com.welredor.android.engine.model.QueryState

object EmptyStateMap : () -> Map<String, QueryState.StateSyncQueryState> {
    override fun invoke() = emptyMap<String, QueryState.StateSyncQueryState>()
}
