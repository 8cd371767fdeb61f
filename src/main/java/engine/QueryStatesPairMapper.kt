/*
 * Keeps the pair's string and casts its possibly null state map to QueryStates. The warning is
 * suppressed because a generic cast cannot be checked at runtime.
 */
package engine

import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.QueryStates
import io.reactivex.functions.Function

internal object QueryStatesPairMapper : Function<Pair<String, Map<String, QueryState.StateSyncQueryState>?>, Pair<String, QueryStates>> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(p1: Pair<String, Map<String, QueryState.StateSyncQueryState>?>): Pair<String, QueryStates> = p1.first to p1.second as QueryStates

}
