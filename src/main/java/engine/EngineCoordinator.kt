/*
 * Runs a script engine and keeps it in step with the app's data. run first waits for aliases, then
 * merges engine creation with alias and third-party publishing. stateTransformer initialises each
 * engine with the script, stored query states, processed events and external data. Many concurrent
 * streams then feed later session, script and data changes into that engine. In the other
 * direction, they persist and rebroadcast its query states. queryStateRepository,
 * externalStateRepository and queryStatesSubject are shared between those streams; the engine
 * object is passed in as ExternalStateEngine, SchedulerProvider and StateSyncSource.
 */
package engine

import app.alias.AliasInfo
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.rhinoengine.RhinoEngine
import com.squareup.moshi.Moshi
import app.httperrors.Setting
import common.pairWithPrevious
import sdk.config.ConfigProvider
import app.events.dao.EventDao
import entity.EventEntity
import app.events.EventSyncer
import app.events.QueryEventStore
import app.events.QueryStateStream
import app.identity.AliasManager
import app.identity.AliasPropertiesPublisher
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import app.logging.LogSink
import lookalike.LookalikeProvider
import app.metrics.ApiCallTracker
import app.metrics.Metric
import app.network.NetworkConnectivityProvider
import app.reporting.ErrorReporter
import app.legacy.LegacyStateSyncFactory
import app.legacy.LegacyStateWriter
import app.segments.SegmentSyncer
import app.segments.ThirdPartyDataRepository
import tuple.Either
import tuple.Quadruple
import tuple.Quintuple
import tuple.Tuple6
import tuple.getOrElse
import tuple.toOption
import java.util.concurrent.TimeUnit

