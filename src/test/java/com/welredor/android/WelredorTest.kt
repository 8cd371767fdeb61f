package com.welredor.android

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.ads2.AdTargeting
import app.ads2.WelredorManager
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppRunner
import stubserver.WelredorServices
import tracking.Screen
import tracking.WelredorTracker
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelredorTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /** Also before: an earlier test's Application may have left the process-wide SDK running. */
    @Before
    @After
    fun tearDown() {
        WelredorManager.instance.close()
    }

    @Test
    fun pageEventsAreQueuedOnTheDeviceWhileNoServerIsSet() {
        System.clearProperty(WelredorManager.BASE_URL_SETTING)
        WelredorManager.instance.createWelredor(context)
        val page = WelredorManager.instance.welredor!!.trackPage(
            EventProperties.from("content" to EventProperties.from("label" to "Tarte aux pommes")), "recipe", null, null
        )
        page.track("UAEvent", EventProperties.from("action" to "nutriscore"))
        page.close()
        WelredorManager.instance.close()

        // A new start of the SDK reads the same queue back from the device.
        WelredorManager.instance.createWelredor(context)
        val queued = WelredorManager.instance.welredor!!.pendingEvents()
        assertEquals(listOf("Pageview", "UAEvent", "PageviewComplete"), queued.map { it.getString("name") })
        assertEquals("Tarte aux pommes", queued[0].getJSONObject("properties").getJSONObject("content").getString("label"))
        assertEquals(0, queued[2].getJSONObject("properties").getJSONObject("aggregations")
            .getJSONObject("PageviewEngagement").getInt("engaged_time"))
        assertEquals(queued[0].getString("view_id"), queued[2].getString("view_id"))
    }

    @Test
    fun afterTheTaskRootClosesTheSessionTheSameScreenStartsANewPage() {
        System.clearProperty(WelredorManager.BASE_URL_SETTING)
        val tracker = WelredorTracker().apply { enableTracking(context) }
        tracker.trackScreenView(Screen.SEARCH, Screen.SEARCH.toParams())
        tracker.setOptInState(true)
        tracker.trackScreenView(Screen.SEARCH, Screen.SEARCH.toParams())
        assertEquals(listOf("Pageview", "PageviewComplete", "Pageview"),
            WelredorManager.instance.welredor!!.pendingEvents().map { it.getString("name") })
    }

    @Test
    fun aFailedBatchStaysQueuedAndIsSentLaterThenSegmentsFollowThePagesViewed() {
        val attempts = AtomicInteger()
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                attempts.incrementAndGet()
                exchange.sendResponseHeaders(503, -1)
                exchange.close()
            }
            start()
        }
        try {
            System.setProperty(WelredorManager.BASE_URL_SETTING, "http://127.0.0.1:${refusing.address.port}/")
            WelredorManager.instance.createWelredor(context)
            WelredorManager.instance.welredor!!.track("first", null)
            waitUntil { attempts.get() == 1 }
            assertEquals("first", WelredorManager.instance.welredor!!.pendingEvents().last().getString("name"))
            WelredorManager.instance.close()
        } finally {
            refusing.stop(0)
        }

        // Started again with the stand-in server: the app's tracker reports the pages viewed.
        AppRunner.startServer()
        val tracker = WelredorTracker().apply { enableTracking(context) }
        val welredor = WelredorManager.instance.welredor!!
        tracker.trackScreenView(Screen.SEARCH, Screen.SEARCH.toParams())
        tracker.trackScreenView(Screen.RECIPE, Screen.RECIPE.toParams() + ("screename" to "Quiche lorraine"))
        // The data set's segments of a recipe reader (1001) and a searcher (1003); three recipes make a regular cook (1002).
        waitUntil { welredor.currentReactions["dfp"] == listOf(1001, 1003) }
        assertEquals(listOf(1001, 1003), welredor.currentReactions["dfp"])
        val sent = WelredorServices.batches().flatten().map { it.jsonObject }
            .filter { it.getValue("user_id").jsonPrimitive.content == welredor.currentUserId() }
        assertEquals(listOf("first", "Pageview", "PageviewComplete", "Pageview"), sent.map { it.getValue("name").jsonPrimitive.content })

        // The segments go on every Ad Manager request while the SDK runs; that call's metric is reported with the next flush.
        val reports = WelredorServices.metrics().size
        val request = runBlocking { AdTargeting.withTargeting(AdManagerAdRequest.Builder()).first() }.build()
        assertEquals("1001,1003", request.customTargeting.getString("welredor"))
        assertEquals(welredor.currentUserId(), request.customTargeting.getString("puid"))
        welredor.flush()
        waitUntil { WelredorServices.metrics().size > reports }
        assertTrue(WelredorServices.metrics().size > reports)
        WelredorManager.instance.close()
        // Kept on the device: an offline start targets with the last known segments.
        assertEquals(listOf(1001, 1003), Welredor(context, "workspace", "key", null).currentReactions["dfp"])
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (!condition() && System.nanoTime() < end) Thread.sleep(20)
    }
}
