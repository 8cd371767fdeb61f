package beacon2

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import app.beacon.BeaconEvent
import beacon2.BeaconManagerUtils.addBatchToJson
import beacon2.BeaconManagerUtils.buildPostParams
import beacon2.BeaconManagerUtils.groupBeaconEvents
import beacon2.BeaconManagerUtils.shouldPostEvents
import beacon2.BeaconManagerUtils.updateBeaconEvent
import com.lorveria.consents.ConsentsManager
import com.lorveria.helper.LogManager
import com.lorveria.network.ApiManager
import id.LocationStore
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.altbeacon.beacon.Beacon
import org.json.JSONObject
import app.location.permission.BasePermissionChecker
import app.location.permission.LocationPermissionUtils
import places.Place
import app.remote.RemoteParameters
import reporting.ApiError
import reporting.ErrorHandler
import callbacks.RequestCallback
import scanning.BeaconScanner

/**
 * Orchestrates Bluetooth Beacon detection
 */
object BeaconsManager {

    /**
     * Beacons currently in range. Each is moved to eventsToSend once it has gone unseen for longer
     * than exitThreshold.
     */
    private var activeEvents = ArrayList<BeaconEvent>()
    /**
     * Finished events waiting to be posted. Every change is persisted, and the list is only
     * cleared after a successful post.
     */
    private var eventsToSend = ArrayList<BeaconEvent>()
    /**
     * Raw detections since the last processing run. They are kept only in memory, so loadState
     * never restores them.
     */
    private var queuedEvents = ArrayList<BeaconEvent>()

    private var lastRefreshTime = 0L

    private var uuids = ArrayList<String>()
    private var scanner: BeaconScanner? = null

    // *** LOCK MECHANISM ***
    private val lock = ReentrantLock()

    /**
     * Bound to the main looper, so every PeriodicRefreshTask run happens on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * private class handling the response of the beaconsEvents batch post
     */
    private class SendCallback(private val context: Context) : RequestCallback {

        private val postedEvents = ArrayList(eventsToSend)

        override fun onNoConnection() {
            onError(null)
        }

        override fun onSuccess(response: Any?) {
            // saveLastPost also resets the stored last attempt time to 0.
            BeaconEventStore.saveLastPost(context, System.currentTimeMillis())

            // The posted events are dropped from memory and storage together, so a restart cannot
            // resend them.
            eventsToSend.removeAll(postedEvents)
            BeaconEventStore.saveEventsToSend(context, eventsToSend)
        }

        // Leaves eventsToSend and the last attempt time untouched, so the same events stay queued
        // for a later post.
        override fun onError(error: ApiError?) {
        }

    }

    /**
     * post beacon current events to the server
     * if response is ok : clean beaconEvents and save in shared preferences
     *
     * @param gaid      advertising id from GoogleAPI
     * @param sptId     SDK unique id
     * @param homePlace user home location (lat/lng)
     * @param workPlace user work location (lat/lng)
     */
    @JvmStatic
    fun postBeaconEvents(context: Context, gaid: String, sptId: String, homePlace: Place?, workPlace: Place?, apiManager: ApiManager) {
        // Skips rather than blocks while queue processing or another post holds the lock; nothing
        // is lost because eventsToSend is kept.
        if (lock.isLocked) return
        // False for an empty list; otherwise the last post and last attempt times are checked
        // against their intervals.
        if (shouldPostEvents(context, eventsToSend)) {
            lock.withLock {
                val params: JSONObject = buildPostParams(context, sptId, gaid, homePlace, workPlace)
                addBatchToJson(gaid, params, eventsToSend)
                val callback = createSendCallback(context)
                // The attempt is recorded before the request is made, so a request that never
                // answers still counts as an attempt.
                BeaconEventStore.saveLastAttempt(context, Date().time)
                //send Request to server
                apiManager.postBeacons(context, params, callback)
            }
        }
    }

