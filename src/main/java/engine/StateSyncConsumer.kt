/*
 * Consumes the Tuple6 built by ResultCombiner4 and runs a segment sync for that user under the
 * coordinator's metric tracker, passing the online flag to a total metric afterwards.
 */
package engine

import app.metrics.Metric
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import app.events.UserIdAndSessionId
import io.reactivex.functions.Consumer
import tuple.Tuple6

internal class StateSyncConsumer(
    val coordinator: EngineCoordinator,
    val engine: ExternalStateEngine
) : Consumer<Tuple6<String, UserIdAndSessionId, List<Event>, Map<String, List<String>>, LookalikeData, Boolean>> {

    override fun accept(result: Tuple6<String, UserIdAndSessionId, List<Event>, Map<String, List<String>>, LookalikeData, Boolean>) {
        val (script, user, events, thirdPartyData, lookalikeData, isOnline) = result
        val tracker = coordinator.metricTracker
        // SyncSegmentsAction reads the engine and the coordinator back through this consumer,
        // which is why both are public properties.
        tracker.runWithRetry(
            SyncSegmentsAction(
                this,
                script,
                events,
                user,
                thirdPartyData,
                lookalikeData
            ), LongToSessionMapperB
        )
        // After the sync is submitted, the listener is set to the initialisation total metric for
        // the online flag, and then the tracker is reset.
        tracker.setListener(Metric.FACTORY.initialisationTotal(isOnline))
        coordinator.metricTracker.reset()
    }
}
