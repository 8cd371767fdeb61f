/*
 * Records SDK metrics, both as live figures in SdkMetrics and, for a sampled share of users, as
 * rows in the metric store. Timing and memory calls build a Metric and pass it to setListener,
 * which applies it to the live figures and emits it on a subject. observeMetrics() subscribes to
 * that subject, joins each metric with the latest config, per-user chance, event count and active
 * segment count, refreshes the totals, and then persists it. Metrics emitted before
 * observeMetrics() is subscribed are not recorded in the store.
 */
package app.metrics

import android.os.Looper
import android.os.SystemClock
import app.context.ClientContextProvider
import app.events.dao.EventDao
import app.httperrors.Setting
import app.identity.UserIdProvider
import app.logging.LogSink
import app.metrics.dao.MetricDao
import app.reporting.ErrorReporter
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.model.QueryState
import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.SdkState
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import sdk.config.ConfigProvider
import tuple.EitherFactory
import tuple.None
import tuple.Option
import tuple.Some
import tuple.Tuple5
import java.util.Date

/**
 * The random function and the date function are injected, so tests can fix the drawn chance and
 * the stored timestamp.
 */
internal class MetricTracker(
    private val queryStatesObservable: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val userIdProvider: UserIdProvider,
    private val metricChanceRepository: Setting<Pair<String, Int>>,
    private val stateSyncChanceRepository: Setting<Int>,
    private val eventDao: EventDao,
    private val metricDao: MetricDao,
    private val clientContext: ClientContextProvider,
    private val errorReporter: ErrorReporter,
    private val logger: LogSink,
    private val metricUpdater: MetricsUpdater,
    private val randomNumberFrom1To100GeneratorFunc: () -> Int,
    private val currentDateFunc: () -> Date
) : ApiCallTracker {

    /**
     * The subject is hot, so each subscriber receives only the metrics emitted after it
     * subscribes.
     */
    private val metricPublishSubject = PublishSubject.create<Metric>()

    // Reuses the stored chance for this user, or draws and stores a new one.
    private fun getMetricChance(metricName: String): Single<Int> {
        return Single.fromCallable {
            val x: Option<Int> = EitherFactory.toOption(metricChanceRepository.get())
                .filter {
                    it.first == metricName
                }
                .map { it.second }

            when (x) {
                is None -> {
                    // The drawn value replaces the stored pair, so at most one chance is kept, for
                    // the most recent key.
                    randomNumberFrom1To100GeneratorFunc().also {
                        metricChanceRepository.setValue(metricName to it)
                    }
                }
                is Some -> {
                    x.value
                }
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun persistMetric(metric: Metric, metricChance : Int, sessionEventCount: Int, activeSegmentCount: Int, config: SdkConfiguration): Completable {
        return Completable.fromAction {
            try {
                val storeOneIn = metricChance
                // Stored when the chance is within the base threshold, or within the extended one
                // while the state sync chance is low enough.
                val shouldStore =
                    (storeOneIn <= config.C() || (storeOneIn <= config.x() && (stateSyncChanceRepository.get() ?: Int.MAX_VALUE) <= config.u()))

                if (shouldStore) {
                    // This is a cap on row count: once it is reached, new metrics are dropped and
                    // no older rows are removed.
                    if (metricDao.countMetrics() < config.o()) {
                        metricDao.insertMetric(
                            sessionEventCount = sessionEventCount,
                            activeSegmentCount = activeSegmentCount,
                            anonymousId = clientContext.contextId(),
                            name = metric.name,
                            value = metric.value,
                            labels = metric.labels,
                            timestamp = currentDateFunc()
                        )
                    }
                }
            } catch (t: Throwable) {
                // The error is reported and swallowed, so one failed insert does not end the
                // observeMetrics stream.
                errorReporter.report("Cannot persist metric", t)
            }
        }.subscribeOn(Schedulers.io())
    }


    /**
     * Returns null for any other metric name, which leaves the decision to the MetricsUpdater
     * implementation; a value of 1.25 seconds becomes 1250 ms.
     */
    private fun applyMetric(metric: Metric, metrics: SdkMetrics): SdkMetrics? =
        when (metric.name) {
            "sdk_initialisation_task_duration_seconds" -> metrics.copy(
                initialisationTaskDuration = metric.value.toMillis(),
                state = SdkState.Running
            )
            "sdk_events_querylanguage_seconds" -> metrics.copy(queryEventsDuration = metric.value.toMillis())
            else -> null
        }

    override fun setListener(metric: Metric) {
        metricUpdater.update { applyMetric(metric, it) }

        // RxJava subjects must not receive onNext concurrently, and callers can be on any thread,
        // so emissions are serialized here.
        synchronized(metricPublishSubject) {
            metricPublishSubject.onNext(metric)
        }
    }

    override fun <T> runWithRetry(func: () -> T, create: (Long) -> Metric): T {
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the duration. If func
        // throws, no metric is sent and the exception propagates.
        val start = SystemClock.elapsedRealtime()
        val result = func()
        val end = SystemClock.elapsedRealtime()
        setListener(create(end - start))
        return result
    }

    override fun reset() {
        val runtime = Runtime.getRuntime()
        val inUse = runtime.totalMemory() - runtime.freeMemory()
        setListener(Metric.heapMemoryBytesUsed(inUse))
        // For example, 30 MB in use out of a 60 MB total heap gives 0.5.
        setListener(Metric.heapMemoryLimitFractionUsed(inUse.toDouble() / runtime.totalMemory()))
    }

    fun observeMetrics(): Completable {

        val config = configProvider.observeConfiguration()
        val userIds = userIdProvider.userIdObservable()
        // Each new user id triggers a lookup, so the chance follows the current user.
        val userAppHashOb = userIds.flatMapSingle { userId -> getMetricChance(userId) }
        val sessionEventCount = eventDao.countEvents().toObservable()
        val activeSegments = queryStatesObservable.map {
            it.values.filter { qs -> qs.a() }.size
        }.startWith(0)

        // withLatestFrom drops each metric that arrives before every other source has emitted at
        // least once.
        return metricPublishSubject
            .withLatestFrom(config, userAppHashOb, sessionEventCount, activeSegments)
            { metric, confi, userAppHash, sessionEventCount, activeSegmentCount
                ->
                Tuple5(metric, confi, userAppHash, sessionEventCount, activeSegmentCount)
            }.doOnNext { l ->
                val sessionEventCount = l.d
                val activeSegmentCount = l.e
                // The totals are refreshed for every metric, whether or not it is later stored.
                metricUpdater.update {
                    it.copy(
                        totalSegments = activeSegmentCount,
                        totalEvents = sessionEventCount
                    )
                }
            }.flatMapCompletable { l ->
                val metric = l.a
                val confi = l.b
                val userAppHash = l.c
                val sessionEventCount  = l.d
                val activeSegmentCount = l.e
                persistMetric(metric, userAppHash, sessionEventCount, activeSegmentCount, confi)
            }.onErrorComplete()
    }

    override fun <T> trackApiCall(name: BridgeAction, func: () -> T): T {
        val start = SystemClock.elapsedRealtime()
        val result = func()
        val end = SystemClock.elapsedRealtime()
        setListener(
            Metric.functionCallDuration(
                function = name,
                duration = end - start,
                isMainThread = Looper.myLooper() == Looper.getMainLooper()
            )
        )
        return result
    }

    /**
     * Truncates toward zero, so 0.0009 seconds becomes 0.
     */
    private fun Double.toMillis(): Long = (this * 1_000).toLong()
}
