/*
 * Keeps named query states in sync with a remote API. The source's (name, states) emissions are
 * paired with the latest configuration and the last persisted sent state, then debounced. The
 * engine computes a diff, which goes to the API unless it is empty. A response's state is
 * formatted and stored in the external repository, and the persisted state is updated.
 * lastSentStateRepository is read when each emission is built and written after each sync, so the
 * next diff is always taken against the states last recorded.
 */
package app.legacy

import tuple.None
import tuple.Option
import tuple.Some
import arrow.core.Tuple4
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import app.metrics.ApiCallTracker
import app.metrics.Metric
import com.welredor.android.state.PersistedState
import com.welredor.android.state.api.QueryStateApi
import com.welredor.android.state.api.model.StateBody
import com.welredor.android.state.api.model.StateResponse
import sdk.config.ConfigProvider
import engine.DeviceIdProvider
import engine.ExternalStateEngine
import engine.SchedulerProvider
import engine.StateSyncSource
import app.httperrors.Setting
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import app.network.NetworkErrorLogger

internal class QueryStateSynchronizer(
    private val lastSentStateRepository: Setting<PersistedState>,
    private val externalStateRepository: Setting<Pair<String, String>>,
    private val deviceIdProvider: DeviceIdProvider,
    private val configProvider: ConfigProvider,
    private val api: QueryStateApi,
    private val networkErrorHandler: NetworkErrorLogger,
    private val metricTracker: ApiCallTracker,
    private val currentTimeFunction: () -> Long
) : LegacyStateSyncFactory {
    override fun createSync(stateSyncEngine: ExternalStateEngine, queryStateProvider: StateSyncSource, engineScheduler: SchedulerProvider): Completable {
        // Local to this call but captured by every emission's lambdas, so it carries the last sync
        // time across emissions of one subscription.
        var lastEventSyncedAt: Long = 0L

        // Inner completables run concurrently because flatMapCompletable does not wait. Any error
        // ends the whole sync, which then completes through onErrorComplete instead of signalling
        // an error.
        return observeQueryState(queryStateProvider)
                .flatMapCompletable { (queryStates, sentState, config, seenNameChanged) ->
                    Single
                            .fromCallable {
                                // The diff is computed against the stored states. If the stored
                                // name differs from the current one, it is computed against an
                                // empty map.
                                metricTracker.runWithRetry(
                                        { stateSyncEngine.computeStateDiff(queryStates, sentState.states) },
                                        Metric.FACTORY::calculateDelta
                                )
                            }
                            .subscribeOn(engineScheduler.scheduler)
                            .flatMap { delta ->
                                val temp = currentTimeFunction()
                                // Keep the previous sync time while still inside the throttle window
                                val timeToSendDelta = lastEventSyncedAt + (config.throttleSeconds * 1000L) > temp
                                // Example: throttleSeconds 10, last sync at 5000 ms, now 12000 ms.
                                // Since 5000+10000 > 12000, the value stays 5000; at 16000 ms it
                                // becomes 16000.
                                val timeToSend = if (timeToSendDelta) lastEventSyncedAt else temp

                                synchroniseState(delta, sentState, seenNameChanged).map { it to timeToSend }
                            }
                            .flatMapCompletable { (eventSynced, timeToSend) ->
                                lastEventSyncedAt = timeToSend
                                // None means no response was received, either because no call was
                                // made or because the API returned none. The current states are
                                // still saved, so later diffs start from them.
                                when (eventSynced) {
                                    is None -> savePersistedState(sentState, queryStates)
                                    is Some -> sendDelta(stateSyncEngine, engineScheduler, sentState.name, queryStates, eventSynced.t)
                                }
                            }
                }
                .compose(networkErrorHandler.logErrorCompletable(true) { "Error synchronising state" })
                .onErrorComplete()
    }

    private fun observeQueryState(queryStateProvider: StateSyncSource): Observable<Tuple4<Map<String, QueryState.StateSyncQueryState>, PersistedState, SdkConfiguration, Boolean>> {
        var lastStateName: String? = null

        // withLatestFrom drops any state emitted before the configuration has emitted at least
        // once.
        return queryStateProvider
                .observeStates()
                .withLatestFrom(
                        configProvider.observeConfiguration(),
                        BiFunction { a: Pair<String, Map<String, QueryState.StateSyncQueryState>>, b: SdkConfiguration -> a to b }
                )
                .map { (queryState, config) ->
                    val (stateName, states) = queryState
                    val sentState = lastSentStateRepository
                            .get()
                            .toOption()
                            .filter { it.name == stateName }
                    // Shared across all emissions, so true only on the first emission and whenever
                    // the name changes. When true, the debounce wait is zero seconds instead of
                    // debounceSeconds.
                    val newSeenStateName = stateName != lastStateName
                    lastStateName = stateName

                    Tuple4(states, sentState.getOrElse { PersistedState(stateName, 0L, mapOf()) }, config, newSeenStateName)
                }
                .debounce { (_, _, config, newSeenState) ->
                    Observable.timer(if (newSeenState) 0 else config.debounceSeconds.toLong(), TimeUnit.SECONDS)
                }
    }

    private fun synchroniseState(delta: String, persistedState: PersistedState, fetchUnseenEvents: Boolean): Single<Option<StateResponse>> {
        return when {
            // The network is skipped only when nothing changed ("{}") and the name is not newly
            // seen. A new name always calls the API, passing true to fetch unseen events.
            !fetchUnseenEvents && delta == "{}" -> Single.just(Option.empty<StateResponse>())
            else -> api.synchroniseState(StateBody(persistedState.name, deviceIdProvider.getDeviceId().id, delta, persistedState.timestamp), fetchUnseenEvents)
        }
                .subscribeOn(Schedulers.io())
    }

    private fun savePersistedState(persistedState: PersistedState, states: Map<String, QueryState.StateSyncQueryState>): Completable =
            Completable
                    .fromAction {
                        // Keeps the previous timestamp, because no newer server timestamp exists.
                        lastSentStateRepository.setValue(PersistedState(persistedState.name, persistedState.timestamp, states))
                    }
                    .subscribeOn(Schedulers.io())

    private fun sendDelta(stateSyncEngine: ExternalStateEngine, engineScheduler: SchedulerProvider, queryName: String, states: Map<String, QueryState.StateSyncQueryState>, eventSynced: StateResponse): Completable =
            Single
                    .fromCallable {
                        // Formatting runs on the engine scheduler, while the repository writes
                        // that follow are moved to the io scheduler.
                        metricTracker.runWithRetry(
                                { stateSyncEngine.formatState(eventSynced.state) },
                                Metric.FACTORY::updateExternal
                        )
                    }
                    .subscribeOn(engineScheduler.scheduler)
                    .observeOn(Schedulers.io())
                    .doOnSuccess {
                        externalStateRepository.setValue(queryName to it)
                        // Stores the server timestamp from the response, which is sent back with
                        // the next diff for this name.
                        lastSentStateRepository.setValue(PersistedState(queryName, eventSynced.timestamp, states))
                    }
                    .ignoreElement()
}
