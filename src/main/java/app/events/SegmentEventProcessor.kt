/*
 * Tracks which numbered segments the current user belongs to, and publishes each new (userId,
 * segment set) pair through a replaying subject. resetEvents watches query-state updates for the
 * session's user and diffs each update against the stored segments to build SegmentExit and
 * SegmentEntry events. It then feeds those events to saveEvents, which folds them into the stored
 * set. saveQueryStates replaces the set directly. All reads and writes of currentUserId and
 * segments happen while holding the instance lock.
 */
package app.events

import app.context.ClientContextProvider
import app.events.dao.EventDao
import app.events.entity.EventEntity
import app.logging.LogSink
import app.query.extractIds
import tuple.Option
import arrow.core.toOption
import com.welredor.android.engine.model.QueryState
import engine.StateProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import sdk.config.ConfigProvider

internal class SegmentEventProcessor(
    private val eventDao: EventDao,
    private val sessionIdProvider: QueryStateStream,
    private val clientContextProvider: ClientContextProvider,
    private val configProvider: ConfigProvider,
    private val logger: LogSink
) : SegmentEventProcessorApi {
    //This should be accessed in a synchronized block
    private val segmentStateRelay = BehaviorSubject.create<Pair<String, Set<String>>>()
    /**
     * User whose segments are held in segments; a change of user makes saveEvents start again from
     * an empty set.
     */
    private var currentUserId: String? = null
    /**
     * Segment numbers last published; mapToEventEntities diffs new query states against this set.
     */
    private var segments: Set<Int> = emptySet()

    @Synchronized
    override fun saveQueryStates(userId: String, queryState: Map<String, QueryState>) {
        logger.logD { "SegmentEventProcessor::initialiseWithUser($userId)" }
        // Replaces the stored set with the query-state ids outright, without building any entry or
        // exit events.
        setSegmentState(userId, queryState.extractIds().toSet())
    }

    override fun resetEvents(queryStateProvider: StateProvider): Completable {
        return queryStateProvider.observeStates().withLatestFrom(
            sessionIdProvider.getStateChanges(),
            configProvider.observeConfiguration().map { it.eventsCacheSizeLimit }
        ) { q, p, maxEvents ->
            Triple(p, q, maxEvents)
        }.filter {
            // Drops query-state emissions whose user differs from the latest session state's user,
            // so events are only built for the session's user.
            it.first.getUserId() == it.second.first
        }.map {
            Triple(
                it.first, it.second.second, it.third
            )
        }.subscribeOn(
            Schedulers.computation()
        ).timestamp().doOnNext {
            // Holds the same lock as the @Synchronized methods, so the diff against segments and
            // the update through saveEvents run as one step.
            synchronized(this@SegmentEventProcessor) {
            val events =
                mapToEventEntities(it.value().second, it.time())

            val maxEvents = it.value().third

            // Must run after mapToEventEntities, because saveEvents overwrites segments, which
            // that diff reads.
            saveEvents(it.value().first.getUserId(), events)

            // limitEvents receives the events as varargs and is skipped when the diff produced
            // nothing.
            events.toList().toTypedArray().run {
                if (asSequence().any()) eventDao.limitEvents(
                    maxEvents,
                    *this
                )
            }
            }
        }.ignoreElements()
    }

    @Synchronized
    override fun saveEvents(userId: String, events: Sequence<EventEntity>) {
        logger.logD { "SegmentEventProcessor::processEvents($userId) - ${events.count()}" }
        // return if the userId has not changed and there are no events to save
        if (userId == currentUserId && events.count() == 0) {
            return
        }

        // Sorting is stable, so same-timestamp exits from mapToEventEntities stay ahead of its
        // entries; events of other types map to null and are dropped.
        val segmentEventsAdjustments = events.sortedBy {
            it.eventTimestamp
        }.mapNotNull { event ->
            when (event.eventType) {
                "SegmentEntry" -> event.segmentPair(true)
                "SegmentExit" -> event.segmentPair(false)
                else -> null
            }
        }

        val entries = segmentEventsAdjustments.filter { it.second }.map { it.first }
        val exits = segmentEventsAdjustments.filter { !it.second }.map { it.first }

        logger.logD { "SegmentEventProcessor::processEvents - entries: ${entries.joinToString()}" }
        logger.logD { "SegmentEventProcessor::processEvents - exits: ${exits.joinToString()}" }

        // For a different user the adjustments start from an empty set, not the previous user's
        // segments.
        val newSegmentState = applySegmentChanges(
            oldSegmentState = if (userId == currentUserId) segments else emptySet(),
            segmentAdjustments = segmentEventsAdjustments
        )

        setSegmentState(userId, newSegmentState)
    }

    /**
     * Being a BehaviorSubject, new subscribers get the last published pair at once, and hide stops
     * callers from pushing values into it.
     */
    override fun observeEventKeys(): Observable<Pair<String, Set<String>>> =
        segmentStateRelay.hide()

    /**
     * We need the following:
     *  1. The set of known segments currently
     *  2. The intersection of (1) with the set of query_states
     *  3. The exclusion of (2) from the set of query_states
     *  4. The exclusion of query_states from (2)
     *
     *  List (4) is removed, List(3) is entries
     *  Lists (3), (4) are map(entry -> event)
     *
     *  We use entries and exit lists to update (1)
     */
    private fun mapToEventEntities(
        queryState: Map<String, QueryState>,
        timestamp: Long
    ): Sequence<EventEntity> {
        val timeOfEvent = Date(timestamp)

        logger.logD { "SegmentEventProcessor::queryState $queryState" }

        val queryStateSet = queryState.extractIds()
        logger.logD { "SegmentEventProcessor::mapQueryStatesToSet: $queryStateSet" }

        // Stored segments whose string form is a key of the query-state map.
        val segmentsStateOverlap = segments.filter { queryState.containsKey(it.toString()) }

        // For example, with segments {1,2}, keys "2" and "3", and extractIds giving 2 and 3:
        // overlap is [2], entries {3}, exits {1}.
        val newEntries = queryStateSet.toSet()
            .minus(segmentsStateOverlap)
            .asSequence()
            .map { "SegmentEntry" to it }

        val newExits = segments
            .minus(queryStateSet)
            .asSequence()
            .map { "SegmentExit" to it }

        logger.logD { "SegmentEventProcessor::mapToEventEntities - current segments: $segmentsStateOverlap" }
        logger.logD {
            "SegmentEventProcessor::mapToEventEntities - new entries: ${
                newEntries.map { it.second }.joinToString()
            }"
        }
        logger.logD {
            "SegmentEventProcessor::mapToEventEntities - new exits: ${
                newExits.map { it.second }.joinToString()
            }"
        }

        // Exits come before entries, and every event shares one timestamp and carries all current
        // query ids as impressions.
        return sequenceOf(newExits, newEntries).flatMap { list ->
            list.map { (kind, segment) ->
                EventEntity(
                    userId = null,
                    eventType = kind,
                    eventTimestamp = timeOfEvent,
                    sessionId = null,
                    viewId = clientContextProvider.viewId,
                    impressions = queryStateSet.toList(),
                    properties = mapOf(
                        "segment_number" to segment,
                        "client" to clientContextProvider.clientInfo
                    ),
                    status = "UNPUBLISHED"
                )
            }
        }
    }

    /**
     * Callers must hold the instance lock; segments is assigned before emitting, so subscribers
     * never see a set newer than the stored one.
     */
    private fun setSegmentState(
        userId: String,
        newSegmentState: Set<Int>
    ) {
        currentUserId = userId

        logger.logD { "SegmentEventProcessor::setSegmentState($userId) - old size: ${segments.size}, new size: ${newSegmentState.size}" }
        logger.logD { "SegmentEventProcessor::setSegmentState - old segments: $segments" }
        logger.logD { "SegmentEventProcessor::setSegmentState - new segments: $newSegmentState" }

        segments = newSegmentState
        segmentStateRelay.onNext(userId to newSegmentState.map { it.toString() }.toSet())
    }

    private fun applySegmentChanges(
        oldSegmentState: Set<Int>,
        segmentAdjustments: Sequence<Pair<Int, Boolean>>
    ): Set<Int> {
        // Adjustments apply in order, so the last one for a segment wins: old {5} with (5, exit)
        // then (5, entry) gives {5}.
        return segmentAdjustments.fold(oldSegmentState) { bundleAcc, (response, isIn) ->
            val mutableMap = bundleAcc.toMutableSet()
            if (isIn) {
                mutableMap.add(response)
            } else {
                mutableMap.remove(response)
            }
            mutableMap.toSet()
        }
    }

    // rough logic to convert event properties to a segment ID and whether it's an entry or exit
    private fun EventEntity.segmentPair(isEntry: Boolean): Pair<Int, Boolean>? {
        // Yields null when the event has no usable segment number, so saveEvents skips it.
        return segmentNumberDecimal.map {
            it to isEntry
        }.orNull()
    }

    private val EventEntity.segmentNumberDecimal
        get() = properties["segment_number"].toOption()
            .flatMap {
                // A Double is truncated to Int (4.0 gives 4); any other type, or a missing key,
                // gives an empty option.
                when (it) {
                    is Double -> Option.just(it.toInt())
                    is Int -> Option.just(it)
                    else -> Option.empty()
                }
            }

    companion object
}
