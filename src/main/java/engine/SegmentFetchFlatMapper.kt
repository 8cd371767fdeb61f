/*
 * Extends a sync result triple with the current segment information. For each triple, it reads the
 * first value from the query event store's segment-id stream, reached through the flat mapper's
 * coordinator chain, and SegmentFetchMapper appends that value as the fourth field of a Quadruple.
 * The API result, events and ids pass through unchanged.
 */
package engine

import com.welredor.android.engine.model.QueryState
import welredor.core.EventEntity
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import kotlin.Triple
import tuple.ApiResult
import tuple.Quadruple

internal class SegmentFetchFlatMapper(private val flatMapper: SyncEngineFlatMapper) :
    Function<Triple<ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>>,
        SingleSource<out Quadruple<ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>,
                List<EventEntity>, List<Long>, Pair<String, Set<String>>>>> {

    override fun apply(it: Triple<ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>>): SingleSource<out Quadruple<ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Pair<String, Set<String>>>> {
        val (result, events, ids) = it
        // firstOrError keeps only the first emission and yields a Single; if the stream completes
        // without emitting, the Single fails with NoSuchElementException.
        return flatMapper.segmentSync.stateSync.coordinator.queryEventStore.observeSegmentIds().firstOrError()
            .map(SegmentFetchMapper(result, events, ids))
    }
}
