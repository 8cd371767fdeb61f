/*
 * Tracks a single page view. It takes a random page id, builds a PageviewSession from the api's
 * event tracker, event source and clock, and logs a Pageview event as soon as it is created. Each
 * public method runs inside trackApiCall with its own BridgeAction, logs a warning, and then does
 * its work inside api.configure.
 */
package welredor.core

import android.net.Uri
import com.welredor.android.EventProperties
import java.util.UUID
import app.metrics.BridgeAction
import app.pageview.PageviewSession
import app.pageview.PausableTracker
import app.pageview.ViewId

internal class PageTrackerImpl(
    private val api: PageTrackerApi,
    properties: EventProperties?,
    name: String?,
    url: Uri?,
    referrer: Uri?
) : PausableTracker {

    /**
     * Each tracker gets a fresh random UUID, so every page view has its own id, which the session
     * and all of its log lines share.
     */
    private val pageId = ViewId.requireValue(UUID.randomUUID().toString())

    private val tracker = PageviewSession(
        eventTracker = api.config.eventTracker,
        eventSource = api.eventSource,
        clock = api.clock,
        properties = properties,
        name = name,
        url = url,
        referrer = referrer,
        pageId = pageId,
        timeProvider = { System.currentTimeMillis() }
    )

    init {
        recordPageEvent(pageId, "Pageview", properties)
    }

    /**
     * This only logs the event at warning level and clears the api's current page. Delivering the
     * event is left to the session's track call.
     */
    private fun recordPageEvent(id: String, name: String, properties: EventProperties?) {
        api.scope.warning {
            """Page event tracked (id: $id)
                           |name: $name
                           |${properties?.let { "properties: $it" }}""".trimMargin()
        }
        api.clearCurrentPage()
    }

    override fun close() = api.apiCallTracker.trackApiCall(BridgeAction.CLOSE_PAGE_TRACKER) {
        api.scope.warning { "Page stopped (id: $pageId)" }

        api.configure {
            api.clearCurrentPage()
            tracker.close()
        }
    }

    override fun resume() = api.apiCallTracker.trackApiCall(BridgeAction.RESUME_PAGE_TRACKER) {
        api.scope.warning { "Page resumed (id: $pageId)" }

        api.configure {
            api.clearCurrentPage()
            tracker.resume()
        }
    }

    override fun pause() = api.apiCallTracker.trackApiCall(BridgeAction.PAUSE_PAGE_TRACKER) {
        api.scope.warning { "Page paused (id: $pageId)" }

        api.configure {
            // Unlike close and resume, pause leaves the current page as it is.
            tracker.pause()
        }
    }

    override fun track(
        eventName: String,
        properties: EventProperties?
    ) = api.apiCallTracker.trackApiCall(BridgeAction.TRACK_EVENT_PAGE_TRACKER) {
        api.configure {
            recordPageEvent(pageId, eventName, properties)
            tracker.track(eventName, properties)
        }
    }
}
