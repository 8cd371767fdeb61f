/*
 * Sends locally stored events to the event API in batches, driven by the unpublished-event count
 * and the latest SDK configuration. Each count/configuration pair passes through RetryDelayMapper
 * and PositiveCountFilter, then loads the unpublished events, drops those already in a request,
 * and splits the rest into chunks of eventsBatchSizeLimit. Each chunk becomes one deferred
 * trackEvents call whose outcome rewrites every event's stored status through dao.updateEvent. The
 * in-flight id set links the loading step to each request's completion, so an event is not sent
 * twice while a request carrying it is still running.
 */
package app.events

import app.db.EventEntity
import app.events.dao.EventDao
import app.httperrors.isClientError
import app.httperrors.isSuccess
import app.httperrors.logBackpressure
import app.httperrors.printDeveloperMessageOnError
import app.httperrors.printDeveloperMessageOnSuccess
import app.logging.LogSink
import app.metrics.ApiCallTracker
import app.metrics.Metric
import app.network.NetworkErrorLogger
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit
import sdk.config.ConfigProvider

/**
 * Publisher that is responsible for publishing events created by the client and saved locally
 */
class EventPublisher(
    private val api: EventApi,
    private val dao: EventDao,
    private val networkErrorHandler: NetworkErrorLogger,
    private val metricTracker: ApiCallTracker,
    private val logger: LogSink,
    private val configProvider: ConfigProvider
) {

    /**
     * Publishes all events we have stored locally which have not yet been sent to out api
     *
     * @return Completable signifying success or error
     */
    fun publishUnsentEvents(): Completable {
        // Created once per call, so only the batches of this Completable share it; it is guarded
        // by synchronized because request callbacks and the loading step can run concurrently.
        val inFlightIds = mutableSetOf<Long>()
        return ph.a_2.a(
            dao.countUnpublishedEvents(),
            configProvider.observeConfiguration().toFlowable(BackpressureStrategy.LATEST)
        )
            .i()
            .h(RetryDelayMapper)
            .s(PositiveCountFilter)
            .x { (_, configuration) ->
                dao.unpublishedEvents()
                    .v { unsentEvents ->
                        // Skip events which are already being published and mark all of them as in flight
                        synchronized(inFlightIds) {
                            // Filtering happens before adding: with unsent ids {1,2,3} and
                            // in-flight {2}, only 1 and 3 are sent, and in-flight becomes {1,2,3}.
                            val filtered = unsentEvents.filter { it.id !in inFlightIds }
                            inFlightIds += unsentEvents.map { it.id }
                            filtered
                        }
                    }
                    .v { unsentEvents ->
                        unsentEvents to configuration
                    }
                    .p { (unsentEvents, configuration) ->
                        // separate into batches in order to not exceed server side max limit
                        Flowable.fromIterable(unsentEvents.chunked(configuration.eventsBatchSizeLimit))
                            // Don't send empty batch to API
                            .s(NonEmptyListFilter)
                            .logBackpressure(logger, "Attempting to publish events")
                            .v { events ->
                                // post tracked events to events api
                                Single.defer {
                                    // Building the bodies inside defer makes a missing userId or
                                    // sessionId become an error of this chunk's Single instead of
                                    // failing the outer chain.
                                    api
                                        .trackEvents(
                                            trackAliases = false,
                                            trackRequestItems = events.toTrackEventBodies()
                                        )
                                }
                                    .doOnEvent { _, _ ->
                                        // Remove the in flight ids once the request has finished
                                        synchronized(inFlightIds) {
                                            // Freeing the ids after either outcome lets a later
                                            // load pick up events whose status was left unchanged.
                                            inFlightIds -= events.map { it.id }
                                        }
                                        // The metric counts the chunk size whether the request
                                        // succeeded or failed.
                                        metricTracker.track(Metric.EventsSent(events.size))
                                    }
                                    .e(networkErrorHandler.logError(messageFactory = TrackingErrorMessage))
                                    .printDeveloperMessageOnError(logger, "publishing events")
                                    .printDeveloperMessageOnSuccess(logger) { response ->
                                        "Published events with names (${events.map { it.name }.toSet().joinToString(", ")}) (Accepted: ${response.count { it.code == 200 }} / ${response.size})"
                                    }
                                    .doOnError { error ->
                                        when {
                                            // Client errors mark the whole chunk INVALID;
                                            // IOExceptions and other HttpExceptions leave the
                                            // stored status untouched, so those events stay
                                            // eligible for a later attempt.
                                            error is HttpException && error.code().isClientError() -> {
                                                // Discard events which are not posting to API - either will never succeed or have validation errors
                                                events.forEach { event -> dao.updateEvent(event.id, event.time, "INVALID") }
                                            }
                                            else -> {
                                                // Discard events on errors which are neither IO nor HTTP errors
                                                if (error !is IOException && error !is HttpException) {
                                                    // Covers the IllegalStateException from
                                                    // toTrackEventBodies, so a chunk with a null userId
                                                    // or sessionId is marked INVALID rather than
                                                    // retried.
                                                    events.forEach { event -> dao.updateEvent(event.id, event.time, "INVALID") }
                                                }
                                                // Failure is counted only in this branch, not for
                                                // client errors.
                                                metricTracker.track(Metric.EventsFailed(events.size))
                                            }
                                        }
                                    }
                                    .toMaybe()
                                    .onErrorResumeNext(EmptyOnErrorMapper)
                                    .flatMapObservable { responses ->
                                        ph.b_2.c(
                                            Observable.fromIterable(events),
                                            Observable.fromIterable(responses)
                                        )
                                            .doOnNext { (event, response) ->
                                                when (val either = response.body) {
                                                    is e.a_2.c_2 -> {
                                                        // Each event is paired with one response, and the
                                                        // status is taken from that response.
                                                        val trackEventResponse = either.d()
                                                        val id = event.id
                                                        // Stores the server's time rather than event.time,
                                                        // unlike the failure paths, which keep the local
                                                        // time.
                                                        val serverEventTime = trackEventResponse.time
                                                        // Success is checked first; a successful response
                                                        // stores the server-assigned id as the status, a
                                                        // client error stores INVALID, any other code stores
                                                        // UNPUBLISHED.
                                                        val syncStatus = when {
                                                            response.code.isSuccess() -> trackEventResponse.id
                                                            response.code.isClientError() -> "INVALID"
                                                            else -> "UNPUBLISHED"
                                                        }
                                                        dao.updateEvent(id, serverEventTime, syncStatus)
                                                    }

                                                    is e.a_2.b_2 -> {
                                                        // A response carrying an error body marks just that
                                                        // event INVALID, while the other events in the chunk
                                                        // keep their own outcomes.
                                                        val error = either.d()
                                                        logger.warning {
                                                            "Error publishing event with name \"${event.name}\":\n${error.message}"
                                                        }
                                                        // Discard events which are not being accepted by API - will never succeed
                                                        dao.updateEvent(event.id, event.time, "INVALID")
                                                    }
                                                }
                                            }
                                    }
                                    .toFlowable(BackpressureStrategy.ERROR)
                            }
                            .ignoreElements()
                    }
            }
    }

    /**
     * error() throws IllegalStateException when userId or sessionId is null. This runs inside
     * the deferred request, so doOnError on the request sees it.
     */
    private fun List<EventEntity>.toTrackEventBodies() =
        map { event ->
            TrackEventBody(
                user_id = event.userId ?: error("userId is null"),
                event = event.name,
                properties = event.properties,
                client_time = event.time,
                session_id = event.sessionId ?: error("sessionId is null"),
                view_id = event.viewId,
                traits = event.segments
            )
        }

    /**
     * Stops work when nothing is unpublished; a count of 0 produces no load and no request.
     */
    private object PositiveCountFilter : vg.q_2<Pair<Int, SdkConfiguration>> {
        override fun test(pair: Pair<Int, SdkConfiguration>): Boolean =
            pair.first > 0
    }

    /**
     * Chooses how long to wait before loading, based on how many events are waiting.
     */
    private object RetryDelayMapper : vg.o_2<Pair<Int, SdkConfiguration>, Flowable<Long>> {
        override fun apply(t: Pair<Int, SdkConfiguration>): Flowable<Long> {
            val (count, config) = t

            return Flowable
                .Z(
                    when {
                        // With eventsBatchSizeLimit 50, a count of 50 or more waits 0 seconds
                        // because a full batch is ready; a count of 10 waits publishDelaySeconds
                        // so more events can gather.
                        count >= config.eventsBatchSizeLimit -> 0
                        else -> config.publishDelaySeconds
                    },
                    TimeUnit.SECONDS
                )
        }
    }

    /**
     * Keeps any empty chunk from reaching the API.
     */
    private object NonEmptyListFilter : vg.q_2<List<EventEntity>> {
        override fun test(t: List<EventEntity>): Boolean {
            return t.isNotEmpty()
        }
    }

    /**
     * Supplies the fixed message that networkErrorHandler.logError logs for failed chunk requests.
     */
    private object TrackingErrorMessage : () -> String {
        override fun invoke(): String = "Error tracking events"
    }

    /**
     * Ignores the Throwable and returns the same result for every error, because doOnError has
     * already updated statuses and metrics for that chunk.
     */
    private object EmptyOnErrorMapper : vg.o_2<Throwable, Maybe<List<TrackBatchEventResponse>>> {
        override fun apply(t: Throwable): Maybe<List<TrackBatchEventResponse>> {
            return Maybe.f()
        }
    }
}
