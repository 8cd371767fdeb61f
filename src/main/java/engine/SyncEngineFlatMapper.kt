/*
 * Gathers everything one user and session needs for a sync and applies it to the engine. Six
 * single-value sources are zipped: the script, the user's events and query states with their
 * segments, third-party data, lookalike data, connectivity and configuration. The combined tuple
 * moves to the engine's scheduler, where the consumer applies it before passing it downstream.
 */
package engine

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import database.EventEntity
import functional.Alternative
import functional.Decuple
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import logging.logErrors
import logging.logSuccess
import app.events.UserIdAndSessionId

internal class SyncEngineFlatMapper(val outer: EngineSyncTransformer, val engine: ExtendedEngineApi) :
    Function<UserIdAndSessionId, SingleSource<Decuple<String, UserIdAndSessionId, Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>>> {

    override fun apply(userIdAndSessionId: UserIdAndSessionId): SingleSource<Decuple<String, UserIdAndSessionId, Alternative<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>, Boolean, Int>> =
        with(outer.outer.outer) {
            // Each source contributes only its first value. If any source fails or completes
            // empty, the whole zip fails and no sync is applied. Loaded query states are passed to
            // a consumer as soon as they load, before segments are fetched.
            Single.zip(scriptProvider.script.firstOrError()
                    .logErrors(logger, "fetching script")
                    .logSuccess(logger, ScriptFetchedLog),
                getEventsAndQueryStates(userIdAndSessionId.userId)
                    .doOnSuccess(QueryStatesLoadedConsumer(this@SyncEngineFlatMapper, userIdAndSessionId))
                    .flatMap(SegmentFetchFlatMapper(this@SyncEngineFlatMapper)),
                thirdPartyDataProcessor.observeServable().firstOrError(),
                lookalikeProvider.lookalikeData().firstOrError(),
                networkConnectivityProvider.observe().firstOrError().map(IsConnectedFilterC),
                configProvider.configuration().firstOrError().map(SdkConfigMapper),
                ResultCombiner6(userIdAndSessionId))
                .observeOn(this@SyncEngineFlatMapper.engine.engineScheduler())
                .doOnSuccess(SyncStateConsumer(this@SyncEngineFlatMapper))
        }

}
