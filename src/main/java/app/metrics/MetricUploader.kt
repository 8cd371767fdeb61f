/*
 * Uploads stored metrics to the metric API as a Completable. The DAO's unpublished-metric stream
 * is paired with the latest configuration, a timer is built per pair to pick the send delay, and
 * each context's metrics are then read from the DAO. Those metrics go out in chunks of at most
 * metricBatchSizeLimit items, one request per chunk: for example, 120 metrics with a limit of 50
 * are sent as 50, 50 and 20.
 */
package app.metrics

import app.httperrors.FlowUtils
import app.httperrors.isClientError
import app.logging.LogSink
import app.metrics.dao.MetricDao
import app.metrics2.MetricContextEntity
import app.metrics2.MetricEntity
import app.network.NetworkErrorLogger
import app.rx.RxCombine
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.metrics.api.models.MetricBody
import com.welredor.android.metrics.api.models.MetricContext
import com.welredor.android.metrics.api.models.MetricItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import retrofit2.HttpException
import sdk.config.ConfigProvider
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The enabled flag decides whether item timestamps are sent.
 */
internal class MetricUploader(
    private val api: MetricApi,
    private val dao: MetricDao,
    private val networkErrorHandler: NetworkErrorLogger,
    private val logger: LogSink,
    private val configProvider: ConfigProvider,
    private val enabled: Boolean
) {

    /**
     * Attempts to publish the metrics in the database, batched per context.
     * Network and HTTP errors are swallowed.
     */
    fun sendPendingMetrics(): Completable {
        // Each emission pairs the unpublished-metric list with the configuration, destructured
        // below as (contexts, config); with LATEST backpressure, only the newest configuration is
        // kept when downstream lags.
        return RxCombine.combineLatest(
            dao.unpublishedMetric(),
            configProvider.observeConfiguration().toFlowable(BackpressureStrategy.LATEST)
        )
            .h { (_, config) ->
                Flowable.timer(
                    if (dao.count() >= config.metricBatchSizeLimit) {
                        // When the stored count has reached the batch limit, the delay is zero:
                        // for example, 50 stored with a limit of 50 sends without waiting.
                        0L
                    } else {
                        // Below the limit, the delay is config.p() as a Long, read as seconds.
                        config.p().toLong()
                    },
                    TimeUnit.SECONDS
                )
            }
            .x { (contexts, config) ->
                Flowable.fromIterable(contexts)
                    .x { context ->
                        dao.metricsForContext(context.id)
                            .x { metricList ->
                                FlowUtils.withLogging(
                                    Flowable.fromIterable(metricList.chunked(config.metricBatchSizeLimit)),
                                    logger,
                                    "Attempting to publish metrics"
                                )
                                    .x { entities ->
                                        api.trackMetrics(
                                            referrer = if (context.referrer.isNotEmpty()) context.referrer else null,
                                            metricsBody = MetricBody(
                                                metricContext = buildMetricContext(context),
                                                metrics = entities.map { buildMetricItem(it) }
                                            )
                                        )
                                            .doOnError { e ->
                                                if (e is HttpException && e.code().isClientError()) {
                                                    // On an HTTP error whose code passes isClientError,
                                                    // the chunk and its context go back to the DAO
                                                    // through restoreMetrics before later handlers see
                                                    // the error.
                                                    dao.restoreMetrics(context, entities)
                                                }
                                            }
                                            .i { dao.restoreMetrics(context, entities) }
                                            .f(networkErrorHandler.logErrorCompletable { "Error tracking events" })
                                            .onErrorResumeNext { t ->
                                                if (t is IOException || t is HttpException) {
                                                    // Network and HTTP failures end this chunk as
                                                    // completed instead of re-raising.
                                                    Completable.complete()
                                                } else {
                                                    // Any other error is re-raised, and the outer
                                                    // onErrorComplete then ends the upload as completed.
                                                    Completable.error(t)
                                                }
                                            }
                                    }
                            }
                    }
            }
            .onErrorComplete()
    }

    /**
     * Copies name, value and dimensions; the timestamp is sent only when enabled is true,
     * otherwise null.
     */
    private fun buildMetricItem(metricEntity: MetricEntity) =
        MetricItem(
            name = metricEntity.name,
            value = metricEntity.value,
            dimensions = metricEntity.dimensions,
            timestamp = if (enabled) metricEntity.time else null
        )

    /**
     * The platform is fixed to "android" and the counts come from the stored context; the referrer
     * goes separately, as null when empty.
     */
    private fun buildMetricContext(context: MetricContextEntity) =
        MetricContext(
            platform = "android",
            eventCount = context.eventCount,
            segmentCount = context.segmentCount
        )
}
