/*
 * Runs the sync action for one combined result under a timing metric, then restarts metric
 * tracking and begins observing engine states.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import database.EventEntity
import functional.Alternative
import functional.Decuple
import io.reactivex.functions.Consumer
import app.metrics.Metric
import app.events.UserIdAndSessionId

internal class SyncStateConsumer(val outer: SyncEngineFlatMapper) :
    Consumer<Decuple<String, UserIdAndSessionId, Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>> {

    override fun accept(p1: Decuple<String, UserIdAndSessionId, Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>) {
        // The tenth value, an integer, is not destructured and goes unused here.
        val (script, userIdAndSessionId, migration, events, eventIds, thirdPartyData, lookalikeData, segments, isOnline) = p1
        with(outer.outer.outer.outer) {
            metricTracker.track(SyncEngineAction(this@SyncStateConsumer, script, events, migration, userIdAndSessionId, thirdPartyData, segments, lookalikeData, eventIds), TimeMetricMapper)
            // Tracking is reset only after the sync has been timed, and the listener for total
            // initialisation is then set with the connectivity flag.
            metricTracker.reset()
            metricTracker.setListener(Metric.initialisationTotal(isOnline))

            // Engine states are observed only after the sync has been applied.
            observeEngineStates()
        }
    }

}