    /**
     * Is this beacon already among the active events?
     * if yes, merge the two events
     * if not: add it as a new event
     */
    private fun mergeActiveEvent(context: Context, currentBeaconEvent: BeaconEvent) {
        if (activeEvents.isEmpty()) {
            activeEvents.add(currentBeaconEvent)
        } else {
            var updatedEvent: BeaconEvent? = null // stays null if this beacon is not active yet
            for (activeEvent in activeEvents) {
                // updateBeaconEvent returns a copy, so the stored entry has to be replaced with it
                // below.
                if (activeEvent.isSameBeacon(currentBeaconEvent)) {
                    updatedEvent = updateBeaconEvent(context, activeEvent, currentBeaconEvent)
                    break
                }
            }

            if (updatedEvent != null) {
                // update current event on activeEvents

                // look up the stored event for the same beacon to get its index
                var previousBeaconInfos: BeaconEvent? = null
                for (activeEvent in activeEvents) {
                    if (activeEvent.isSameBeacon(updatedEvent)) {
                        previousBeaconInfos = activeEvent
                        break
                    }
                }
                // The updated copy takes the slot of the active event for the same beacon.
                activeEvents[activeEvents.indexOf(previousBeaconInfos)] = updatedEvent

            } else {
                //should create a new event all together
                activeEvents.add(currentBeaconEvent)
            }
        }
    }

    /**
     * Set configs from server
     *
     * @param json json config from api
     */
    @JvmStatic
    fun applyConfig(context: Context, json: JSONObject) {

        // When blocked, the uuids are neither saved nor applied, and scanning does not start.
        if (isScanningBlocked(context)) return

        // getJSONObject and getJSONArray throw JSONException if "beacon" or "uuids" is missing;
        // this method does not catch it.
        val uuids: ArrayList<String> = BeaconManagerUtils.parseUuids(json.getJSONObject("beacon").getJSONArray("uuids"))

        BeaconEventStore.saveUuids(context, uuids)
        // Set directly because start returns early while active events exist; the running scanner
        // gets this list on its next resume.
        BeaconsManager.uuids = uuids

        start(context)
    }

