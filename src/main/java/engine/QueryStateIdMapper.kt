/*
 * Keeps a pair's string and replaces its state map with the query ids extracted from that map.
 */
package engine

import com.welredor.android.engine.model.QueryState
import queries.QueryIdExtractor

internal object QueryStateIdMapper : Function1<Pair<String, Map<String, QueryState.StateSyncQueryState>>, Pair<String, List<Int>>> {

    override fun invoke(p1: Pair<String, Map<String, QueryState.StateSyncQueryState>>) = with(p1) {
        first to QueryIdExtractor.queryIds(second)
    }

}
