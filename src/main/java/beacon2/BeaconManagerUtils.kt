package beacon2

import android.content.Context
import app.beacon.BeaconEvent
import com.lorveria.helper.LogManager
import com.lorveria.iab.IabConsentData
import app.device2.SystemState
import app.geodata.GeoDataHelper
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.location.permission.LocationPermissionUtils
import places.Place
import app.remote.RemoteParameters
import util.BundleUtils
import app.time.TimeWindowUtils

object BeaconManagerUtils {
    /**
     * Orders by minor only; the sort is only used to make events with the same minor adjacent.
     */
    class EventTimeComparator : Comparator<BeaconEvent> {
        override fun compare(first: BeaconEvent, second: BeaconEvent): Int = compareValues(first.minor, second.minor)
    }

    private fun BeaconEvent.mergeDetectedEvent(context: Context, detectedEvent: BeaconEvent): BeaconEvent {
        // Caps stored detections. Example: with processingInterval 10 and 10 already stored, new
        // detections are not added.
        if (this.detectedEvents.size < RemoteParameters.getInstance(context).getBeaconConfig().getProcessingInterval()) {
            val significantDistanceChange: Int = RemoteParameters.getInstance(context).getBeaconConfig().getSignificantDistanceChange()
            // The difference is truncated to Int and must exceed the threshold. Example: distances
            // 3.2 and 7.9 differ by 4.7, which becomes 4, so it is not significant with threshold
            // 4.
            val isSignificantChange: Boolean = abs(this.getLastDistance() - detectedEvent.getLastDistance()).toInt() > significantDistanceChange
            LogManager.debug("BeaconManagerUtils", "Significant distance: $isSignificantChange")
            LogManager.debug("BeaconManagerUtils", "distance: " + abs(this.getLastDistance() - detectedEvent.getLastDistance()).toInt() + " / " + significantDistanceChange)
            if (isSignificantChange) {
                this.detectedEvents.addAll(detectedEvent.detectedEvents)
                LogManager.debug("BeaconManagerUtils", "new detectedEvent was added for a total of: " + this.detectedEvents.size)
            } else {
                LogManager.debug("BeaconManagerUtils", "Detected event not significant enough")
            }
        }
        return this
    }

    /**
     * Sorts the caller's list in place, then collapses each run of consecutive same-beacon events
     * into its first event.
     */
    fun groupBeaconEvents(beaconEventsQueue: ArrayList<BeaconEvent>): ArrayList<BeaconEvent> {
        if (beaconEventsQueue.size > 1) {
            beaconEventsQueue.sortWith(EventTimeComparator()) // sort by minor so we can group same beacon events together with detectedDates
        }

        val beaconEventsGrouped = ArrayList<BeaconEvent>()

        // Returns an empty list on empty input, so the listRssi.last() calls below always have an
        // element.
        if (beaconEventsQueue.size < 1) return beaconEventsGrouped

        var beaconEvent = BeaconEvent()
        val listRssi = ArrayList<Int>()

        beaconEventsQueue.forEach {
            val isSameBeacon = it.isSameBeacon(beaconEvent)

            if (beaconEvent.uuid == "") {
                listRssi.add(it.bestRssi)
                beaconEvent = it
            } else if (isSameBeacon) {
                // just update dateParsed detected
                listRssi.add(it.bestRssi)
            } else if (!isSameBeacon) {
                // update rssi on beacon event
                beaconEvent.bestRssi = listRssi.last()
                // add this beacon event to beaconEvents array for processing in service
                beaconEventsGrouped.add(beaconEvent.copy())

                // the current event starts the next group
                listRssi.add(it.bestRssi)
                beaconEvent = it
            }
        }

        // bestRssi becomes the rssi of the last event in the group. Example: a group read as -70,
        // -60, -80 gets -80.
        beaconEvent.bestRssi = listRssi.last()
        // add this beacon event to beaconEvents array for processing in service
        beaconEventsGrouped.add(beaconEvent.copy())

        return beaconEventsGrouped
    }

    @Throws(JSONException::class)
    fun parseUuids(json: JSONArray): ArrayList<String> {
        val uuids = ArrayList<String>()
        for (i in 0 until json.length()) {
            uuids.add(json.getString(i))
        }
        return uuids
    }

