/*
 * Holds a sync result, its event entities and its ids, then bundles them with each segment pair it
 * receives into a Quadruple. The held values always occupy the first three slots unchanged, and
 * the incoming pair is the fourth.
 */
package engine

import com.welredor.android.engine.model.QueryState
import welredor.core.EventEntity
import io.reactivex.functions.Function
import tuple.ApiResult
import tuple.Quadruple

internal class SegmentFetchMapper(
    private val result: ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>,
    private val events: List<EventEntity>,
    private val ids: List<Long>
) : Function<Pair<String, Set<String>>, Quadruple<ApiResult<Map<String, QueryState.EventSyncQueryState>,
        Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Pair<String, Set<String>>>> {

    override fun apply(
        it: Pair<String, Set<String>>
    ) = Quadruple(result, events, ids, it)
}
