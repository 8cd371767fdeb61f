package testutil

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Test fixture for the geo SDK's servers (areas service, data stream, consent API) on a loopback
 * port; the SDK's base URL settings (system properties lorveria.api.url / lorveria.datastream.url)
 * point at it, once per test JVM. Areas are a small table of boxes; posted bodies are kept.
 */
object LorveRiaServer {
    private class Area(val lat: ClosedRange<Double>, val lng: ClosedRange<Double>, val department: String, val postalCode: String)

    private val areas = listOf(
        Area(48.85..48.87, 2.36..2.40, "75", "75011"),
        Area(43.69..43.71, 7.25..7.28, "06", "06000"),
    )

    /** Bodies posted, by path. */
    val posted = mutableMapOf<String, MutableList<JSONObject>>()

    /** The consent API's answer to the next consent post. */
    @Volatile
    var consentAnswer = JSONObject()

    private val url: String by lazy {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        "http://127.0.0.1:${http.address.port}/".also {
            System.setProperty("lorveria.api.url", it)
            System.setProperty("lorveria.datastream.url", it)
        }
    }

    /**
     * Starts the server once; each call also drops the SDK's process-wide instances that an earlier test's
     * Application made (one JVM runs every test), so that the SDK starts afresh on this test's Application.
     */
    fun start(): String {
        for (singleton in listOf(com.lorveria.ProximityManager::class.java, location.BaseLocationManager::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        return url
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val answer: JSONObject? = when {
            ex.requestMethod == "GET" && path == "/2.0/areas/find" -> {
                val lat = query["latitude"]?.toDoubleOrNull()
                val lng = query["longitude"]?.toDoubleOrNull()
                val area = areas.firstOrNull { lat != null && lng != null && lat in it.lat && lng in it.lng }
                if (area == null) JSONObject().put("countryIso", "")
                else JSONObject().put("countryIso", "FR").put("postalCode", area.postalCode)
                    .put("adminLvl2", JSONObject().put("code", area.department))
            }
            ex.requestMethod == "POST" -> {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                synchronized(posted) { posted.getOrPut(path) { mutableListOf() }.add(JSONObject(body.ifEmpty { "{}" })) }
                if (path.endsWith("/consent")) consentAnswer else JSONObject()
            }
            else -> null
        }
        val bytes = (answer?.toString() ?: "{\"error\":\"not found\"}").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
