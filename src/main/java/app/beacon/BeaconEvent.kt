package app.beacon

import model.Location2
import app.util.EventIds
import app.time.TimeWindowUtils
import com.lorveria.helper.LogManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import kotlin.math.roundToInt

/**
 * Represents a BLE beacon detection event with its detection history and consent flags.
 *
 * Tracks when a beacon is detected, its signal strength and estimated distance, and user consent.
 * Supports serialization to JSON.
 *
 * @property macAddress Beacon's MAC address
 * @property uuid Beacon's UUID identifier
 * @property major Beacon's major identifier
 * @property minor Beacon's minor identifier
 * @property txPower Transmission power
 * @property enterDate Timestamp when beacon came into range (milliseconds)
 * @property exitDate Timestamp when beacon left range (milliseconds)
 * @property bestRssi Strongest RSSI (signal strength) detected during enter->exit span
 * @property bestRssiDate Timestamp of strongest RSSI detection
 * @property lastLocation Geographic location when beacon was last detected (if available)
 * @property consentMedia User consent for media collection
 * @property consentData User consent for data collection
 * @property detectedEvents Sequential detection samples with distances
 */
data class BeaconEvent(
    var macAddress: String = "",
    var uuid: String = "",
    var major: Int = 0,
    var minor: Int = 0,
    var txPower: Int = 0,
    var enterDate: Long = 0,
    var exitDate: Long = 0,

    var bestRssi: Int = 0,
    var bestRssiDate: Long = 0,
    var lastLocation: Location2? = null,
    var consentMedia: Boolean? = null,
    var consentData: Boolean? = null,
    var detectedEvents: ArrayList<DetectedEvent> = ArrayList()
)
{
    /**
     * Individual detection sample at a specific moment in time.
     *
     * Captures a snapshot of beacon signal strength and estimated distance.
     *
     * @property distance Estimated distance to beacon
     * @property localDate Timestamp when this detection occurred (milliseconds)
     */
    data class DetectedEvent(
        var distance: Double = 0.0,
        var localDate: Long = 0,
        val rssi: Int = 0
    ) {
        /**
         * Converts this detection event to JSON object.
         *
         * Formats local date according to TimeWindowUtils convention.
         *
         * @return JSONObject with localDate and rssi, or null on serialization error
         */
        fun toJson(): JSONObject? {
            val json = JSONObject()
            val formatter = TimeWindowUtils.dateFormat

            try {
                json.put("localDate", formatter.format(Date(localDate)))
                json.put("rssi", rssi)

            } catch (e: JSONException) {
                LogManager.log("DetectedEvent", "asJson: $e", LogManager.Level.ERROR)
                // This null is later put into the events array as it is.
                return null
            }

            return json
        }
    }

    /**
     * Converts this beacon event to a comprehensive JSON representation.
     *
     * Includes all beacon metadata, timestamps, detection events history, consent flags,
     * and optional location data. Generates an event ID from gaid, major, minor and timing.
     *
     * @param gaid Google advertising ID used for ID generation
     * @return JSONObject with complete beacon event data, or null on serialization error
     */
    fun toJson(gaid: String): JSONObject? {
        val json = JSONObject()
        val formatter = TimeWindowUtils.dateFormat

        // Format all timestamp fields
        val dateToString = formatter.format(Date(enterDate))
        // These formatted strings feed the event ID, so the ID changes if the formatter's pattern
        // changes. Formatting runs outside the try block below.
        val dateLeave = formatter.format(Date(exitDate))
        val bestRssiDate = formatter.format(Date(this.bestRssiDate))

        // Generate event ID from key identifiers and timing
        val sha1 = EventIds.hash("$gaid;$major;$minor;$dateToString;$dateLeave")

        try {
            // The ID covers only gaid, major, minor and the enter and exit dates. Beacons that
            // differ only in uuid or MAC share an ID for the same span.
            json.put("eventId", sha1)
            json.put("macAddress", macAddress)
            json.put("uuid", uuid)
            json.put("major", major)
            json.put("minor", minor)
            json.put("txPower", txPower)
            json.put("enterDate", dateToString)
            json.put("exitDate", dateLeave)
            json.put("bestRssi", bestRssi)
            json.put("bestRssiDate", bestRssiDate)
            // org.json drops a key whose value is null. A missing location, or a null consent flag
            // below, omits that key rather than writing JSON null.
            json.put("lastLocation", locationJson(lastLocation))
            json.put("consentMedia", consentMedia)
            json.put("consentData", consentData)
            // An entry is null when its sample failed to serialize.
            json.put("events", detectedEventsJson(detectedEvents))


        } catch (e: JSONException) {
            LogManager.log("BeaconEvent", "asJson: $e", LogManager.Level.ERROR)
            return null
        }

        return json
    }

    /**
     * Converts location data to JSON format if available.
     *
     * Returns null if location is null.
     * Rounds accuracy to the nearest integer.
     *
     * @param location Location data or null
     * @return JSONObject with location data, or null if no location or on serialization error
     */
    private fun locationJson(location: Location2?): JSONObject? {
        if (location == null) {
            return null
        }

        val formatter = TimeWindowUtils.dateFormat
        val localDate = formatter.format(location.time)

        try {
            val json = JSONObject()
            json.put("localDate", localDate)
            json.put("latitude", location.latitude)
            json.put("longitude", location.longitude)
            // Accuracy is rounded to whole units, for example 12.6 becomes 13.
            json.put("accuracy", location.accuracy.roundToInt())
            return json
        } catch (e: JSONException) {
            // Unlike the other serializers, this failure is only printed, not sent to LogManager.
            // The null result then drops the lastLocation key.
            e.printStackTrace()
            return null
        }
    }

    /**
     * Converts detection events list to JSON array.
     *
     * Serializes all individual detection samples (local date and RSSI).
     *
     * @param detectedEvents List of detection samples
     * @return JSONArray containing all detection events
     */
    private fun detectedEventsJson(detectedEvents: ArrayList<DetectedEvent>): JSONArray {
        val array = JSONArray()
        for (event in detectedEvents) {
            array.put(event.toJson())
        }
        return array
    }

    /**
     * Checks if this event represents the same beacon as another.
     *
     * Compares all beacon identifiers except MAC address.
     * Uses UUID, major, and minor to identify unique beacons.
     *
     * @param other Other beacon event to compare
     * @return true if same beacon (UUID, major, minor all match)
     */
    fun isSameBeacon(other: BeaconEvent): Boolean {
        // MAC address, txPower and timing are ignored. The same uuid, major and minor seen under
        // different MACs count as one beacon.
        if (uuid != other.uuid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        return true
    }

    /**
     * Gets the most recent distance measurement.
     *
     * @return Last detected distance, or 0.0 if no detections yet
     */
    fun getLastDistance(): Double {
        // With no samples this returns 0.0, which cannot be told apart from a measured zero
        // distance.
        return if (detectedEvents.size < 1) {
            0.0
        } else {
            // The last element counts as most recent, so the insertion order of detectedEvents
            // decides the result.
            detectedEvents[detectedEvents.size - 1].distance
        }
    }

    companion object {

    }

}
