package com.welredor.android

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.ads2.AdTargeting
import app.ads2.WelredorManager
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelredorTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        WelredorManager.instance.close()
    }

    @Test
    fun pageEventsAreQueuedOnTheDeviceWhileNoServerIsSet() {
        WelredorManager.instance.createWelredor(context)
        val page = WelredorManager.instance.welredor!!.trackPage(
            EventProperties.g("content" to EventProperties.g("label" to "Tarte aux pommes")), "recipe", null, null
        )
        page.track("UAEvent", EventProperties.g("action" to "nutriscore"))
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
    fun aFailedBatchStaysQueuedAndIsSentWithTheNextThenSegmentsAreFetched() {
        val received = CopyOnWriteArrayList<String>()
        val attempts = AtomicInteger()
        val status = AtomicInteger(503)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v2.0/batch/events") { exchange ->
                attempts.incrementAndGet()
                if (status.get() == 200) received += exchange.requestBody.readBytes().decodeToString()
                exchange.sendResponseHeaders(status.get(), -1)
                exchange.close()
            }
            createContext("/v2.0/reactions") { exchange ->
                val body = "{\"dfp\": [12, 34]}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            System.setProperty(WelredorManager.BASE_URL_SETTING, "http://127.0.0.1:${server.address.port}/")
            WelredorManager.instance.createWelredor(context)
            val welredor = WelredorManager.instance.welredor!!
            welredor.track("first", null)
            waitUntil { attempts.get() == 1 }
            assertEquals(listOf("first"), welredor.pendingEvents().map { it.getString("name") })
            status.set(200)
            welredor.track("second", null)
            waitUntil { welredor.currentReactions.isNotEmpty() }
            // The segments go on every Ad Manager request while the SDK runs.
            val request = runBlocking { AdTargeting.withTargeting(AdManagerAdRequest.Builder()).first() }.build()
            assertEquals("12,34", request.customTargeting.getString("welredor"))
            assertEquals(welredor.currentUserId(), request.customTargeting.getString("puid"))
            WelredorManager.instance.close()
            // Kept on the device: an offline start targets with the last known segments.
            assertEquals(listOf(12, 34), Welredor(context, "workspace", "key", null).currentReactions["dfp"])
            assertEquals(1, received.size)
            assertEquals(listOf("first", "second"), JSONArray(received[0]).let { a -> List(a.length()) { a.getJSONObject(it).getString("name") } })
        } finally {
            System.clearProperty(WelredorManager.BASE_URL_SETTING)
            server.stop(0)
        }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (!condition() && System.nanoTime() < end) Thread.sleep(20)
    }
}