    private fun isScanningBlocked(context: Context): Boolean {
        // From API 31, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions and must both
        // be granted as well.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            !RemoteParameters.getInstance(context).getBeaconConfig().isFeatureActivated() || !LocationPermissionUtils().isAlwaysLocationAllowed(context) || lacksBluetoothPermissions(context)
        } else {
            !RemoteParameters.getInstance(context).getBeaconConfig().isFeatureActivated() || !LocationPermissionUtils().isAlwaysLocationAllowed(context)
        }
    }


    /**
     * the event is no longer detected:
     * add the consents and last location, queue it up to send
     */
    private fun enqueueForSending(context: Context, activeBeaconEvent: BeaconEvent) {
        // Add some informations before sending beacons data
        activeBeaconEvent.consentMedia = ConsentsManager.getConsentMedia(context)
        // Consents and last location are taken when the event ends, not when the beacon was first
        // seen.
        activeBeaconEvent.consentData = ConsentsManager.getConsentData(context)
        activeBeaconEvent.lastLocation = LocationStore.getLastLocation(context)

        eventsToSend.add(activeBeaconEvent)
        // Saved right away so finished events outlive the process.
        BeaconEventStore.saveEventsToSend(context, eventsToSend)

    }

    @JvmStatic
    fun start(context: Context) {

        if (isScanningBlocked(context)) return

        // A non-empty active list is taken to mean scanning is already running.
        if (activeEvents.isNotEmpty()) {
            LogManager.debug("BeaconsManager", "was already started")
            return
        }

        loadState(context)

        // With no uuids there is nothing to scan for, so no refresh gets scheduled.
        if (uuids.isEmpty()) return

        startScanning(context)
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun lacksBluetoothPermissions(context: Context) =
        !BasePermissionChecker().isPermissionRequestedAndGranted(context, Manifest.permission.BLUETOOTH_SCAN) || !BasePermissionChecker().isPermissionRequestedAndGranted(context, Manifest.permission.BLUETOOTH_CONNECT)

    private fun createSendCallback(context: Context): RequestCallback {
        return SendCallback(context)
    }

    /**
     * Processes the queued detections: groups them per beacon,
     * merges each group into the active events,
     * then refreshes the active events.
     */
    private fun processQueue(context: Context) {
        // Queued detections stay in place while the lock is held and are processed on the next
        // run.
        if (lock.isLocked) return

        if (queuedEvents.size < 1) {
            LogManager.info("BeaconsManager", "No beacons detected since last process")

            // Still refreshes with an empty queue, so beacons that went silent can time out.
            refreshActiveEvents(context)
            return
        }

        lock.withLock {

            LogManager.debug("BeaconsManager", "Start processing the queue: " + queuedEvents.size + " events")

            // Copy and clear happen under the lock; onBeaconDetected drops detections while it is
            // held.
            val backupQueue = ArrayList<BeaconEvent>()
            backupQueue.addAll(queuedEvents)
            queuedEvents.clear() // clear the queue for the next incoming beacons

            val groupedEvents = groupBeaconEvents(backupQueue)
            LogManager.debug("BeaconsManager", "We have: " + groupedEvents.size + " beacon(s) to process")
            groupedEvents.forEach {
                mergeActiveEvent(context, it)
            }

            refreshActiveEvents(context)
        }
    }

    private fun refreshActiveEvents(context: Context) {

        val now = System.currentTimeMillis()

        // Throttle in seconds. Example: maxEventsDetectedArraySize 60 makes any call within 60 000
        // ms of the last refresh a no-op.
        if (now - lastRefreshTime < TimeUnit.SECONDS.toMillis(RemoteParameters.getInstance(context).getBeaconConfig().getMaxEventsDetectedArraySize().toLong())) return

        lastRefreshTime = now
        BeaconEventStore.saveLastRefresh(context, lastRefreshTime)

        val activeBeacons = ArrayList<BeaconEvent>()
        //look for if we should end an active event and send it
        activeEvents.forEach { activeBeaconEvent ->
            // If it has been a certain amount of minutes since the last detection, we enqueue to send
            if (now - activeBeaconEvent.exitDate > TimeUnit.MINUTES.toMillis(RemoteParameters.getInstance(context).getBeaconConfig().getExitThreshold().toLong())) {
                enqueueForSending(context, activeBeaconEvent)
            } else {
                activeBeacons.add(activeBeaconEvent)
            }
        }

        // The rebuilt list holds only events still in range, and it is persisted at once.
        activeEvents = activeBeacons
        saveActiveEvents(context)
    }

    private fun saveActiveEvents(context: Context) {
        BeaconEventStore.storeActiveEvents(context, activeEvents)
    }

    private fun loadState(context: Context) {
        // Overwrites the in-memory state with the stored state; queuedEvents is left as it is.
        activeEvents = BeaconEventStore.loadActiveEvents(context)
        eventsToSend = BeaconEventStore.loadEventsToSend(context)
        lastRefreshTime = BeaconEventStore.loadLastRefresh(context)
        uuids = BeaconEventStore.loadUuids(context)
    }

    private fun startScanning(context: Context) {
        try {
            resumeScanner(context)
            scheduleRefresh(context)

        } catch (e: Exception) {
            // Failures while resuming or scheduling are reported instead of thrown to the caller.
            ErrorHandler(context).handleError(context, ApiError("BeaconsManager: $e"))
        }

    }

    private fun scheduleRefresh(context: Context) {
        // Delay in seconds. Each run reschedules itself, so this starts a repeating cycle.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(PeriodicRefreshTask(context), TimeUnit.SECONDS.toMillis(RemoteParameters.getInstance(context).getBeaconConfig().getQueueProcessing().toLong()))
    }

    private fun resumeScanner(context: Context) {
        // One scanner is created and then reused on every resume.
        if (scanner == null) {
            scanner = BeaconScanner(context, createScanCallback())
        }

        LogManager.info("BeaconsManager", "Resuming Scanner Beacons")

        scanner?.resume(uuids)
    }

    private fun pauseScanner(context: Context) {
        if (scanner == null) {
            BeaconScanner(context, createScanCallback())
        }

        LogManager.info("BeaconsManager", "Pausing Scanner Beacons")

        // Null-safe, so this does nothing while no scanner has been stored.
        scanner?.pause()
    }

    fun createScanCallback(): BeaconScanner.Listener {
        return ScanResultListener()
    }

    fun onBeaconDetected(event: BeaconEvent) {
        // Detections of uuids outside the configured list are ignored.
        if (!isUuidMonitored(event.uuid)) return

        // Detections that arrive while the lock is held are dropped, not queued.
        if (lock.isLocked) return

        queuedEvents.add(event)
    }

    private fun isUuidMonitored(uuid: String): Boolean {
        return uuids.contains(uuid)
    }

    /**
     * Turns each scanned beacon into a beacon event and hands it to onBeaconDetected
     */
    class ScanResultListener : BeaconScanner.Listener {

        override fun onBeaconsScanned(beacons: Collection<Beacon>?) {
            // A null collection is ignored.
            beacons?.forEach {
                onBeaconDetected(BeaconEventFactory.toBeaconEvent(it))
            }
        }

    }

    class PeriodicRefreshTask(private val context: Context) : Runnable {
        override fun run() {
            // The scanner is paused so the queue does not grow while it is processed, then resumed
            // and rescheduled in that order.
            pauseScanner(context)
            processQueue(context)
            resumeScanner(context)
            scheduleRefresh(context)
        }
    }
}
