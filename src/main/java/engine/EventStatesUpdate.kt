/*
 * Saves event-sync query states into the engine, converting each value to its engine form and
 * keeping the keys.
 */
package engine

import com.welredor.android.engine.model.QueryState
import queries.QueryIdExtractor

internal class EventStatesUpdate(private val states: Map<String, QueryState.EventSyncQueryState>, private val outer: SyncEngineAction) :
    Function0<Unit> {

    override fun invoke() = outer.outer.outer.engine.saveEventQueries(states.mapValues { (_, item) -> QueryIdExtractor.asEngineState(item) })

}
