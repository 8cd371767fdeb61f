// Stand-in for the geo SDK's servers (com/lorveria: the setting lorveria.api.url points at <server>/lorveria/api/,
// lorveria.datastream.url at <server>/lorveria/stream/), on the data set's "lorveria" section (data.json):
// GET 2.0/areas/find?latitude=&longitude= answers the area whose box holds the position (country, postal code,
// department); GET localChannel.json lists the channels by department; POST devices/<id> keeps the device and answers
// it with the SDK's remote settings and the consents kept for it; POST devices/<id>/consents[/<page>] keeps the
// device's consents and TCF string; POST devices/<id>/consent answers the consent configuration with the purposes and
// vendors, each consented as kept for the device (else as the device says it holds them), and its TCF string. The data
// stream keeps what is posted (locations, visits, traces, beacons, devices_errors), as do the device's reports and
// location requests.
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object LorveRiaServices {
    private val received = HashMap<String, MutableList<JsonObject>>()
    private val devices = HashMap<String, JsonObject>()
    private val consents = HashMap<String, Map<String, Boolean>>()
    private val consentStrings = HashMap<String, String>()

    /** The bodies posted to path (under the API or the data stream, e.g. "locations", "devices/d1/consent"), oldest first. */
    @Synchronized
    fun received(path: String): List<JsonObject> = received[path].orEmpty().toList()

    internal fun handles(c: Call) = c.path.size >= 3 && c.path[0] == "lorveria" && c.path[1] in setOf("api", "stream")

    @Synchronized
    internal fun route(c: Call, data: Data): JsonElement {
        val set = data.root.getValue("lorveria").jsonObject
        val p = c.path.drop(2)
        if (c.method == "POST") received.getOrPut(p.joinToString("/")) { mutableListOf() }.add(c.json())
        return when {
            c.path[1] == "stream" -> if (c.method == "POST" && p.size == 1) obj("status" to "ok") else throw ApiError(404, "not-found")
            c.method == "GET" && p == listOf("2.0", "areas", "find") -> area(set, c)
            c.method == "GET" && p == listOf("localChannel.json") -> obj("data" to set.getValue("channels"))
            p.size >= 2 && p[0] == "devices" -> device(set, c, p[1], p.drop(2))
            else -> throw ApiError(404, "not-found")
        }
    }

    private fun area(set: JsonObject, c: Call): JsonObject {
        val lat = c.query["latitude"]?.toDoubleOrNull() ?: badParameter()
        val lng = c.query["longitude"]?.toDoubleOrNull() ?: badParameter()
        fun JsonElement.holds(v: Double) = jsonArray.let { v >= it[0].jsonPrimitive.double && v <= it[1].jsonPrimitive.double }
        val area = set.getValue("areas").jsonArray.map { it.jsonArray }.firstOrNull { it[2].holds(lat) && it[3].holds(lng) }
            ?: return obj("countryIso" to "")
        return obj("countryIso" to "FR", "postalCode" to area[1], "adminLvl2" to obj("code" to area[0]))
    }

    private fun device(set: JsonObject, c: Call, id: String, rest: List<String>): JsonElement = when {
        rest.isEmpty() && c.method == "POST" -> {
            devices[id] = JsonObject(devices[id].orEmpty() + c.json())
            deviceAnswer(set, id)
        }
        rest.isEmpty() && c.method == "GET" -> if (id in devices) deviceAnswer(set, id) else throw ApiError(404, "device-not-found")
        c.method == "POST" && rest.first() == "consents" -> {
            val body = c.json()
            consents[id] = choices(body["consents"]?.jsonPrimitive?.contentOrNull?.let { Json.parseToJsonElement(it) as? JsonObject })
            body["iabConsentString"]?.jsonPrimitive?.contentOrNull?.let { consentStrings[id] = it }
            obj("status" to "ok")
        }
        c.method == "POST" && rest == listOf("consent") -> {
            val body = c.json()
            val held = choices(body["consentList"] as? JsonObject)
            val kept = consents[id].orEmpty()
            fun list(name: String) = set.getValue(name).jsonArray.map { it.jsonObject }.map { item ->
                val key = item.getValue("storage_key").jsonPrimitive.content
                JsonObject(item + ("consent" to JsonPrimitive(kept[key] ?: held[key] ?: false)))
            }
            obj("consentConfig" to set.getValue("consentConfig"), "consents_list" to obj("purposes" to list("purposes"), "vendors" to list("vendors")),
                "iab_consent_string" to (consentStrings[id] ?: body["iabConsentString"]?.jsonPrimitive?.contentOrNull))
        }
        c.method == "POST" && rest.first() in setOf("reports", "location_requests") -> obj("status" to "ok")
        else -> throw ApiError(404, "not-found")
    }

    private fun deviceAnswer(set: JsonObject, id: String) =
        obj("id" to id, "sdkEnabled" to true, "config" to set.getValue("config"), "consents" to consents[id])

    /** A consents list ({"purposes": [...], "vendors": [...]}, each with storage_key and consent) as storage_key to consent. */
    private fun choices(list: JsonObject?): Map<String, Boolean> =
        listOf("purposes", "vendors").flatMap { (list?.get(it) as? JsonArray).orEmpty() }.mapNotNull { it as? JsonObject }
            .mapNotNull { item ->
                val key = (item["storage_key"] as? JsonPrimitive)?.contentOrNull
                val consent = (item["consent"] as? JsonPrimitive)?.booleanOrNull
                if (key != null && consent != null) key to consent else null
            }.toMap()
}
