// Stand-in for the beacon-monitoring SDK's server (its URL is the setting melvilia.api.url, here <server>/beacon/api):
// POST /beacon/api/events takes one batch of the SDK's events (a JSON array of objects, each with its category "ec"
// and app token "at") and keeps them by app token; GET /beacon/api/events?at=<token> lists an app's events in order.
package stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal object BeaconServices {
    private val events = mutableMapOf<String, MutableList<JsonObject>>()

    fun handles(c: Call) = c.path == listOf("beacon", "api", "events")

    @Synchronized
    fun route(c: Call): JsonElement = when (c.method) {
        "POST" -> {
            val batch = (c.body as? JsonArray ?: badParameter()).map { it as? JsonObject ?: badParameter() }
            if (batch.any { it.string("ec") == null || it.string("at") == null }) badParameter()
            batch.forEach { events.getOrPut(it.string("at")!!) { mutableListOf() }.add(it) }
            obj("received" to batch.size)
        }
        "GET" -> JsonArray(events[c.query["at"] ?: badParameter()].orEmpty().toList())
        else -> throw ApiError(405, "method-not-allowed")
    }
}
