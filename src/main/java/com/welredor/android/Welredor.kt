package com.welredor.android

import android.content.Context
import android.net.Uri
import android.os.Looper
import app.logging.LogSink
import app.logging.WelredorLogger
import app.metrics.BridgeAction
import app.metrics.Metric
import app.pageview.EventTracker
import app.pageview.PageviewSession
import app.pageview.PausableTracker
import app.pageview.ReactionsApi
import com.welredor.android.config.api.model.SdkConfiguration
import dateformat.IsoDateFormatter
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import sdk.config.ConfigProvider
import tracking.TrackingContext
import welredor.core.UuidGenerator
import java.io.Closeable
import java.io.File
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The audience SDK's entry point. Events are written to a queue on the device first, then sent in
 * batches to the workspace's event endpoint; a batch that fails stays queued for the next attempt.
 * Each flush also reports the recorded metrics and fetches the user's segments per ad platform
 * (the reactions), which are kept on the device for ad targeting. With no base URL every event
 * stays queued and the last known segments are used.
 */
class Welredor(
    context: Context,
    private val workspaceId: String,
    private val apiKey: String,
    private val baseUrl: String?,
    private val configuration: SdkConfiguration = SdkConfiguration()
) : EventTracker, ReactionsApi, Closeable {

    private val queue = EventQueue(File(context.filesDir, "welredor/events.json"))
    private val preferences = context.getSharedPreferences("welredor", Context.MODE_PRIVATE)
    private val trackingContext = TrackingContext()
    private val configProvider = object : ConfigProvider {
        override fun observeConfiguration(): Observable<SdkConfiguration> = Observable.just(configuration)
    }
    private val sender = Executors.newSingleThreadExecutor { task -> Thread(task, "welredor-sender").apply { isDaemon = true } }
    private val client by lazy { OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build() }

    /** One id per install, kept across launches. */
    private val userId: String = preferences.getString(KEY_USER_ID, null)
        ?: UuidGenerator.randomId().also { preferences.edit().putString(KEY_USER_ID, it).apply() }

    @Volatile
    override var currentReactions: Map<String, List<Int>> = parseReactions(preferences.getString(KEY_REACTIONS, null))
        private set

    private val metrics = mutableListOf<Metric>()

    /** A new session on each start of the SDK. */
    val sessionId: String = UuidGenerator.randomId()

    @Volatile private var closed = false

    /** Starts a page: "Pageview" is sent now, "PageviewComplete" when the returned tracker closes. */
    fun trackPage(properties: EventProperties?, title: String?, url: Uri?, referrer: Uri?): PausableTracker =
        PageviewSession(
            tracker = this,
            configProvider = configProvider,
            contextStore = trackingContext,
            properties = properties,
            pageName = title,
            contentUri = url,
            referrerUri = referrer,
            viewId = UuidGenerator.randomId(),
            clock = System::currentTimeMillis
        )

    override fun track(eventName: String, properties: EventProperties?) {
        if (closed) return
        val event = JSONObject()
            .put("name", eventName)
            .put("time", IsoDateFormatter.formatNow())
            .put("workspace_id", workspaceId)
            .put("user_id", userId)
            .put("session_id", sessionId)
            .put("view_id", trackingContext.viewId)
            .put("properties", toJson(properties?.toMap() ?: emptyMap<String, Any>()))
            .put("page", JSONObject()
                .put("title", trackingContext.pageName)
                .put("url", trackingContext.contentUri?.toString())
                .put("referrer", trackingContext.referrerUri?.toString()))
        queue.add(event, configuration.eventsCacheSizeLimit)
        flush()
    }

    override fun currentUserId(): String = userId

    override fun logger(): LogSink = WelredorLogger

    /** Runs block and records how long it took, as the function-call metric of action. */
    override fun <T> trackApiCall(action: BridgeAction, block: () -> T): T {
        val start = System.currentTimeMillis()
        try {
            return block()
        } finally {
            val metric = Metric.functionCallDuration(
                action, System.currentTimeMillis() - start, Looper.myLooper() == Looper.getMainLooper()
            )
            synchronized(metrics) { metrics.add(metric) }
        }
    }

    /** Events written on the device and not sent yet, oldest first. */
    fun pendingEvents(): List<JSONObject> = queue.all()

    /** Sends the queued events in batches, reports metrics and fetches segments, in the background. */
    fun flush() {
        if (baseUrl == null || sender.isShutdown) return
        sender.execute {
            if (sendBatches()) {
                reportMetrics()
                fetchReactions()
            }
        }
    }

    /** False when a batch could not be sent: the server is unreachable or refused it. */
    private fun sendBatches(): Boolean {
        while (true) {
            val batch = queue.all().take(configuration.eventsBatchSizeLimit)
            if (batch.isEmpty()) return true
            // A failed batch stays queued and is sent again with the next event or flush.
            if (call(post("/v2.0/batch/events", JSONArray(batch))) == null) return false
            queue.remove(batch)
        }
    }

    private fun reportMetrics() {
        val pending = synchronized(metrics) { metrics.toList() }
        if (pending.isEmpty()) return
        val body = JSONArray(pending.map { metric ->
            JSONObject().put("name", metric.name).put("value", metric.value).put("labels", toJson(metric.labels))
        })
        if (call(post("/v1.0/metrics", body)) != null) {
            synchronized(metrics) { metrics.subList(0, pending.size).clear() }
        }
    }

    private fun fetchReactions() {
        val request = Request.Builder()
            .url(endpoint("/v2.0/reactions") + "&user_id=" + userId)
            .get()
            .build()
        val body = call(request) ?: return
        val reactions = parseReactions(body)
        preferences.edit().putString(KEY_REACTIONS, body).apply()
        currentReactions = reactions
    }

    private fun endpoint(path: String) = baseUrl!!.trimEnd('/') + path + "?k=" + apiKey

    private fun post(path: String, body: JSONArray) = Request.Builder()
        .url(endpoint(path))
        .post(body.toString().toRequestBody("application/json".toMediaType()))
        .build()

    /** The response body of a successful call, or null. */
    private fun call(request: Request): String? = try {
        client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string().orEmpty() else null }
    } catch (e: java.io.IOException) {
        WelredorLogger.internalDebug(e) { "Request to ${request.url.encodedPath} failed" }
        null
    }

    /** {"dfp": [1, 2]} gives dfp to [1, 2]; unreadable text gives no segments. */
    private fun parseReactions(text: String?): Map<String, List<Int>> {
        if (text.isNullOrEmpty()) return emptyMap()
        return try {
            val json = JSONObject(text)
            json.keys().asSequence().associateWith { key ->
                val ids = json.getJSONArray(key)
                List(ids.length()) { ids.getInt(it) }
            }
        } catch (e: org.json.JSONException) {
            emptyMap()
        }
    }

    override fun close() {
        closed = true
        sender.shutdown()
    }

    private fun toJson(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is EventProperties -> toJson(value.toMap())
        is Map<*, *> -> JSONObject().also { json -> value.forEach { (k, v) -> json.put(k.toString(), toJson(v)) } }
        is Iterable<*> -> JSONArray().also { json -> value.forEach { json.put(toJson(it)) } }
        is Array<*> -> toJson(value.asList())
        is Date -> java.time.Instant.ofEpochMilli(value.time).toString()
        is Number, is Boolean, is String -> value
        else -> value.toString()
    }

    /** The queue on the device: a JSON array in one file, rewritten on each change. */
    private class EventQueue(private val file: File) {
        private val events: MutableList<JSONObject> = load()

        private fun load(): MutableList<JSONObject> {
            if (!file.exists()) return mutableListOf()
            return try {
                val array = JSONArray(file.readText())
                MutableList(array.length()) { array.getJSONObject(it) }
            } catch (e: org.json.JSONException) {
                mutableListOf()
            }
        }

        @Synchronized
        fun add(event: JSONObject, limit: Int) {
            events.add(event)
            while (events.size > limit) events.removeAt(0)
            save()
        }

        @Synchronized
        fun all(): List<JSONObject> = events.toList()

        /** Removes the given events that are still queued; events dropped meanwhile are skipped. */
        @Synchronized
        fun remove(batch: List<JSONObject>) {
            events.removeAll { event -> batch.any { it === event } }
            save()
        }

        private fun save() {
            file.parentFile?.mkdirs()
            file.writeText(JSONArray(events).toString())
        }
    }

    private companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_REACTIONS = "reactions"
    }
}
