/*
 * Persists one sync result for a single user through the coordinator's query event store. It first
 * takes the query-state maps out of the API result and saves them as states, then saves the
 * triple's event entities, both keyed by the user id.
 */
package engine

import app.events.UserIdAndSessionId
import com.welredor.android.engine.model.QueryState
import welredor.core.EventEntity
import io.reactivex.functions.Consumer
import kotlin.Triple
import tuple.ApiResult
import tuple.toStates

internal class SegmentPersistConsumer(
    private val flatMapper: SyncEngineFlatMapper,
    private val user: UserIdAndSessionId
) : Consumer<Triple<ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>>> {

    override fun accept(result: Triple<ApiResult<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>>) {
        val coordinator = flatMapper.segmentSync.stateSync.coordinator
        val userId = user.userId
        // Both the Right and the Failure branch yield their carried value, so query states are
        // saved whichever variant arrives.
        val queryStates = when (val apiResult = result.first) {
            is ApiResult.Right -> apiResult.value
            is ApiResult.Failure -> apiResult.value
        }
        coordinator.queryEventStore.saveQueryStates(
            userId,
            queryStates.toStates()
        )
        // Events are stored after the query states and are passed as a lazy sequence over the
        // entity list.
        coordinator.queryEventStore.saveEvents(user.userId, result.second.asSequence())
    }
}
