package com.welredor.android

import android.content.Context
import android.net.Uri
import app.pageview.EventTracker
import app.pageview.PageviewSession
import app.pageview.PausableTracker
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
 * With no base URL every event stays queued.
 */
class Welredor(
    context: Context,
    private val workspaceId: String,
    private val apiKey: String,
    private val baseUrl: String?,
    private val configuration: SdkConfiguration = SdkConfiguration()
) : EventTracker, Closeable {

    private val queue = EventQueue(File(context.filesDir, "welredor/events.json"))
    private val preferences = context.getSharedPreferences("welredor", Context.MODE_PRIVATE)
    private val trackingContext = TrackingContext()
    private val configProvider = object : ConfigProvider {
        override fun observeConfiguration(): Observable<SdkConfiguration> = Observable.just(configuration)
    }
    private val sender = Executors.newSingleThreadExecutor()
    private val client by lazy { OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build() }

    /** One id per install, kept across launches. */
    val currentUserId: String = preferences.getString(KEY_USER_ID, null)
        ?: UuidGenerator.randomId().also { preferences.edit().putString(KEY_USER_ID, it).apply() }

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
            .put("user_id", currentUserId)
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

    /** Events written on the device and not sent yet, oldest first. */
    fun pendingEvents(): List<JSONObject> = queue.all()

    /** Sends the queued events in batches, in the background. */
    fun flush() {
        if (baseUrl == null || sender.isShutdown) return
        sender.execute { sendBatches() }
    }

    private fun sendBatches() {
        while (true) {
            val batch = queue.all().take(configuration.eventsBatchSizeLimit)
            if (batch.isEmpty()) return
            val request = Request.Builder()
                .url(baseUrl!!.trimEnd('/') + "/v2.0/batch/events?k=" + apiKey)
                .post(JSONArray(batch).toString().toRequestBody("application/json".toMediaType()))
                .build()
            val sent = try {
                client.newCall(request).execute().use { it.isSuccessful }
            } catch (e: java.io.IOException) {
                false
            }
            // A failed batch stays queued and is sent again with the next event or flush.
            if (!sent) return
            queue.remove(batch.size)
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

        @Synchronized
        fun remove(count: Int) {
            repeat(minOf(count, events.size)) { events.removeAt(0) }
            save()
        }

        private fun save() {
            file.parentFile?.mkdirs()
            file.writeText(JSONArray(events).toString())
        }
    }

    private companion object {
        const val KEY_USER_ID = "user_id"
    }
}
