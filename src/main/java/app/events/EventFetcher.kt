/*
 * Fetches a user's events from the remote API, merges them with events held in the local DAO, and
 * feeds the result into a query engine each time the observed user or session state changes.
 * updateSession drives the flow: a user change goes through getUserEvents and a session change
 * goes through getProcessedEvents, and the result is zipped with third-party data, lookalike data,
 * connectivity and the cache limit. On the engine scheduler the events are then saved, handed to
 * the engine, written to the cache, and the latest event time is stored. fetchEvents calls the API
 * only when the stored fetch time has expired. It asks only for events after the per-user latest
 * event time, and any fetch error becomes an empty list.
 */
package app.events

import app.events.dao.EventDao
import app.events.dao.entity.EventEntity
import app.events.dao.entity.EventEntityMapper
import app.httperrors.Setting
import app.httperrors.distinctOnChange
import app.httperrors.printDeveloperMessageOnError
import app.httperrors.printDeveloperMessageOnSuccess
import app.logging.LogSink
import app.metrics.ApiCallTracker
import app.metrics.Metric
import app.network.NetworkConnectivityProvider
import app.network.NetworkErrorLogger
import app.reporting.ErrorReporter
import app.segments.ThirdPartyDataRepository
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GetEventResponse
import engine.QueryStateUpdater
import engine.SchedulerProvider
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function
import io.reactivex.functions.Function5
import io.reactivex.schedulers.Schedulers
import lookalike.LookalikeProvider
import sdk.config.ConfigProvider
import tuple.Tuple7
import tuple.asOption
import tuple.getOrElse
import java.util.Date

/**
 * timeFunc must return milliseconds, because isFetchExpired compares it with the configured wait
 * in seconds multiplied by 1000. lastFetchedTimeRepository holds a single userId-to-time pair, so
 * only the most recent user's fetch time is kept.
 */
