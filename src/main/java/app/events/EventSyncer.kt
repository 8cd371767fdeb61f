/*
 * Pushes stored events to the engine. Whenever the DAO signals unprocessed events, it loads them
 * and drops ids that are already in flight. It then pairs the batch with the current user and
 * session, waits for that user's segment ids, stamps the events, hands them to the engine listener
 * and writes the stamped copies back through the DAO. A set of event ids, created for each call
 * and locked on itself, is shared by NewEventFilter and EventsSaver so overlapping emissions do
 * not handle the same event twice. Nothing runs until the returned Completable is subscribed.
 */
package app.events

import app.events.dao.EventDao
import app.events.entity.EventEntity
import app.httperrors.withLogging
import app.logging.LogSink
import app.metrics.ApiCallTracker
import app.metrics.Metric
import app.rx.zipWith
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.model.Event
import engine.EventListener2
import engine.SchedulerProvider
import engine.SegmentProvider
import io.reactivex.Completable
import io.reactivex.ObservableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import tuple.Quadruple

class EventSyncer(
        private val sessionIdProvider: QueryStateStream,
        private val metricTracker: ApiCallTracker,
        private val dao: EventDao,
        private val logger: LogSink
) {

    fun processPendingEvents(engineEventTracker: EventListener2, engineScheduler: SchedulerProvider, querySegmentsProvider: SegmentProvider): Completable {
        // Ids of events currently being processed, so they are not picked up twice
        val seenEvents = mutableSetOf<EventId>()

        // switchMapSingle drops a still-running unprocessedEvents query when a newer true signal
        // arrives.
        val allUnsynchedEventsFlow = dao.hasUnprocessedEvents()
                .filter(TruthyFilter)
                .switchMapSingle { dao.unprocessedEvents() }
                .map(NewEventFilter(seenEvents))
                .filter(NonEmptyFilter)

        return allUnsynchedEventsFlow
                .withLogging(logger, "Attempting to process events")
                .toObservable()
                .zipWith(sessionIdProvider.stateChanges)
                .flatMap(SegmentsQueryMapper(querySegmentsProvider))
                .doOnNext(EventsSaver(engineEventTracker, engineScheduler, seenEvents))
                .ignoreElements()
    }

    private inner class EventsSaver(
            private val engineEventTracker: EventListener2,
            private val engineScheduler: SchedulerProvider,
            private val seenEvents: MutableSet<EventId>
    ) : Consumer<Quadruple<List<EventEntity>, String, String, List<Int>>> {
        @Throws(Exception::class)
        override fun accept(it: Quadruple<List<EventEntity>, String, String, List<Int>>) {
            val events = it.first
            val queryName = it.second
            val sessionId = it.third
            val segments = it.fourth

            // Stamps copies and leaves the loaded entities intact; userId comes from the
            // quadruple's second slot, which ResultCombiner fills with query.userId.
            val stamped = events.map { it.copy(userId = queryName, sessionId = sessionId, segments = segments) }
            // The subscription is neither kept nor awaited, so the engine call on engineScheduler
            // may run before or after dao.update below.
            Completable.fromAction(SaveTask(stamped, sessionId)).subscribeOn(engineScheduler.scheduler).subscribe()
            // SaveTask and the DAO both get the stamped copies, so toEvent reads the current userId.
            dao.update(stamped)
            // The events are stored now, release them from the in-flight set
            synchronized(seenEvents) {
                // Ids leave the set only here, so they stay marked as in flight until their batch
                // reaches this point.
                events.map { it.id }.forEach { seenEvents.remove(it) }
            }
        }

        private inner class SaveTask internal constructor(private val events: List<EventEntity>, private val sessionId: String) : Action {
            @Throws(Exception::class)
            override fun run() {
                // The engine receives Event objects built from the stamped entities, using the
                // session id passed to this task.
                metricTracker.runWithRetry({
                    engineEventTracker.onEvents(events.map { it.toEvent(sessionId) })
                }, { Metric.create(it) }
                )
                metricTracker.reset()
            }
        }
    }

    private class ResultCombiner(private val unsyncedEvents: List<EventEntity>, private val query: UserIdAndSessionId) : Function<List<Int>, Quadruple<List<EventEntity>, String, String, List<Int>>> {
        @Throws(Exception::class)
        override fun apply(it: List<Int>): Quadruple<List<EventEntity>, String, String, List<Int>> {
            // The slot order is events, user id, session id and segments; EventsSaver reads them
            // by position, so changing the order here breaks stamping.
            return Quadruple(unsyncedEvents, query.userId, query.sessionId, it)
        }

    }

    private object SegmentsExtractor : Function<Pair<String, List<Int>>, List<Int>> {
        @Throws(Exception::class)
        override fun apply(it: Pair<String, List<Int>>): List<Int> {
            return it.second
        }
    }

    private class QueryNameFilter(private val query: UserIdAndSessionId) : Predicate<Pair<String, List<Int>>> {
        @Throws(Exception::class)
        override fun test(it: Pair<String, List<Int>>): Boolean {
            // For user "u1", the pairs ("u0", [1]) and ("u1", [2, 3]) let only the second one
            // through.
            return it.first == query.userId
        }
    }

    private class SegmentsQueryMapper(private val segmentProvider: SegmentProvider) : Function<Pair<List<EventEntity>, UserIdAndSessionId>, ObservableSource<out Quadruple<List<EventEntity>, String, String, List<Int>>>> {
        @Throws(Exception::class)
        override fun apply(stateChanges: Pair<List<EventEntity>, UserIdAndSessionId>): ObservableSource<out Quadruple<List<EventEntity>, String, String, List<Int>>> {
            // If the segment stream completes without a match, firstOrError turns that into an
            // error, which ends the whole sync.
            val unsyncedEvents = stateChanges.first
            val query = stateChanges.second

            // Waits for the first segment list belonging to the current user
            return segmentProvider.observeSegmentIds()
                    .filter(QueryNameFilter(query))
                    .map(SegmentsExtractor)
                    .firstOrError()
                    .map(ResultCombiner(unsyncedEvents, query))
                    .toObservable()
        }

    }

    private object NonEmptyFilter : Predicate<List<EventEntity>> {
        @Throws(Exception::class)
        override fun test(it: List<EventEntity>): Boolean {
            // Drops empty batches, such as one where every event was already in flight after
            // NewEventFilter.
            return it.isNotEmpty()
        }
    }

    private class NewEventFilter(private val seenEvents: MutableSet<EventId>) : Function<List<EventEntity>, List<EventEntity>> {

        @Throws(Exception::class)
        override fun apply(allEvents: List<EventEntity>): List<EventEntity> {
            val unsyncedEvents = mutableListOf<EventEntity>()

            // Keeps only events not already in flight and marks all of them as seen
            synchronized(seenEvents) {
                // With incoming ids [a, b, c] and {b} already seen, this returns [a, c] and leaves
                // the set as {a, b, c}.
                allEvents.filterNotTo(unsyncedEvents) { seenEvents.contains(it.id) }

                seenEvents.addAll(allEvents.map { it.id })
            }

            return unsyncedEvents
        }

    }

    private object TruthyFilter : Predicate<Boolean> {

        @Throws(Exception::class)
        override fun test(it: Boolean): Boolean {
            // Only true emissions from hasUnprocessedEvents trigger a load.
            return it
        }
    }

    private fun EventEntity.toEvent(sessionId: String): Event {
        // timestamp is formatted by DateAdapter.toDateString; sessionId comes from the argument
        // and userId from the entity.
        return Event(
                name,
                properties,
                DateAdapter.toDateString(timestamp),
                sessionId,
                userId
        )
    }

}

private typealias EventId = String
