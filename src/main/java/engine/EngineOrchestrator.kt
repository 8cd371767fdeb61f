/*
 * Runs a script engine for the current user and keeps it fed and in sync until the returned
 * Completable ends. run() first waits for aliases, then creates an engine while third-party data,
 * alias and alias-property publishing run alongside it. ignoredTransform gathers the script,
 * stored query states, events, segments, third-party data, lookalikes, network status and cache
 * limit, and initialises the engine on its own scheduler. After that, several long-lived streams
 * forward query states, persist them, re-initialise on script changes, process events and push
 * data updates into the engine. Shared state lives in queryStatesSubject and repository, and the
 * engine is closed when that work stops.
 */
package engine

import arrow.core.Tuple4
import tuple.Tuple7
import tuple.Tuple9
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.QueryStates
import com.welredor.android.rhinoengine.RhinoEngine
import com.squareup.moshi.Moshi
import common.Repository
import common.logIfSuccess
import common.timeoutLog
import sdk.config.ConfigProvider
import app.events.dao.EventDao
import app.reporting.ErrorReporter
import app.events.EventFetcher
import event.EventProcessor
import event.LatestFetchedEventTimeRepository
import event.SegmentEventProcessor
import event.SessionIdProvider
import app.identity.AliasPropertiesPublisher
import identify.AliasPublisher
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import logging.Logger
import lookalike.LookalikeProvider
import app.metrics.Metric
import metrics.MetricTracker
import app.network.NetworkConnectivityProvider
import queries.segments
import storage.toEvent
import thirdparty.ThirdPartyDataEventProcessor
import thirdparty.ThirdPartyDataProcessor
import java.util.concurrent.TimeUnit

/**
 * Implements ScriptRunner. It keeps no mutable fields of its own: per-user state sits in
 * repository, outgoing query states in queryStatesSubject, and the engine exists only for the life
 * of one run() subscription.
 */
