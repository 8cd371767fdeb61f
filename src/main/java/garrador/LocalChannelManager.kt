/*
 * Works out which local channels apply to the device's location and hands them to a registered
 * callback and, optionally, to a local broadcast. Requests enter through requestChannels or
 * onLocationChanged and reach processNewLocation. That step either downloads and stores the full
 * channel list first or goes straight to reverse-geocoding the location. The department code from
 * geocoding then selects entries from the stored list. State kept in LocalChannelPrefs covers the
 * list, its refresh time, the reference location and the listener flag, and every failure path
 * reports null to the callback.
 */
package garrador

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorveria.SPTGarraDor
import com.lorveria.helper.LogManager
import com.lorveria.network.ApiManager
import location.Location
import locationprovider.Api
import reporting.ApiError
import app.remote.RemoteParameters
import callbacks.ApiCallback
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

internal class LocalChannelManager {
    /**
     * Set by requestChannels and kept for later location updates; the safe calls skip delivery
     * while it is still null.
     */
    private var callback: SPTGarraDor.Callback? = null

    private fun deliverChannels(
        context: Context,
        departmentCode: String,
        channels: JSONArray,
    ) {
        val results = GarraDorUtils.getChannelsForDepartment(departmentCode, channels)
        callback?.onChannelsDetermined(results)
        broadcastChannels(context, results)
    }

    /**
     * Delivery happens before the reference location is saved, so the next significance check
     * measures from this location.
     */
    private fun processGeocodedLocation(context: Context, departmentCode: String, location: Location) {
        LogManager.info("LocalChannelManager", "Processing the geocoded Location")
        deliverChannels(context, departmentCode, LocalChannelPrefs.getChannels(context))
        LocalChannelPrefs.saveReferenceLocation(context, location)
    }

    private fun broadcastChannels(context: Context, results: ArrayList<String>) {
        // Broadcasts go out only after enable has set the listener flag, while the callback is
        // notified either way.
        if (!LocalChannelPrefs.isListenerSet(context)) return
        LogManager.info("LocalChannelManager", "Sending a Broadcast with ${results.size} channels")
        val broadcast = Intent()
        broadcast.putExtra(SPTGarraDor.EXTRA_CHANNELS_LIST_KEY, results)
        broadcast.action = SPTGarraDor.BROADCAST_ACTION_KEY
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast)
    }

    private fun refreshChannels(context: Context, response: JSONObject) {
        // Without a data field nothing is saved and the refresh time keeps its old value, so the
        // next request tries to refresh again.
        if (response.has("data")) {
            LogManager.info("LocalChannelManager", "Refreshing the Channels list")
            val channels = response.getJSONArray("data")
            LocalChannelPrefs.saveChannels(context, channels)
            LocalChannelPrefs.saveLastRefreshTime(context, Date().time)
        }
    }

    private fun processNewLocation(context: Context, location: Location, apiManager: ApiManager) {
        // When the remote settings turn channels off, nothing runs and the callback is not
        // invoked.
        if (!RemoteParameters.getInstance(context).getChannelSettings().isChannelActivated) return
        LogManager.info("LocalChannelManager", "Starting to process the new location")
        if (GarraDorUtils.isRefreshDue(context)) {
            refreshChannelList(context, location, apiManager)
        } else {
            fetchChannels(context, location, apiManager)
        }
    }

    private fun fetchChannels(context: Context, location: Location, apiManager: ApiManager) {
        apiManager.requestAreas(
            context, location.latitude, location.longitude,
            object : ApiCallback {
                override fun onSuccess(context: Context, jsonResponse: JSONObject) {
                    processGeocodedLocation(context, GarraDorUtils.getDepartmentCode(jsonResponse), location)
                }

                override fun onFailure(context: Context) {
                    LogManager.info("LocalChannelManager", "The Channel List couldn't be refreshed: code 03")
                    callback?.onChannelsDetermined(null)
                }

                override fun onError(context: Context, sptError: ApiError) {
                    LogManager.info("LocalChannelManager", "The Channel List couldn't be refreshed: code 04")
                    callback?.onChannelsDetermined(null)
                }
            },
        )
    }

    private fun refreshChannelList(context: Context, location: Location, apiManager: ApiManager) {
        LogManager.info("LocalChannelManager", "Refreshing the Channels list")
        apiManager.requestLocalChannel(context, object : ApiCallback {
            override fun onSuccess(context: Context, jsonResponse: JSONObject?) {
                if (jsonResponse != null) {
                    refreshChannels(context, jsonResponse)
                    // Geocoding runs only after the new list is stored, so the department lookup
                    // reads the fresh data.
                    fetchChannels(context, location, apiManager)
                }
            }

            override fun onFailure(context: Context) {
                LogManager.info("LocalChannelManager", "The Channel List couldn't be refreshed: code 01")
                callback?.onChannelsDetermined(null)
            }

            override fun onError(context: Context, sptError: ApiError?) {
                LogManager.info("LocalChannelManager", "The Channel List couldn't be refreshed: code 02")
                callback?.onChannelsDetermined(null)
            }
        })
    }

    fun requestChannels(context: Context, callback: SPTGarraDor.Callback, apiManager: ApiManager) {
        this.callback = callback
        // Processing starts only if a last known location is available.
        Api.getLastLocation(context)?.let {
            processNewLocation(context, it, apiManager)
        }
    }

    fun onLocationChanged(context: Context, location: Location, apiManager: ApiManager) {
        // A location update is dropped unless the move exceeds the remote distance threshold and
        // enable has been called.
        if (!GarraDorUtils.isLocationChangeSignificant(context, location)) return
        if (LocalChannelPrefs.isListenerSet(context)) {
            processNewLocation(context, location, apiManager)
        }
    }

    companion object {
        @JvmStatic
        fun enable(context: Context) {
            LocalChannelPrefs.setListenerSet(context, true)
        }
    }
}
