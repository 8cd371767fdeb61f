/*
 * Rebuilds one user's engine state in a fixed order: it removes the script query, adds the events,
 * loads the user's stored state queries, applies external state and finally pushes the segments
 * together with third-party and lookalike data. Every input is captured at construction, and the
 * engine and coordinator come from the owning consumer.
 */
package engine

import app.events.UserIdAndSessionId
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import tuple.getOrElse
import tuple.toOption

internal class SyncSegmentsAction(
    val consumer: StateSyncConsumer,
    private val script: String,
    private val events: List<Event>,
    val user: UserIdAndSessionId,
    private val thirdPartyData: Map<String, List<String>>,
    private val lookalikeData: LookalikeData
) : () -> Unit {
    override operator fun invoke() {
        val engine = consumer.engine
        engine.removeQuery(script)
        engine.addEvents(events)

        // Stored states whose key is another user's id are replaced by an empty map, so one user's
        // queries never reach another's engine.
        val queryStates = consumer.coordinator.queryStateRepository.get().toOption()
            .filter(StateQueryMatcher(this))
            .map(StateSyncMapSelector)
            .getOrElse(EmptyStateSyncMap)

        engine.saveStateQueries(queryStates)

        val externalState = consumer.coordinator.getExternalStateFor(user.userId)
        engine.updateExternalState(externalState, false)

        // blockingFirst blocks the calling thread until the segment-id stream emits, and a pair
        // keyed to a different user yields an empty set.
        val segmentIds =
            consumer.coordinator.queryEventStore.observeSegmentIds().blockingFirst().toOption()
                .filter(SegmentQueryMatcher(this))
                .map(SegmentSetSelector)
                .getOrElse(EmptySegmentSet)

        engine.updateSegments(user.userId, user.sessionId, thirdPartyData, segmentIds, lookalikeData)
    }
}
