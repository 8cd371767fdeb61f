// Stand-in for the audience SDK's server (com.welredor.android.Welredor: the setting welredor.baseUrl points at
// <server>/welredor): POST /v2.0/batch/events keeps each batch (a JSON array of events, each with its user_id),
// POST /v1.0/metrics keeps each report (a JSON array of metrics), GET /v2.0/reactions?user_id= answers the user's
// segments by ad platform ({"dfp": [ids]}), computed from the events that this user sent with the segment rules of the
// data set (data.json "welredor").
package stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object WelredorServices {
    private val batches = mutableListOf<JsonArray>()
    private val metrics = mutableListOf<JsonArray>()

    /** The batches of events received, oldest first. */
    @Synchronized
    fun batches(): List<JsonArray> = batches.toList()

    /** The metrics reports received, oldest first. */
    @Synchronized
    fun metrics(): List<JsonArray> = metrics.toList()

    internal fun handles(c: Call) = c.path.firstOrNull() == "welredor"

    @Synchronized
    internal fun route(c: Call, data: Data): JsonElement {
        val p = c.path.drop(1)
        return when {
            c.method == "POST" && p == listOf("v2.0", "batch", "events") -> {
                val batch = c.body as? JsonArray ?: badParameter()
                if (batch.any { (it as? JsonObject ?: badParameter()).string("user_id") == null }) badParameter()
                batches.add(batch)
                obj("received" to batch.size)
            }
            c.method == "POST" && p == listOf("v1.0", "metrics") -> {
                metrics.add(c.body as? JsonArray ?: badParameter())
                obj("received" to metrics.last().size)
            }
            c.method == "GET" && p == listOf("v2.0", "reactions") -> reactions(data, c.query["user_id"] ?: badParameter())
            else -> throw ApiError(404, "not-found")
        }
    }

    private fun reactions(data: Data, userId: String): JsonObject {
        val events = batches.flatten().map { it.jsonObject }.filter { it.string("user_id") == userId }
        val rules = data.root.getValue("welredor").jsonObject.getValue("segments").jsonArray.map { it.jsonObject }
        return JsonObject(rules.groupBy { it.str("platform") }.mapValues { (_, platformRules) ->
            JsonArray(platformRules.filter { rule ->
                events.count { e -> e.string("name") == rule.str("event") && matches(e["properties"], rule.str("property"), rule.str("value")) } >=
                    rule.getValue("min").jsonPrimitive.int
            }.map { it.getValue("id") })
        })
    }

    /** The property at a dotted path is the value, or a list that holds it. */
    private fun matches(properties: JsonElement?, path: String, value: String): Boolean {
        val found = path.split('.').fold(properties) { at, key -> (at as? JsonObject)?.get(key) }
        return when (found) {
            is JsonPrimitive -> found.contentOrNull == value
            is JsonArray -> found.any { (it as? JsonPrimitive)?.contentOrNull == value }
            else -> false
        }
    }

}