    /**
     * Merges a newly detected event into a copy of an active event:
     * keeps the rssi with the smallest absolute value,
     * adds the detected events when the distance changed significantly
     * and updates the exit date.
     *
     * @param oldEvent      active beacon in which to update infos with new detectedEvent
     * @param detectedEvent this is the beaconEvent we currently have detected
     * @return updated beaconEvent
     */
    fun updateBeaconEvent(context: Context, oldEvent: BeaconEvent, detectedEvent: BeaconEvent): BeaconEvent {
        // Works on a copy and leaves oldEvent unchanged, so the caller must store the returned
        // event.
        var activeBeaconEventCopy = oldEvent.copy()
        // Rssi is compared by absolute value, so -60 replaces -75.
        if (abs(detectedEvent.bestRssi) < abs(oldEvent.bestRssi)) {
            // keep the better rssi and its date
            LogManager.debug("BeaconManagerUtils", "updateBeaconEvent: bestRssi updated on activeBeacon")
            activeBeaconEventCopy.bestRssi = detectedEvent.bestRssi
            activeBeaconEventCopy.bestRssiDate = detectedEvent.enterDate
        }

        activeBeaconEventCopy = activeBeaconEventCopy.mergeDetectedEvent(context, detectedEvent)
        // update exitDate
        activeBeaconEventCopy.exitDate = Date().time
        return activeBeaconEventCopy
    }

    /**
     * Build post json
     *
     * @param sptId SDK id
     * @param gaid advertising id
     * @param homePlace Optional home adress as Place
     * @param workPlace Optional work adress as Place
     */
    fun buildPostParams(context: Context, sptId: String, gaid: String, homePlace: Place?, workPlace: Place?): JSONObject {
        val params = JSONObject()
        val systemState = SystemState.getInstance(context)
        // A JSONException stops filling at the failing key, and the partly filled params are still
        // returned.
        try {
            params.put("bundleId", BundleUtils.getBundleId(context))
            params.put("os", "and")
            params.put("uuid", gaid)
            params.put("sptId", sptId)
            params.put("sdkVersion", "2.5.25")
            params.put("appVersion", SystemState.getInstance(context).getAppVersion(context))
            params.put("postDate", TimeWindowUtils.dateFormat.format(Date()))

            val consentMediaString = IabConsentData().getConsentString(context)
            params.put("iabConsentString", consentMediaString)

            params.put("systemVersion", systemState.getSdkVersion().toString())
            params.put("deviceModel", systemState.manufacturerModel)
            params.put("macAddress", GeoDataHelper.getMacAddress())
            params.put("backgroundAuthorized", LocationPermissionUtils().isAlwaysLocationAllowed(context))
            // Putting a null value removes the key in org.json, so a missing place leaves no
            // homeCoord or workCoord entry.
            params.put("homeCoord", homePlace?.toJson())
            params.put("workCoord", workPlace?.toJson())

        } catch (e: JSONException) {
            LogManager.error("BeaconManagerUtils", "Error while building params: $e")
        }
        return params
    }

    /**
     * Adds the events as a "batch" array to the post json
     *
     * @param gaid   advertising id passed to each event's json
     * @param postJson the full post json
     * @param events events to send
     */
    fun addBatchToJson(gaid: String, postJson: JSONObject, events: ArrayList<BeaconEvent>) {
        // Each event is serialised with the same gaid.
        val batch = JSONArray()
        events.forEach {
            batch.put(it.toJson(gaid))
        }

        try {
            postJson.put("batch", batch)
        } catch (e: JSONException) {
            LogManager.error("BeaconManagerUtils", "Error while trying to send beaconEvents: $e")
        }

    }

    fun shouldPostEvents(context: Context, eventsToSend: ArrayList<BeaconEvent>): Boolean {
        // An empty list is never posted, whatever the timers say.
        if (eventsToSend.size < 1) {
            return false
        }

        val lastAttempt = BeaconEventStore.loadLastAttempt(context)
        val lastPost = BeaconEventStore.loadLastPost(context)
        // Intervals are in hours. Example: postTimeInterval 24 gives 86 400 000 ms.
        val postTimeInterval = TimeUnit.HOURS.toMillis(RemoteParameters.getInstance(context).getBeaconConfig().getPostTimeInterval().toLong())
        val attemptPostTimeInterval = TimeUnit.HOURS.toMillis(RemoteParameters.getInstance(context).getBeaconConfig().getAttemptPostTimeInterval().toLong())

        LogManager.log("BeaconManagerUtils", "******* Should post Beacon Events *********", LogManager.Level.DEBUG)

        val shouldDo = TimeWindowUtils.shouldTrigger(lastPost, postTimeInterval, lastAttempt, attemptPostTimeInterval)

        LogManager.log("BeaconManagerUtils", "-> $shouldDo", LogManager.Level.DEBUG)

        return shouldDo
    }
}
