/*
 * Applies one sync result to the engine. It removes the script's query, adds the stored events,
 * then branches on the migration result. State-sync results are saved directly with the user's
 * variant and segments. Event-sync results go through three timed migration steps, and the fetched
 * states and variant are then sent to the legacy stores, the query-state subject and the engine.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import database.EventEntity
import database.EventEntityMapper
import functional.Alternative
import app.metrics.Metric
import app.events.UserIdAndSessionId

internal class SyncEngineAction(val outer: SyncStateConsumer,
                                val script: String,
                                val events: List<EventEntity>,
                                val result: Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>,
                                val queryStateId: UserIdAndSessionId,
                                val thirdPartyData: Map<String, List<String>>,
                                val segments: Pair<String, Set<String>>,
                                val lookalikeData: LookalikeData,
                                val eventIds: List<Long>) : Function0<Unit> {

    override fun invoke() {
        outer.outer.engine.removeQuery(script)
        // Stored event entities are converted to engine events before any query states are saved.
        outer.outer.engine.addEvents(events.map { EventEntityMapper.toEvent(it) })

        when (result) {
            is Alternative.Right ->
                with(outer.outer) {
                    engine.saveStateQueries(result.value)
                    // On this side the variant is looked up per user; the event-sync side takes it
                    // from the engine's session state.
                    engine.setVariant(outer.outer.outer.variantFor(queryStateId.userId), false)
                    engine.updateSegments(queryStateId.userId, queryStateId.sessionId, thirdPartyData, segments.second, lookalikeData)
                }
            // Event-sync states are migrated through the engine, each step timed separately
            is Alternative.Left ->
                with(outer.outer.outer.outer.outer) {
                    metricTracker.track(EventStatesUpdate(result.value, this@SyncEngineAction), DirectMigrationTimeRef(Metric))
                    metricTracker.track(LookalikeUpdate(this@SyncEngineAction), ViaCacheMigrationTimeRef(Metric))

                    // The session state is read only after the event states and lookalike data
                    // were written; the pair holds the states first and the variant second.
                    val (state, variant) = metricTracker.track(QueryStatesFetch(this@SyncEngineAction), MergeStatesMigrationTimeRef(Metric))

                    legacyStateSynchroniser.setVariant(queryStateId.userId, variant)
                    legacyQueryStateRepository.save(queryStateId.userId to variant)
                    queryStatesSubject.onNext(queryStateId.userId to state)
                    segmentEventProcessor.process(eventIds)
                    // The external state repository is set to null after the segment events are
                    // processed.
                    externalStateRepository.save(null)
                    // The engine is updated last with the fetched states and variant, by the same
                    // three calls as the state-sync side.
                    this@SyncEngineAction.outer.outer.engine.saveStateQueries(state)
                    this@SyncEngineAction.outer.outer.engine.setVariant(variant, false)
                    this@SyncEngineAction.outer.outer.engine.updateSegments(queryStateId.userId, queryStateId.sessionId, thirdPartyData, segments.second, lookalikeData)

                }
        }
    }

}
