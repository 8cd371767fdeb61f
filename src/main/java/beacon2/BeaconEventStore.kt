package beacon2

import android.content.Context
import app.beacon.BeaconEvent
import com.lorveria.helper.PreferenceHelper

/**
 * Persists beacon state in preferences. Each key starts with "BeaconEventStore", and each load
 * reads the same key its matching save writes.
 */
object BeaconEventStore {
    fun saveLastPost(context: Context, lastPost: Long) {
        // A successful post resets the last attempt time to 0 before the post time is stored.
        saveLastAttempt(context, 0)
        PreferenceHelper.storeLong(context, "BeaconEventStorebeaconEventsLastPost", lastPost)
    }

    fun loadUuids(c: Context): ArrayList<String> {
        // Reads the key written by saveUuids. The result is cast to ArrayList without a check.
        return PreferenceHelper.retrieveList("BeaconEventStoreuuid", Array<String>::class.java, c) as ArrayList<String>
    }

    fun saveLastAttempt(context: Context, lastAttempt: Long) {
        PreferenceHelper.storeLong(context, "BeaconEventStorebeaconEventsLastAttempt", lastAttempt)
    }

    fun saveUuids(c: Context, list: ArrayList<String>) {
        PreferenceHelper.storeList(c, "BeaconEventStoreuuid", list)
    }



    fun loadActiveEvents(context: Context): ArrayList<BeaconEvent> {
        return PreferenceHelper.retrieveList("BeaconEventStoreactiveBeaconEvents", Array<BeaconEvent>::class.java, context) as ArrayList<BeaconEvent>
    }

    fun storeActiveEvents(context: Context, activeBeaconEvents: ArrayList<BeaconEvent>) {
        PreferenceHelper.storeList(context, "BeaconEventStoreactiveBeaconEvents", activeBeaconEvents)
    }

    fun loadEventsToSend(context: Context): ArrayList<BeaconEvent> {
        return PreferenceHelper.retrieveList("BeaconEventStorebeaconEventsToSend", Array<BeaconEvent>::class.java, context) as ArrayList<BeaconEvent>
    }

    fun saveLastRefresh(context: Context, lastRefreshTime: Long) {
        PreferenceHelper.storeLong(context, "BeaconEventStorelastRefreshTime", lastRefreshTime)
    }

    fun saveEventsToSend(context: Context, beaconEventToSend: ArrayList<BeaconEvent>) {
        PreferenceHelper.storeList(context, "BeaconEventStorebeaconEventsToSend", beaconEventToSend)
    }

    fun loadLastAttempt(context: Context): Long {
        return PreferenceHelper.retrieveLong(context, "BeaconEventStorebeaconEventsLastAttempt")
    }

    fun loadLastPost(context: Context): Long {
        return PreferenceHelper.retrieveLong(context, "BeaconEventStorebeaconEventsLastPost")
    }

    fun loadLastRefresh(context: Context): Long {
        return PreferenceHelper.retrieveLong(context, "BeaconEventStorelastRefreshTime")
    }
}
