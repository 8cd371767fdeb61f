/*
 * Tracks one page view. It emits Pageview when constructed, then adds up engaged time across pause
 * and resume segments. On close, it emits PageviewComplete with completion and engaged-seconds
 * aggregations, but only if configuration enables it. Each event goes through emit, which first
 * writes this view's id, page name and URIs into the shared tracking context. Public methods
 * synchronize on the instance, and once the session is closed they do nothing.
 */
package app.pageview

import android.net.Uri
import com.welredor.android.EventProperties
import java.util.concurrent.TimeUnit
import kotlin.math.max
import tracking.TrackingContext
import sdk.config.ConfigProvider

internal class PageviewSession(
    private val tracker: EventTracker,
    private val configProvider: ConfigProvider,
    private val timeoutMillis: Long = 500,
    private val contextStore: TrackingContext,
    private val properties: EventProperties?,
    private val pageName: String? = null,
    private val contentUri: Uri? = null,
    private val referrerUri: Uri? = null,
    private val viewId: String,
    private val clock: () -> Long
) : PausableTracker {

    /**
     * Milliseconds from finished segments; the running segment is added only in pause or close.
     */
    private var engagedMillis = 0L
    private var completion = 0f
    private var paused = false
    private var closed = false
    private var segmentStart: Long

    init {
        segmentStart = clock()
        track("Pageview", properties)
    }

    private fun emit(eventName: String, properties: EventProperties?) {
        contextStore.setViewId(viewId)
        contextStore.setPageName(pageName)
        contextStore.setContentUri(contentUri)
        contextStore.setReferrerUri(referrerUri)
        tracker.track(eventName, properties)
    }

    override fun resume(): Unit = synchronized(this) {
        if (closed || !paused) return
        segmentStart = clock()
        paused = false
    }

    override fun pause(): Unit = synchronized(this) {
        if (closed || paused) return
        // The max guards against a clock that went backwards, so a segment never subtracts time.
        engagedMillis += max(0L, (clock() - segmentStart))
        segmentStart = 0
        paused = true
    }

    override fun track(eventName: String, properties: EventProperties?) = synchronized(this) {
        if (!closed) emit(eventName, properties)
    }

    override fun close(): Unit = synchronized(this) {
        if (closed) return

        val ets = if (!paused) (max(0L, (clock() - segmentStart))) else 0L
        // Integer division gives whole seconds: 1200 ms stored plus a running 1900 ms segment is
        // 3100 / 1000 = 3.
        val engaged = (engagedMillis + ets) / 1000
        val aggregations = EventProperties
            .fromProperties(
                "PageviewEngagement" to EventProperties.from(
                    "completion" to completion,
                    "engaged_time" to engaged
                )
            )
        // Emits only if the first configuration value enables engagement; no value, false, a
        // timeout or an error all complete with no event.
        configProvider
            .observeConfiguration()
            .map { it.pageviewEngagementEnabled }
            .first(false)
            .filter { it }
            .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .onErrorComplete()
            .subscribe {
                val propertiesWithAggregations =
                    properties
                        ?.toBuilder()
                        ?.with("aggregations", aggregations)?.build()
                        ?: EventProperties
                            .Builder()
                            .with("aggregations", aggregations)
                            .build()
                emit("PageviewComplete", propertiesWithAggregations)
            }
        // This is set right after subscribing. The callback calls emit directly, so this flag does
        // not block it.
        closed = true
    }
}