class EngineOrchestrator(
    private val moshi: Moshi,
    private val queryStatesSubject: BehaviorSubject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: SessionIdProvider,
    private val scriptProvider: ScriptProvider,
    private val configProvider: ConfigProvider,
    private val eventFetcher: EventFetcher,
    private val eventProcessor: EventProcessor,
    private val segmentEventProcessor: SegmentEventProcessor,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val thirdPartyDataEventProcessor: ThirdPartyDataEventProcessor,
    private val eventDao: EventDao,
    private val aliasPublisher: AliasPublisher,
    private val aliasPropertiesPublisher: AliasPropertiesPublisher,
    private val repository: Repository<Pair<String, Map<String, QueryState.EventSyncQueryState>>>,
    private val latestFetchedEventTimeRepository: LatestFetchedEventTimeRepository,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineFactory: EngineFactory
) : ScriptRunner {

    /**
     * hide() exposes the subject read-only, so callers cannot push values into it. Being a
     * BehaviorSubject, it replays the latest pair to each new subscriber.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> =
        queryStatesSubject.hide()

    /**
     * The merged stream must carry SyncEngine items to fit ignoredTransform, so the per-engine
     * work starts only once createEngine emits. An error from any of the four merged sources ends
     * the whole run.
     */
    override fun run(): Completable =
        fetchAliases().flatMapCompletable { aliases ->
            Observable.merge(
                createEngine().toObservable(),
                thirdPartyDataProcessor.process().toObservable(),
                aliasPublisher.publishAliases(aliases).toObservable(),
                aliasPropertiesPublisher.publish().toObservable()
            )
                .doOnNext { logger.info { "Created engine..." } }
                .compose(ignoredTransform())
                .doOnNext { logger.info { "Initialized engine..." } }
                .flatMapCompletable { (engine, thirdPartyData, lookalikeData, userIdAndSegments) ->
                    Completable.defer {
                        // Completable.defer builds these streams only after initialisation has
                        // finished, so repository.get() below reads the state stored for the
                        // current user. If nothing is stored, the user id is "" and the segments
                        // are empty. All of them run concurrently. If one fails, mergeArray
                        // disposes the rest, and doFinally then closes the engine. The same engine
                        // object is passed in each of its roles: script engine, scheduler and
                        // query-state provider.
                        Completable.mergeArray(
                            forwardQueryStates(engine),
                            observeScriptChanges(engine, engine),
                            forwardEngineQueryStates(engine),
                            eventFetcher.monitorEvents(engine, engine),
                            eventProcessor.processEvents(engine, engine, engine),
                            segmentEventProcessor.monitorQueryStates(object : QueryStatesObservableProvider {
                                // Adapts the engine's query-state stream to the
                                // QueryStatesObservableProvider interface, re-typing each pair's
                                // map as QueryStates.
                                override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>>
                                    get() = engine.queryStatesObservable
                                        .map { it.first to it.second as QueryStates }
                            }),
                            thirdPartyDataEventProcessor.process(
                                repository.get().toOption()
                                    .map { (userId, queryStates) -> userId to queryStates.segments() }
                                    .getOrElse { "" to emptyList() },
                                engine
                            ),
                            observeThirdPartyAndLookalikeChangesFor(
                                engine,
                                engine,
                                thirdPartyData,
                                lookalikeData,
                                userIdAndSegments
                            )
                        )
                    }.doFinally { engine.close() }
                }
        }

    /**
     * The engine is created on subscription. run() closes it when the work using it terminates
     * or is disposed.
     */
    private fun createEngine(): Single<SyncEngine> =
        Single.fromCallable<SyncEngine> {
            // A new RhinoEngine is built for each subscription, so each run() gets its own engine.
            RhinoEngine(moshi, engineFactory, errorReporter, logger)
        }

    // Waits a second, then reads the aliases; gives up with none after five seconds.
    private fun fetchAliases() =
        Single.timer(1, TimeUnit.SECONDS)
            .flatMap {
                // Every error from initialAliases, not only the timeout, turns into an empty list,
                // so run() always goes on. In the worst case it waits 1 s for the timer plus 5 s
                // for the timeout, 6 s in all.
                aliasPublisher.initialAliases()
                    .timeout(5000, TimeUnit.MILLISECONDS)
                    .onErrorReturnItem(emptyList())
            }

    // Loads everything the engine needs for the current user and initialises it on the engine's scheduler.
    private fun ignoredTransform() =
        ObservableTransformer<SyncEngine, Tuple4<SyncEngine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> { upstream ->
            upstream.flatMapSingle { engine ->
                sessionIdProvider.sessionIdObservable.firstOrError()
                    .flatMap { userIdAndSessionId ->
                        Singles.zip(
                            scriptProvider.script.firstOrError()
                                .timeoutLog(logger, "fetching script")
                                .logIfSuccess(logger) { "Fetched segment information" },
                            fetchEventsAndQueryStates(userIdAndSessionId.userId)
                                .doOnSuccess { pair ->
                                    segmentEventProcessor.updateQueryStates(userIdAndSessionId.userId, pair.first)
                                    // Cached and unprocessed events are joined with the cached
                                    // ones first, and distinct() drops repeats by equality. For
                                    // example, cached [a, b] plus unprocessed [b, c] gives [a, b,
                                    // c]. Both updates happen before the segments are read in the
                                    // next flatMap.
                                    segmentEventProcessor.processEvents(
                                        userIdAndSessionId.userId,
                                        pair.second.cachedEvents.toMutableList()
                                            .apply { addAll(pair.second.unprocessedEvents) }
                                            .distinct()
                                    )
                                }
                                .flatMap { (queryStates, userEvents) ->
                                    segmentEventProcessor.segmentsObservable().firstOrError()
                                        .map { Triple(queryStates, userEvents, it) }
                                },
                            thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                            lookalikeProvider.lookalikeData().firstOrError(),
                            networkConnectivityProvider.networkStatus
                                .firstOrError()
                                .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED },
                            configProvider.configuration.firstOrError().map { it.eventsCacheSizeLimit }
                        ) { script, (queryStates, userEvents, userIdAndSegments), thirdPartyData, lookalikeData, isOnline, maxCachedEvents ->
                            Tuple9(
                                script,
                                userIdAndSessionId,
                                queryStates,
                                userEvents,
                                thirdPartyData,
                                lookalikeData,
                                userIdAndSegments,
                                isOnline,
                                maxCachedEvents
                            )
                        }
                            .observeOn(engine.engineScheduler)
                            .doOnSuccess { (script, userSession, queryStates, userEvents, tpd, lookalikes, userIdAndSegments, isOnline, maxCachedEvents) ->
                                metricTracker.trackTime(
                                    {
                                        // Runs on engine.engineScheduler because of the observeOn
                                        // above. trackTime times the whole initialisation and
                                        // reports it as an engineExecutionTime metric. Stored
                                        // events are converted with toEvent() before they are
                                        // handed over.
                                        engine.initialize(
                                            userSession.userId,
                                            userSession.sessionId,
                                            script,
                                            queryStates,
                                            userEvents.cachedEvents.map { it.toEvent() },
                                            userEvents.unprocessedEvents.map { it.toEvent() },
                                            tpd,
                                            userIdAndSegments.second,
                                            lookalikes,
                                            maxCachedEvents
                                        )
                                    },
                                    { Metric.engineExecutionTime(it) }
                                )
                                // Engine metrics, online status and state size are recorded only
                                // after initialize has returned.
                                metricTracker.updateEngineMetrics()
                                metricTracker.trackMetric(Metric.onlineStatus(isOnline))
                                reportScriptSize()
                                // Cached events are written back only when the fetch says the
                                // cache needs refreshing. Unprocessed events, below, are written
                                // every time. Both writes pass maxCachedEvents from the
                                // configuration.
                                if (userEvents.refreshCache) {
                                    eventDao.insertEvents(maxCachedEvents, *userEvents.cachedEvents.toTypedArray())
                                }
                                eventDao.insertEvents(maxCachedEvents, *userEvents.unprocessedEvents.toTypedArray())
                                // The latest fetched event time is stored per user after the
                                // events have been written.
                                latestFetchedEventTimeRepository.store(
                                    userSession.userId,
                                    userEvents.latestFetchedEventTime
                                )
                            }
                    }
                    .observeOn(Schedulers.io())
                    .map { (_, _, _, _, thirdPartyData, lookalikeData, userIdAndSegments) ->
                        Tuple4(engine, thirdPartyData, lookalikeData, userIdAndSegments)
                    }
            }
        }

    // A user without stored query states starts empty and gets all events; otherwise only the unseen ones.
    private fun fetchEventsAndQueryStates(
        userId: String
    ): Single<Pair<Map<String, QueryState.EventSyncQueryState>, EventFetcher.UserEvents>> =
        repository.get().toOption()
            .filter { userId == it.first }
            .fold(
                {
                    // This runs when the method is called, before the fetch is subscribed. It
                    // replaces any other user's entry, so a stored ("u1", states) becomes ("u2",
                    // {}) when user u2 starts.
                    repository.store(userId to emptyMap())
                    eventFetcher.fetchAllEvents(userId, false)
                        .map { emptyMap<String, QueryState.EventSyncQueryState>() to it }
                },
                { (_, queryStates) ->
                    eventFetcher.fetchUnseenEvents(userId, false)
                        .map { queryStates to it }
                }
            )

    /**
     * Pushes later changes in third-party data, lookalikes or segments into the engine.
     * combineLatest emits only once all three sources have emitted. startWith seeds the stream
     * with the values already used at initialisation, and distinctUntilChanged drops any
     * combination equal to the previous one. skip(1) then removes that seed, so updateData runs
     * only for real changes. A first combination equal to the initial triple never reaches the
     * engine.
     */
    private fun observeThirdPartyAndLookalikeChangesFor(
        engine: ScriptEngine,
        scheduler: EngineScheduler,
        thirdPartyData: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        userIdAndSegments: Pair<String, Set<String>>
    ): Completable =
        Observables.combineLatest(
            thirdPartyDataProcessor.thirdPartyDataObservable(),
            lookalikeProvider.lookalikeData(),
            segmentEventProcessor.segmentsObservable()
        )
            .startWith(Triple(thirdPartyData, lookalikeData, userIdAndSegments))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(scheduler.engineScheduler)
            .doOnNext { (thirdParty, lookalike, segments) ->
                engine.updateData(segments.first, thirdParty, lookalike, segments.second)
            }
            .ignoreElements()

    /**
     * Query states are forwarded on the io scheduler, so subscribers of queryStatesObservable
     * never run on the engine's scheduler.
     */
    private fun forwardQueryStates(engine: QueryStateProvider): Completable =
        engine.queryStatesObservable
            .observeOn(Schedulers.io())
            .doOnNext { queryStatesSubject.onNext(it) }
            .ignoreElements()

    // Re-initialises the engine whenever a new script arrives after the first one.
    private fun observeScriptChanges(engine: ScriptEngine, scheduler: EngineScheduler): Completable =
        scriptProvider.script
            .skip(1)
            .switchMapSingle { script ->
                Singles.zip(
                    sessionIdProvider.sessionIdObservable.firstOrError()
                        .flatMap { userIdAndSessionId ->
                            eventDao.eventsForUser(userIdAndSessionId.userId)
                                .map { events -> events.map { it.toEvent() } }
                                .map { userIdAndSessionId to it }
                        },
                    thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                    lookalikeProvider.lookalikeData().firstOrError(),
                    networkConnectivityProvider.networkStatus
                        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                        .firstOrError(),
                    configProvider.configuration.map { it.eventsCacheSizeLimit }.firstOrError()
                ) { (userIdAndSessionId, events), thirdPartyData, lookalikeData, isOnline, maxCachedEvents ->
                    Tuple7(script, userIdAndSessionId, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents)
                }
            }
            .observeOn(scheduler.engineScheduler)
            .doOnNext { (script, userIdAndSessionId, events, thirdPartyData, lookalikeData, isOnline, maxCachedEvents) ->
                metricTracker.trackTime(
                    {
                        // Because of switchMapSingle above, a newer script cancels the gathering
                        // still pending for an older one. The re-initialisation uses the events
                        // stored in eventDao as cached events and passes no unprocessed events.
                        // Query states and segments are used only when they belong to the current
                        // user; otherwise they are empty. The segments are read with blockingFirst
                        // on the engine scheduler.
                        engine.initialize(
                            userIdAndSessionId.userId,
                            userIdAndSessionId.sessionId,
                            script,
                            repository.get().toOption()
                                .filter { userIdAndSessionId.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptyMap() },
                            events,
                            emptyList(),
                            thirdPartyData,
                            segmentEventProcessor.segmentsObservable().blockingFirst().toOption()
                                .filter { userIdAndSessionId.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() },
                            lookalikeData,
                            maxCachedEvents
                        )
                    },
                    { Metric.engineExecutionTime(it) }
                )
                // Unlike the first initialisation, this path writes no events, stores no latest
                // fetch time and does not report the state size.
                metricTracker.trackMetric(Metric.onlineStatus(isOnline))
                metricTracker.updateEngineMetrics()
            }
            .ignoreElements()

    /**
     * Persists each query-state emission from the engine. This is a separate subscription to the
     * same stream that forwardQueryStates uses.
     */
    private fun forwardEngineQueryStates(engine: QueryStateProvider): Completable =
        engine.queryStatesObservable
            .observeOn(Schedulers.io())
            .doOnNext {
                // Storing comes before reportScriptSize, so the size reported is that of the value
                // just saved.
                repository.store(it)
                reportScriptSize()
            }
            .ignoreElements()

    private fun reportScriptSize() {
        // Takes the length of the repository's raw value, or 0 when there is none, and reports it
        // as a stateSize metric.
        val scriptSize = repository.rawValue()?.length ?: 0
        metricTracker.trackMetric(Metric.stateSize(scriptSize))
    }

    companion object
}
