package places

import org.json.JSONObject

/** A place of the user (home, work): its coordinates. */
class Place {
    private var latitude = 0.0
    private var longitude = 0.0

    fun setLatitude(value: Double) { latitude = value }
    fun setLongitude(value: Double) { longitude = value }
    fun getLatitude() = latitude
    fun getLongitude() = longitude

    fun toJson(): JSONObject = JSONObject().put("lat", latitude).put("lng", longitude)
}
