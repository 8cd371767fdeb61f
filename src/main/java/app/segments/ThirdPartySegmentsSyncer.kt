/*
 * Keeps the latest (user id, segment ids) pair from a SegmentProvider. Each time third-party data
 * is tracked, it stores one event per data entry, stamped with the matching user's segments.
 * syncSegments feeds segmentsSubject. track takes the first state change and the first cache
 * limit, then waits on segmentsSubject for a pair with the same user id before building and
 * inserting events. If track runs before a matching pair exists, the insert waits until one
 * arrives.
 */
package app.segments

import app.events.QueryStateStream
import app.events.UserIdAndSessionId
import app.events.dao.EventDao
import app.reporting.ErrorReporter
import com.welredor.android.config.api.model.SdkConfiguration
import context.ClientContextProvider
import engine.SegmentProvider
import entity.EventEntity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.Callable
import sdk.config.ConfigProvider

class ThirdPartySegmentsSyncer(
    private val eventDao: EventDao,
    private val sessionIdProvider: QueryStateStream,
    private val clientContextProvider: ClientContextProvider,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter
) : SegmentSyncer, ThirdPartyDataTracker {
    private val thirdPartyDataSubject: PublishSubject<Map<String, List<String>>> = PublishSubject.create()
    /**
     * Holds only the latest pair and replays it to each new subscriber, which lets a later track
     * call find the current segments at once.
     */
    private val segmentsSubject: BehaviorSubject<Pair<String, List<Int>>> = BehaviorSubject.create()

    companion object

    override fun syncSegments(
        initialQuerySegments: Pair<String, List<Int>>,
        querySegmentsProvider: SegmentProvider
    ): Completable {
        // This is pushed before subscribing to the provider, so a track call made meanwhile can
        // already match this user.
        segmentsSubject.onNext(initialQuerySegments)

        // Updates reach segmentsSubject only while the returned Completable is subscribed; it ends
        // when the provider's stream ends or errors.
        return querySegmentsProvider.observeSegmentIds()
            .doOnNext(segmentsSubject::onNext)
            .ignoreElements()
    }

    override fun track(thirdPartyData: Map<String, List<String>>) {
        // zip pairs the first state change with the first cache limit, and firstOrError keeps that
        // pair, failing if either stream completes empty. Any error in the chain goes to
        // errorReporter.
        Observables.zip(
            sessionIdProvider.stateChanges,
            configProvider.observeConfiguration().map(EventsCacheLimitMapper)
        )
            .firstOrError()
            .flatMap(SaveEventsMapper(this, thirdPartyData))
            .subscribeOn(Schedulers.io())
            .subscribeBy({ errorReporter.report("Cannot persist third party data event", it) }, IgnoreResult)

        // This emits at once, without waiting for the asynchronous insert to finish or succeed.
        thirdPartyDataSubject.onNext(thirdPartyData)
    }

    /**
     * Every event from one call gets the same segmentIds, while originDate is read separately as
     * each event is built.
     */
    private fun buildEvents(
        thirdPartyData: Map<String, List<String>>,
        userIdAndSessionId: UserIdAndSessionId,
        segmentIds: List<Int>
    ): List<EventEntity> {
        // Builds one event per provider entry, so an empty map inserts nothing. The user and
        // session ids come from the given state.
        return thirdPartyData.map { (provider, segments) ->
            EventEntity(
                userId = userIdAndSessionId.userId,
                type = "ThirdPartySegments",
                originDate = Date(System.currentTimeMillis()),
                sessionId = userIdAndSessionId.sessionId,
                visitId = null,
                segments = segmentIds,
                properties = mapOf(
                    "data_provider" to provider,
                    "segments" to segments,
                    "client" to clientContextProvider.clientContext()
                ),
                syncState = "UNPUBLISHED"
            )
        }
    }

    /**
     * Only the first limit matters, since track keeps a single zipped pair.
     */
    private object EventsCacheLimitMapper : Function<SdkConfiguration, Int> {
        override fun apply(it: SdkConfiguration): Int {
            return it.eventsCacheSizeLimit
        }
    }

    /**
     * Holds the syncer so this nested class can reach its private segmentsSubject, eventDao and
     * buildEvents.
     */
    private class SaveEventsMapper(
        private val segmentSyncer: ThirdPartySegmentsSyncer,
        private val thirdPartyData: Map<String, List<String>>
    ) : Function<Pair<UserIdAndSessionId, Int>, SingleSource<out List<Long>>> {
        override fun apply(userAndEventCacheLimit: Pair<UserIdAndSessionId, Int>): SingleSource<out List<Long>> {
            val (userIdAndSessionId, eventCacheLimit) = userAndEventCacheLimit

            // The filter skips other users' pairs: a held ("a", [3, 7]) passes for user "a" and
            // yields [3, 7], while a held pair for "b" makes the chain wait. The empty default
            // applies only if segmentsSubject completes without a match.
            return segmentSyncer
                .segmentsSubject
                .filter(MatchingSegmentsFilter(userIdAndSessionId))
                .map(SegmentsMapper)
                .first(emptyList())
                .map(ThirdPartyEventsMapper(userIdAndSessionId))
                .flatMap(InsertEventsMapper(eventCacheLimit))
        }

        /**
         * This is declared inner so apply can read the enclosing mapper's thirdPartyData.
         */
        private inner class ThirdPartyEventsMapper(
            private val userIdAndSessionId: UserIdAndSessionId
        ) : Function<List<Int>, List<EventEntity>> {
            override fun apply(segmentIds: List<Int>): List<EventEntity> =
                segmentSyncer.buildEvents(thirdPartyData, userIdAndSessionId, segmentIds)
        }

        private inner class InsertEventsMapper(
            private val maxEvents: Int
        ) : Function<List<EventEntity>, SingleSource<out List<Long>>> {

            override fun apply(events: List<EventEntity>): SingleSource<out List<Long>> {
                // fromCallable defers the insert until flatMap subscribes, and an exception from
                // the DAO becomes this Single's error.
                return Single
                    .fromCallable(EventInsertCallable(events))
            }

            private inner class EventInsertCallable(
                private val events: List<EventEntity>
            ) : Callable<List<Long>> {
                override fun call(): List<Long> =
                    segmentSyncer.eventDao.insertEvents(maxEvents, *events.toTypedArray())
            }
        }

        object SegmentsMapper : Function<Pair<String, List<Int>>, List<Int>> {
            override fun apply(input: Pair<String, List<Int>>): List<Int> {
                val (_, segments) = input

                return segments
            }
        }

        class MatchingSegmentsFilter(private val userIdAndSessionId: UserIdAndSessionId) : Predicate<Pair<String, List<Int>>> {
            override fun test(segments: Pair<String, List<Int>>): Boolean {
                // Only the user id is compared; the session id plays no part in matching.
                val (userId, _) = segments

                return userId == userIdAndSessionId.userId
            }
        }
    }

    /**
     * The success result is discarded; failures are handled only through the error callback.
     */
    private object IgnoreResult : (List<Long>) -> Unit {
        override fun invoke(p1: List<Long>) {
        }
    }
}
