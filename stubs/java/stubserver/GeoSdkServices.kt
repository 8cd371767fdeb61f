// Stand-in for the location SDK's server (com/garvaza: the SDK's setting garvaza.api.url points at
// <server>/geosdk/): keeps the locations (POST locations) and geofence transitions (POST geofences) it is sent,
// answers the SDK's configuration (GET configuration) and the points of interest within their radius of a
// position (GET pois?lat=&lon=) from a small table.
package stubserver

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.math.cos
import kotlin.math.sqrt

object GeoSdkServices {
    private class Poi(val id: String, val name: String, val lat: Double, val lon: Double, val radius: Int)

    private val pois = listOf(
        Poi("poi-1", "Marché d'Aligre", 48.8490, 2.3786, 300),
        Poi("poi-2", "Marché de la Libération", 43.7090, 7.2620, 300),
        Poi("poi-3", "Cours Saleya", 43.6955, 7.2755, 250),
    )

    private val received = HashMap<String, MutableList<JsonObject>>()

    /** The bodies posted to path (locations, geofences), oldest first. */
    fun received(path: String): List<JsonObject> = synchronized(received) { received[path].orEmpty().toList() }

    internal fun handles(c: Call) = c.path.size == 2 && c.path[0] == "geosdk"

    internal fun route(c: Call): JsonElement = when {
        c.method == "POST" && c.path[1] in setOf("locations", "geofences") -> {
            synchronized(received) { received.getOrPut(c.path[1]) { mutableListOf() }.add(c.json()) }
            obj("status" to "ok")
        }
        c.method == "GET" && c.path[1] == "configuration" ->
            obj("locationIntervalMinutes" to 15, "poiRefreshHours" to 24, "geofencesMax" to 20)
        c.method == "GET" && c.path[1] == "pois" -> {
            val lat = c.query["lat"]?.toDoubleOrNull() ?: badParameter()
            val lon = c.query["lon"]?.toDoubleOrNull() ?: badParameter()
            obj("pois" to pois.filter { metres(lat, lon, it) <= 5_000 }.map {
                obj("id" to it.id, "name" to it.name, "lat" to it.lat, "lon" to it.lon, "radius" to it.radius)
            })
        }
        else -> throw ApiError(404, "not-found")
    }

    /** Distance on an equirectangular projection: close enough at a few kilometres. */
    private fun metres(lat: Double, lon: Double, poi: Poi): Double {
        val dLat = Math.toRadians(poi.lat - lat)
        val dLon = Math.toRadians(poi.lon - lon) * cos(Math.toRadians((poi.lat + lat) / 2))
        return 6_371_000 * sqrt(dLat * dLat + dLon * dLon)
    }
}
