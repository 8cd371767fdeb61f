package com.welredor.android

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.ads2.WelredorManager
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
    fun aFailedBatchStaysQueuedAndIsSentWithTheNext() {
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
            start()
        }
        try {
            val welredor = Welredor(context, "workspace", "key", "http://127.0.0.1:${server.address.port}/")
            welredor.track("first", null)
            waitUntil { attempts.get() == 1 }
            assertEquals(listOf("first"), welredor.pendingEvents().map { it.getString("name") })
            status.set(200)
            welredor.track("second", null)
            waitUntil { welredor.pendingEvents().isEmpty() }
            welredor.close()
            assertEquals(1, received.size)
            assertEquals(listOf("first", "second"), JSONArray(received[0]).let { a -> List(a.length()) { a.getJSONObject(it).getString("name") } })
        } finally {
            server.stop(0)
        }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
        while (!condition() && System.nanoTime() < end) Thread.sleep(20)
    }
}