internal class EventFetcher(
    private val sessionIdProvider: QueryStateStream,
    private val eventDao: EventDao,
    private val api: EventApi,
    private val lastFetchedTimeRepository: Setting<Pair<String, Long>>,
    private val latestFetchedEventTimeRepository: EventTimeStore,
    private val configProvider: ConfigProvider,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataRepository,
    private val segmentEventProcessor: QueryEventStore,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorLogger,
    private val metricTracker: ApiCallTracker,
    private val errorReporter: ErrorReporter,
    private val logger: LogSink,
    private val timeFunc: () -> Long
) {
    /**
     * Reads the configuration once and checks the wait before any network call. For example, with
     * syncEventsWaitInSeconds 60, a last fetch at 1_000_000 ms and now at 1_050_000 ms, 1_060_000
     * < 1_050_000 is false, so no request is made. onErrorReturn turns configuration errors and
     * API errors, including those left after retries, into an empty list.
     */
    private fun fetchEvents(userId: String, useRetry: Boolean): Single<List<GetEventResponse>> =
        configProvider
            .configuration
            .firstOrError()
            .map { it.syncEventsWaitInSeconds }
            .subscribeOn(Schedulers.io())
            .flatMap { waitInSeconds ->
                if (isFetchExpired(userId, waitInSeconds * 1000L)) {
                    // When no latest time is stored for the user, null is passed to getEvents
                    // instead of a date string.
                    val latestEventTime = latestFetchedEventTimeRepository.getLatestEventTime(userId)
                    val request = api.getEvents(userId, latestEventTime?.let { DateAdapter.toDateString(it) })
                        .compose(networkErrorHandler.logError {
                            "Error retrieving events for user $userId"
                        })
                        .printDeveloperMessageOnError(logger, "fetching events")
                        .printDeveloperMessageOnSuccess(logger) { "Fetched events" }
                        .doOnSuccess {
                            // The fetch time is written only after a successful response, so a
                            // failed request does not hold back the next attempt for the wait
                            // period.
                            persistFetchTime(userId)
                        }
                    // Retry is added only when useRetry is true. updateSession always passes true
                    // through the initialisation argument.
                    if (useRetry) request.compose(networkErrorHandler.retryTransformer()) else request
                } else {
                    // Inside the wait period the API is skipped and callers work only from cached
                    // data.
                    Single.just(emptyList())
                }
            }
            .onErrorReturn { emptyList() }

    /**
     * Reads the DAO's processed events first, then fetches, and pairs the fetched responses with
     * the cached entities. Only fetched events whose provenance is not already cached become
     * unprocessed, and the cached list is returned unchanged with persistCachedEvents false.
     */
    fun getProcessedEvents(userId: String, initialisation: Boolean): Single<UserEvents> = eventDao
        .processedEvents(userId)
        .flatMap { cachedEvents -> fetchEvents(userId, initialisation).map { it to cachedEvents } }
        .subscribeOn(Schedulers.io())
        .flatMap { eventsToCachedEvents ->
            Single.just(eventsToCachedEvents)
                .compose(createEventsTransformer()).map {
                    // latestFetchedEventTime is taken over all fetched responses, including those
                    // dropped as already cached.
                    UserEvents(
                        persistCachedEvents = false,
                        cached = eventsToCachedEvents.second,
                        unprocessed = it.toList(),
                        latestFetchedEventTime = latestDate(
                            eventsToCachedEvents.first,
                            userId
                        ) { event -> event.time })
                }
        }

    /**
     * Ignores the DAO entirely: every fetched response becomes a cached entity. Single.defer
     * builds the fetch chain at subscription time rather than when this method is called.
     */
    fun getUserEvents(userId: String, initialisation: Boolean): Single<UserEvents> =
        Single.defer { fetchEvents(userId, initialisation).map { responses -> responses.map(this::toCachedEvent) } }
            .map {
                UserEvents(
                    persistCachedEvents = true,
                    cached = it,
                    unprocessed = emptyList(),
                    latestFetchedEventTime = latestDate(it, userId) { event -> event.time }
                )
            }
            .subscribeOn(Schedulers.io())

    /**
     * The second element of each pair is taken as the session to load, and changedUser is true
     * when its userId differs from the first element's. switchMap drops the in-flight load of an
     * older state when a newer one arrives. ignoreElements means the Completable only signals
     * completion or error.
     */
    fun updateSession(engine: QueryStateUpdater, engineScheduler: SchedulerProvider): Completable =
        sessionIdProvider
            .getStateChanges()
            .distinctOnChange()
            .map(object : Function<Pair<UserIdAndSessionId, UserIdAndSessionId>, Pair<UserIdAndSessionId, Boolean>> {
                override fun apply(it: Pair<UserIdAndSessionId, UserIdAndSessionId>): Pair<UserIdAndSessionId, Boolean> =
                    it.second to (it.second.userId != it.first.userId)
            })
            .switchMap { (session, changedUser) ->
                val events = if (changedUser) getUserEvents(session.userId, true)
                else getProcessedEvents(session.userId, true)

                // Each source contributes only its first value for this state change, so later
                // emissions wait for the next session change.
                val thirdParty = thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError()
                val lookalikes = lookalikeProvider.lookalikeData().firstOrError()
                val connected = networkConnectivityProvider.observe().firstOrError().map(IsConnectedMapper)
                val cacheLimit = configProvider.configuration.firstOrError().map(CacheSizeLimitMapper)

                // zip waits for all five values. An error in any of them, such as a DAO failure,
                // fails the zip and, through switchMap, the whole Completable.
                Single.zip(
                    events, thirdParty, lookalikes, connected, cacheLimit,
                    Function5 { userEvents: UserEvents, tpd: Map<String, List<String>>, lookalikeData: LookalikeData,
                                isOnline: Boolean, maxCachedEvents: Int ->
                        Tuple7(session, changedUser, userEvents, tpd, lookalikeData, isOnline, maxCachedEvents)
                    }
                ).toObservable()
                    .distinctUntilChanged()
                    .observeOn(engineScheduler.scheduler)
                    .doOnNext { (_, _, userEvents, tpd, lookalikeData, isOnline, maxCachedEvents) ->
                        val cacheEvents = userEvents.cached
                        val unprocessedEvents = userEvents.unprocessed

                        // A new user replaces the engine's segment state with the full set of
                        // fetched events. An unchanged user only appends the newly seen events.
                        if (changedUser) {
                            segmentEventProcessor.saveEvents(session.userId, cacheEvents.asSequence())
                            val sdkEvents = cacheEvents.asSequence().map(EventToSdkEventMapper).toList()
                            logger.debug { "EventFetcher - update user (total cached events - ${sdkEvents.size})" }
                            metricTracker.runWithRetry({
                                // The event-key set is used only when the store's current entry
                                // belongs to this user. Otherwise an empty set is passed.
                                // blockingFirst blocks the engine scheduler until the key store
                                // emits.
                                engine.updateSegments(
                                    session.userId,
                                    session.sessionId,
                                    sdkEvents,
                                    tpd,
                                    segmentEventProcessor
                                        .observeEventKeys()
                                        .blockingFirst()
                                        .asOption()
                                        .filter { it.first == session.userId }
                                        .map { it.second }
                                        .getOrElse { setOf() },
                                    lookalikeData,
                                    maxCachedEvents
                                )
                            }, LongToMetricStatus)

                            // The initialisation-total metric listener is installed only after
                            // updateSegments has finished and its duration metric has been
                            // recorded.
                            metricTracker.reset()
                            metricTracker.setListener(
                                Metric.FACTORY.initialisationTotal(isOnline)
                            )
                            // The DAO cache is updated with the configured limit. The latest time
                            // stored next can be the previously saved value when nothing newer was
                            // fetched.
                            eventDao.updateCache(maxCachedEvents, *cacheEvents.toTypedArray())
                            latestFetchedEventTimeRepository.setLatestEventTime(
                                session.userId,
                                userEvents.latestFetchedEventTime
                            )
                        } else {
                            logger.debug { "EventFetcher - update session" }
                            // Only events not already in the DAO cache reach the segment store,
                            // the engine and the cache, which avoids storing duplicates by
                            // provenance.
                            segmentEventProcessor.saveEvents(session.userId, unprocessedEvents.asSequence())
                            engine.storeEvents(session.userId, session.sessionId, unprocessedEvents.map {
                                EventEntityMapper.toEvent(
                                    it
                                )
                            })
                            eventDao.updateCache(maxCachedEvents, *unprocessedEvents.toTypedArray())
                            latestFetchedEventTimeRepository.setLatestEventTime(
                                session.userId,
                                userEvents.latestFetchedEventTime
                            )
                        }
                    }
            }
            .ignoreElements()

    // Drops fetched events that are already cached and maps the rest to entities.
    private fun createEventsTransformer():
        SingleTransformer<Pair<List<GetEventResponse>, List<EventEntity>>, Sequence<EventEntity>> =
        SingleTransformer {
            // For example, fetched provenances [a, b] against cached [b] leave only a. Each
            // fetched event scans the whole cached list.
            it.map { (events, cached) ->
                events.asSequence()
                    .filter { event -> cached.none { it.provenance == event.provenance } }
                    .map(this::toCachedEvent)
            }
        }

    /**
     * Null aliasIds and properties become empty collections, so the entity never holds null for
     * them.
     */
    private fun toCachedEvent(it: GetEventResponse): EventEntity =
        EventEntity(
            eventType = it.eventType,
            id = it.id,
            time = it.time,
            eventTime = it.eventTime,
            processed = it.processed,
            aliasIds = it.aliasIds ?: emptyList(),
            properties = it.properties ?: emptyMap(),
            provenance = it.provenance
        )

    /**
     * The error is reported rather than thrown. This call runs in doOnSuccess, and a throw there
     * would fail the Single, so onErrorReturn would discard the fetched events.
     */
    private fun persistFetchTime(userId: String) = try {
        lastFetchedTimeRepository.setValue(userId to timeFunc())
    } catch (e: Exception) {
        errorReporter.report("Unable to persist last event fetch time", e)
    }

    /**
     * Value equality over all four fields gives distinctUntilChanged in updateSession something to
     * compare.
     */
    internal class UserEvents(
        val persistCachedEvents: Boolean,
        val cached: List<EventEntity>,
        val unprocessed: List<EventEntity>,
        val latestFetchedEventTime: Date?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserEvents) return false

            if (persistCachedEvents != other.persistCachedEvents) return false
            if (cached != other.cached) return false
            if (unprocessed != other.unprocessed) return false
            if (latestFetchedEventTime != other.latestFetchedEventTime) return false

            return true
        }

        /**
         * Uses the same four fields as equals, with the boolean mapped to 1 or 0 and a null date
         * to 0, so equal instances hash alike.
         */
        override fun hashCode(): Int {
            var result = if (persistCachedEvents) 1 else 0
            result = 31 * result + cached.hashCode()
            result = 31 * result + unprocessed.hashCode()
            result = 31 * result + (latestFetchedEventTime?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "UserEvents(persistCachedEvents=$persistCachedEvents, cached=$cached, " +
                "unprocessed=$unprocessed, latestFetchedEventTime=$latestFetchedEventTime)"
        }
    }

    // True when no fetch time is stored for this user or the wait since the last fetch has passed.
    private fun isFetchExpired(userId: String, millis: Long): Boolean = lastFetchedTimeRepository.get()
        .asOption()
        .filter { it.first == userId }
        .map { it.second + millis < timeFunc() }
        .getOrElse { true }

    /**
     * The fold starts from the saved time, so the result never moves earlier than what is stored.
     * For example, saved 10:00 with events at 09:00 and 11:00 yields 11:00. An empty list returns
     * the saved value, which may be null.
     */
    private fun <T> latestDate(
        allEvents: List<T>,
        userId: String,
        mapToDate: (T) -> Date
    ): Date? {
        val saved = latestFetchedEventTimeRepository.getLatestEventTime(userId)
        return allEvents.asSequence().map { mapToDate(it) }.fold(saved) { max: Date?, value: Date ->
            if (max == null || max < value) value else max
        }
    }

    /**
     * Every status other than NOT_CONNECTED counts as online, so isOnline is true for each
     * connected status.
     */
    private object IsConnectedMapper : Function<NetworkConnectivityProvider.Status, Boolean> {
        override fun apply(it: NetworkConnectivityProvider.Status): Boolean =
            it != NetworkConnectivityProvider.Status.NOT_CONNECTED
    }

    private object CacheSizeLimitMapper : Function<SdkConfiguration, Int> {
        /**
         * This limit is passed both to engine.updateSegments and to eventDao.updateCache.
         */
        override fun apply(it: SdkConfiguration): Int = it.eventsCacheSizeLimit
    }

    private object EventToSdkEventMapper : (EventEntity) -> Event {
        override fun invoke(value: EventEntity): Event = EventEntityMapper.toEvent(value)
    }

    private object LongToMetricStatus : (Long) -> Metric {
        /**
         * The Long from runWithRetry is passed on as the seconds of the initialisation task
         * duration metric.
         */
        override fun invoke(seconds: Long): Metric = Metric.FACTORY.initialisationTaskDuration(seconds = seconds)
    }
}