internal class EngineCoordinator(
    private val moshi: Moshi,
    private val queryStatesSubject: Subject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: QueryStateStream,
    private val scriptProvider: ScriptSource,
    private val configProvider: ConfigProvider,
    private val stateSynchroniser: LegacyStateSyncFactory,
    private val legacyStateSynchroniser: LegacyStateWriter,
    private val eventProcessor: EventSyncer,
    private val segmentEventProcessor: QueryEventStore,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataRepository,
    private val thirdPartyDataEventProcessor: SegmentSyncer,
    private val eventDao: EventDao,
    private val aliasPublisher: AliasManager,
    private val aliasPropertiesPublisher: AliasPropertiesPublisher,
    private val queryStateRepository: Setting<Pair<String, Map<String, QueryState.StateSyncQueryState>>>,
    private val legacyQueryStateRepository: Setting<Pair<String, Map<String, QueryState.EventSyncQueryState>>>,
    private val externalStateRepository: Setting<Pair<String, String>>,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: ApiCallTracker,
    private val errorReporter: ErrorReporter,
    private val logger: LogSink,
    private val engineFactory: EngineFactory,
    private val batchSize: Int
) : ScriptRunner {
    /**
     * hide() gives callers a read-only view, so only observeQueryStateSync can push states into
     * the subject.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> = queryStatesSubject.hide()

    /**
     * A new engine is created for each subscription and stays open, without completing, until the
     * subscription is disposed; RhinoEngine::close is registered as its disposer.
     */
    private fun createRhinoEngine(): Observable<ExtendedEngineApi> {
        return Observable.using({
            RhinoEngine(moshi, engineFactory, errorReporter, logger, batchSize)
        }, {
            // Without never(), the inner observable would complete right after emitting, and using
            // would then close the engine while the streams started in run still hold it.
            Observable.just<ExtendedEngineApi>(it).concatWith(Observable.never())
        }, RhinoEngine::close)
    }

    /**
     * Although the parameter is called scriptId, both callers pass the user id. Left carries
     * event-sync states from the legacy repository when it holds an entry for that id. Right
     * carries state-sync states, or an empty map when neither repository matches. Legacy is
     * checked first; swap turns toEither's result around so legacy lands on Left.
     */
    private fun loadQueries(scriptId: String): Single<Triple<Either<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>, List<EventEntity>, List<Long>>> {
        return Single.fromCallable {
            legacyQueryStateRepository.get().toOption()
                .mapNotNull { if (scriptId == it.first) it.second else null }
                .toEither {
                    queryStateRepository.get().toOption()
                        .mapNotNull { if (scriptId == it.first) it.second else null }
                        .getOrElse { emptyMap() }
                }
                .swap()
        }.flatMap { eventOrStateQueries ->
            when (eventOrStateQueries) {
                is Either.Right ->
                    eventDao.processedEvents(scriptId).map {
                        // The state-sync path keeps every processed event and passes no ids to
                        // discard.
                        Triple(eventOrStateQueries, it, emptyList<Long>())
                    }
                is Either.Left ->
                    eventDao.processedEvents(scriptId)
                        .map { events ->
                            // Android events are kept, the ids of all other events are collected
                            events.fold(Pair(arrayListOf<EventEntity>(), arrayListOf<Long>())) { pair, event ->
                                if (isAndroidEvent(event)) {
                                    // apply adds to the accumulator list and returns it, so the
                                    // fold reuses two lists instead of copying them on each step.
                                    // For example, an android event with id 1 and an ios event
                                    // with id 2 give androidEvents [event 1] and otherEventIds
                                    // [2].
                                    Pair(pair.first.apply { add(event) }, pair.second)
                                } else {
                                    Pair(pair.first, pair.second.apply { add(event.id) })
                                }
                            }
                        }
                        .map { (androidEvents, otherEventIds) ->
                            Triple(eventOrStateQueries, androidEvents, otherEventIds)
                        }
            }
        }
    }

    /**
     * The external state is stored for a single id only. If the stored pair belongs to another id,
     * or nothing is stored, the engine gets the JSON empty object "{}".
     */
    private fun getExternalState(scriptId: String): String {
        return externalStateRepository.get().toOption()
            .filter { it.first == scriptId }
            .map { it.second }
            .getOrElse { "{}" }
    }

    private fun observeLookalikes(
        engine: ExternalStateEngine,
        scheduler: SchedulerProvider,
        data: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        state: Pair<String, Set<String>>
    ): Completable {
        // combineLatest emits only after all three sources have emitted. It is seeded with the
        // values given to initialise; distinctUntilChanged drops any combination equal to that
        // seed, and skip(1) drops the seed itself. So updateExternalData runs only when the data
        // differs from what the engine already has.
        return Observables.combineLatest(
            thirdPartyDataProcessor.thirdPartyDataObservable(),
            lookalikeProvider.lookalikeData(),
            segmentEventProcessor.segmentsObservable()
        )
            .startWith(Triple(data, lookalikeData, state))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(scheduler.getScheduler())
            .doOnNext { (thirdPartyData, lookalikes, segments) ->
                engine.updateExternalData(thirdPartyData, lookalikes, segments)
            }
            .ignoreElements()
    }

    private fun observeSessionChanges(
        engine: ExternalStateEngine,
        scheduler: SchedulerProvider
    ): Completable {
        // A user change is detected by comparing user ids of consecutive emissions; when previous
        // is null, previous?.userId is null, so a non-null user id counts as a new user. switchMap
        // cancels the data lookup for an older emission when a newer one arrives.
        return sessionIdProvider.sessionIdObservable()
            .pairWithPrevious()
            .map { (previous, current) -> current to (previous?.userId != current.userId) }
            .switchMap { (userIdAndSessionId, isNewUser) ->
                Singles.zip(
                    thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                    lookalikeProvider.lookalikeData().firstOrError(),
                    networkConnectivityProvider.observe().firstOrError()
                        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                ) { tpd, lookalikes, isOnline ->
                    Quintuple(userIdAndSessionId, isNewUser, tpd, lookalikes, isOnline)
                }
                    .toObservable()
                    .distinctUntilChanged()
                    .observeOn(scheduler.getScheduler())
                    .doOnNext { (currentIds, userChanged, tpd, lookalikes, isOnline) ->
                        if (userChanged) {
                            logger.debug { "User changed, updating engine" }
                            // The segment processor is handed the new user id with no events,
                            // before the engine is switched to that user.
                            segmentEventProcessor.process(currentIds.userId, emptySequence())
                            metricTracker.trackTime({
                                // The new user starts with "{}" as external state and an empty
                                // segment set. It keeps the current third-party and lookalike
                                // data. The call's duration is recorded as the updateUserTime
                                // metric.
                                engine.updateUser(
                                    currentIds.userId,
                                    currentIds.sessionId,
                                    "{}",
                                    tpd,
                                    emptySet(),
                                    lookalikes
                                )
                            }) { Metric.updateUserTime(it) }
                            metricTracker.flush()
                            // The tracker is flushed before it is reset with the userChanged
                            // metric, which records whether the device was online at the change.
                            metricTracker.reset(Metric.userChanged(isOnline))
                        } else {
                            logger.debug { "Session changed, updating engine" }
                            // On a session change with the same user, only the session id is
                            // passed and other engine data stays as it is.
                            engine.updateSession(currentIds.userId, currentIds.sessionId)
                        }
                    }
            }
            .ignoreElements()
    }

    private fun observeQueryStateSync(stateSyncSource: StateSyncSource): Completable {
        // This subscribes to the engine's states separately from observeEngineStates, so each
        // emission is both broadcast here and persisted there.
        return stateSyncSource.observeStates()
            .observeOn(Schedulers.io())
            .doOnNext {
                queryStatesSubject.onNext(it)
            }
            .ignoreElements()
    }

    private fun observeScriptChanges(
        engine: ExternalStateEngine,
        scheduler: SchedulerProvider
    ): Completable {
        // The first script is skipped because stateTransformer already consumed it for initialise.
        // switchMapSingle discards the data gathering for a script if a newer one arrives first.
        return scriptProvider.script
            .skip(1)
            .switchMapSingle { script ->
                Singles.zip(
                    sessionIdProvider.sessionIdObservable().firstOrError()
                        .flatMap { userIdAndSessionId ->
                            eventDao.processedEvents(userIdAndSessionId.userId)
                                .map { entities -> entities.map { it.toEvent() } }
                                .map { events -> userIdAndSessionId to events }
                        },
                    thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                    lookalikeProvider.lookalikeData().firstOrError(),
                    networkConnectivityProvider.observe()
                        .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                        .firstOrError()
                ) { (userIdAndSessionId, events), segments, lookalikes, isConnected ->
                    Tuple6(script, userIdAndSessionId, events, segments, lookalikes, isConnected)
                }
            }
            .observeOn(scheduler.getScheduler())
            .doOnNext { (script, userIdAndSessionId, events, segments, lookalikes, _) ->
                engine.updateScript(
                    script,
                    userIdAndSessionId.userId,
                    userIdAndSessionId.sessionId,
                    getExternalState(userIdAndSessionId.userId),
                    events,
                    segments,
                    lookalikes
                )
            }
            .ignoreElements()
    }

    private fun isAndroidEvent(e: EventEntity): Boolean {
        // Any event whose "client" attribute is missing or not a map, or whose type differs,
        // counts as non-android.
        return (e.attrs["client"] as? Map<*, *>)?.get("type") == "android"
    }

    private fun observeEngineStates(stateSyncSource: StateSyncSource): Completable {
        return stateSyncSource.observeStates()
            .observeOn(Schedulers.io())
            .doOnNext {
                // Each emitted state pair replaces the stored one. loadQueries reads it back as
                // state-sync queries on the next initialisation.
                queryStateRepository.set(it)
                reportQueryStateSize()
            }
            .ignoreElements()
    }

    private fun reportQueryStateSize() {
        // The size is the length of the stored raw string, or 0 when nothing is stored.
        val metric = Metric.queryStatesByteTotal(queryStateRepository.getRaw()?.length ?: 0)
        metricTracker.reset(metric)
    }

    private fun waitForIdentify(): Single<List<AliasInfo>> {
        // This waits one second, then allows five seconds to load aliases. A timeout or error
        // gives an empty list, so this step never fails run and delays it by about six seconds at
        // most.
        return Single.timer(1, TimeUnit.SECONDS)
            .flatMap {
                aliasPublisher.loadAliases()
                    .timeout(5000, TimeUnit.MILLISECONDS)
                    .onErrorReturnItem(emptyList())
            }
    }

    /**
     * Errors from the alias wait are swallowed. An error in any merged source or in the per-engine
     * streams ends the returned Completable, and disposing it closes the engine through
     * createRhinoEngine.
     */
    override fun run(): Completable {
        return waitForIdentify()
            .flatMapCompletable { aliases ->
                Observable.merge(
                    createRhinoEngine(),
                    thirdPartyDataProcessor.process().toObservable(),
                    aliasPublisher.publishAliases(aliases).toObservable(),
                    aliasPropertiesPublisher.publish().toObservable()
                )
                    .doOnNext { logger.info { "Engine created" } }
                    .compose(stateTransformer())
                    .doOnNext { logger.info { "Engine initialised" } }
                    .flatMapCompletable { (engine, thirdPartyData, lookalikes, segments) ->
                        Completable.defer {
                            // defer builds the streams only when flatMapCompletable subscribes,
                            // once per initialised engine. mergeArray runs them concurrently, and
                            // one failing disposes the rest.
                            Completable.mergeArray(
                                observeQueryStateSync(engine),
                                observeScriptChanges(engine, engine),
                                observeSessionChanges(engine, engine),
                                observeEngineStates(engine),
                                stateSynchroniser.createSync(engine, engine, engine),
                                legacyStateSynchroniser.observeLegacyState(),
                                eventProcessor.processPendingEvents(engine, engine, engine),
                                segmentEventProcessor.processQueryStates(object : QueryStatesProvider {
                                    // This adapter exposes the engine's state stream through the
                                    // QueryStatesProvider interface that the segment processor
                                    // expects.
                                    override fun queryStatesObservable(): Observable<Pair<String, Map<String, QueryState>>> {
                                        // Each subscription to this provider opens a new
                                        // subscription to the engine's states.
                                        return engine.observeStates()
                                            .map { (userId, queryStates) -> userId to queryStates }
                                    }
                                }),
                                thirdPartyDataEventProcessor.syncSegments(
                                    queryStateRepository.get().toOption()
                                        .map { it.first }
                                        .getOrElse { "" },
                                    engine
                                ),
                                observeLookalikes(
                                    engine = engine,
                                    scheduler = engine,
                                    data = thirdPartyData,
                                    lookalikeData = lookalikes,
                                    state = segments
                                )
                            )
                        }
                    }
            }
    }

    private fun stateTransformer(): ObservableTransformer<ExtendedEngineApi, Quadruple<ExtendedEngineApi, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> {
        // For each engine, the current session is read once. The script, stored queries, events
        // and external data are then fetched together, and initialise runs inside the zip function
        // before anything is emitted downstream. switchMapSingle abandons a pending initialisation
        // if another engine arrives.
        return ObservableTransformer { upstream ->
            upstream.switchMapSingle { engine ->
                sessionIdProvider.sessionIdObservable().firstOrError()
                    .flatMap { userIdAndSessionId ->
                        Singles.zip(
                            scriptProvider.script.firstOrError(),
                            loadQueries(userIdAndSessionId.userId),
                            thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                            lookalikeProvider.lookalikeData().firstOrError(),
                            segmentEventProcessor.segmentsObservable().firstOrError()
                        ) { script, (queries, events, otherEventIds), thirdPartyData, lookalikes, segments ->
                            engine.initialise(
                                script,
                                userIdAndSessionId.userId,
                                userIdAndSessionId.sessionId,
                                queries,
                                getExternalState(userIdAndSessionId.userId),
                                events,
                                otherEventIds,
                                thirdPartyData,
                                lookalikes,
                                segments
                            )
                            // The same data handed to initialise is passed on so observeLookalikes
                            // can seed its comparison with it.
                            Quadruple(engine, thirdPartyData, lookalikes, segments)
                        }
                    }
            }
        }
    }

    companion object
}
