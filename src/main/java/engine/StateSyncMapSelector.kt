/*
 * Extracts the state-sync query map from a (user id, map) pair once StateQueryMatcher has accepted
 * it.
 */
package engine

import com.welredor.android.engine.model.QueryState

internal object StateSyncMapSelector : (Pair<String, Map<String, QueryState.StateSyncQueryState>>) -> Map<String, QueryState.StateSyncQueryState> {
    override fun invoke(it: Pair<String, Map<String, QueryState.StateSyncQueryState>>) = it.second
}
