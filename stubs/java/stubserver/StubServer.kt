// Stand-in for the app's REST API server: a small JDK HttpServer on 127.0.0.1 that serves the endpoints the
// app's repositories call (account, profile, home, recipes, search, selections, authors, book, reviews,
// ingredients) in the JSON shapes of shared/core/rest/dto, working on the data set in
// stubs/resources/stubserver/data.json with in-memory accounts, tokens, profiles, reviews and favorites.
// Pictures are served at /pictures/<name>.png as one plain placeholder PNG (uploaded pictures as sent).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object StubServer {
    private var server: HttpServer? = null
    private var baseUrl: String? = null
    private val data by lazy { Data.load() }

    @Volatile
    internal var state: State? = null

    /** The requests being answered now (AppRunner's settle waits until none is). */
    val open = java.util.concurrent.atomic.AtomicInteger()

    /** Starts the server (once; a second call returns the running server's URL). Port 0 picks a free port. */
    @Synchronized
    fun start(port: Int = 0): String {
        baseUrl?.let { return it }
        if (state == null) state = State(data)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { open.incrementAndGet(); try { handle(it) } finally { open.decrementAndGet() } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}".also { baseUrl = it }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        baseUrl = null
    }

    /** Drops every account, token, review, like, report, favorite and note made since the start. */
    fun reset() {
        state = State(data)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: Integer.getInteger("stubserver.port", 0)
        println("StubServer listening on ${start(port)}")
    }

    private fun handle(ex: HttpExchange) {
        try {
            val call = Call(ex)
            if (call.method == "GET" && call.path.size == 2 && call.path[0] == "pictures") {
                val upload = state!!.uploads[call.path[1].substringBeforeLast('.')]
                send(ex, 200, upload?.second ?: placeholderPng, upload?.first ?: "image/png")
                return
            }
            state!!.flyMenu.basketPage(call)?.let {
                send(ex, 200, it.toByteArray(), "text/html; charset=utf-8")
                return
            }
            state!!.genARoute(call)?.let {
                sendJson(ex, 200, it)
                return
            }
            if (GenBServices.handles(call)) {
                sendJson(ex, 200, GenBServices.route(call, data))
                return
            }
            if (BeaconServices.handles(call)) {
                sendJson(ex, 200, BeaconServices.route(call))
                return
            }
            if (GeoSdkServices.handles(call)) {
                sendJson(ex, 200, GeoSdkServices.route(call))
                return
            }
            if (LorveRiaServices.handles(call)) {
                sendJson(ex, 200, LorveRiaServices.route(call, data))
                return
            }
            if (WelredorServices.handles(call)) {
                sendJson(ex, 200, WelredorServices.route(call, data))
                return
            }
            sendJson(ex, 200, state!!.route(call))
        } catch (e: ApiError) {
            sendJson(ex, e.status, obj("meta" to meta(errorId = e.code)))
        } catch (e: Exception) {
            e.printStackTrace()
            sendJson(ex, 500, obj("meta" to meta(errorId = "internal-error")))
        } finally {
            ex.close()
        }
    }

    private fun sendJson(ex: HttpExchange, status: Int, body: JsonElement) =
        send(ex, status, body.toString().toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private val placeholderPng: ByteArray by lazy {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color(0xE8, 0xDC, 0xC8)
        g.fillRect(0, 0, 64, 64)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}

/** An error answered as {"meta":{"apiVersion":..,"errorId":code}} with the given HTTP status. */
internal class ApiError(val status: Int, val code: String) : Exception(code)

internal fun badParameter(): Nothing = throw ApiError(400, "invalid-parameter")

/** One request: method, decoded path segments, query, body, bearer token and the base URL it came to. */
internal class Call(ex: HttpExchange) {
    val method: String = ex.requestMethod.uppercase()
    val path: List<String> = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .map { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        .groupBy({ it.first }, { it.second }).mapValues { it.value.joinToString(",") }
    val contentType: String = ex.requestHeaders.getFirst("Content-Type") ?: ""
    val bytes: ByteArray = ex.requestBody.readBytes()
    val body: JsonElement? by lazy {
        if (bytes.isEmpty()) null else try {
            Json.parseToJsonElement(String(bytes, Charsets.UTF_8))
        } catch (e: Exception) {
            badParameter()
        }
    }
    val token: String? = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }
        ?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
    val authorization: String? = ex.requestHeaders.getFirst("Authorization")
    val base: String = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}")

    fun json(): JsonObject = body as? JsonObject ?: badParameter()
    fun int(name: String): Int? = query[name]?.takeIf { it.isNotEmpty() }?.let { it.toIntOrNull() ?: badParameter() }
    fun picture(name: String) = "$base/pictures/$name.png"

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}

internal const val API_VERSION = "1"

internal fun meta(errorId: String? = null, total: Int? = null, perPage: Int? = null) = obj(
    "apiVersion" to API_VERSION, "errorId" to errorId, "totalItems" to total, "itemsPerPage" to perPage,
).let { m -> JsonObject(m.filterValues { it != JsonNull }) }

/** Plain Kotlin values (String, Number, Boolean, null, Map, Iterable, JsonElement) to JSON. */
internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map { j(it) })
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { it.first to j(it.second) })
