/*
 * Reports the user's answer to the background-location dialog, then sends a follow-up with the
 * current permission status. reportPrepopup reads the stored display and request history from
 * EvtaZaPrefs into a JSON body and hands it to postJson, which posts it through the
 * ProximityManager API manager. A JSONObject reply goes to handleResponse. When that reply carries
 * an id, sendLocationStatus reads the current location permission status and sendRequest posts it
 * tagged with that id. Every callback only logs, except the success callback for the report.
 */
package app.evtaza

import android.content.Context
import reporting.ApiError
import com.lorveria.ProximityManager
import com.lorveria.helper.LogManager
import app.device2.DeviceDataUtils
import callbacks.RequestCallback
import org.json.JSONObject
import app.location.permission.LocationPermissionUtils
import app.time.TimeWindowUtils

class EvtaZaApi {

    private fun sendLocationStatus(context: Context, sptId: String, id: String) {
        val post = JSONObject().apply {
            put("locationStatus", LocationPermissionUtils().getLocationStatus(context))
        }

        sendRequest(context, sptId, post, id)
    }

    /**
     * Posts the report. sptId is not put in the body but is carried into the follow-up path. A
     * lost connection or an error is only logged, so a failed report is dropped by this class.
     */
    private fun postJson(context: Context, sptId: String, json: JSONObject) {
        val apiCb = object : RequestCallback {
            override fun onNoConnection() {
                LogManager.debug(TAG, "onNoInternet")
            }
            override fun onSuccess(response: Any?) {
                LogManager.debug(TAG, "onSuccess")
                // A reply that is null or is not a JSONObject ends the flow with no follow-up.
                if (response is JSONObject) handleResponse(context, sptId, response)
            }
            override fun onError(error: ApiError) {
                LogManager.debug(TAG, "onFailure")
            }
        }
        ProximityManager.getInstance(context).apiManager.postLocationRequest(context, json, apiCb)
    }

    /**
     * Posts the status body tagged with the id taken from the report's reply. Its callbacks only
     * log, so nothing follows this request.
     */
    private fun sendRequest(context: Context, sptId: String, json: JSONObject, id: String) {
        val apiCb = object : RequestCallback {
            override fun onNoConnection() {
                LogManager.debug(TAG, "onNoInternet")
            }
            override fun onSuccess(response: Any?) {
                LogManager.debug(TAG, "onSuccess")
            }
            override fun onError(error: ApiError) {
                LogManager.debug(TAG, "onFailure")
            }
        }

        ProximityManager.getInstance(context).apiManager.postLocationRequestWithId(context, json, id, apiCb)
    }

    private fun handleResponse(context: Context, sptId: String, response: JSONObject) {
        if (response.equals("")) return
        // Only a report's reply with "id" triggers a follow-up. The follow-up's reply is only
        // logged, so each report sends at most one status request.
        if (response.has("id")) {
            val id = response.getString("id")
            sendLocationStatus(context, sptId, id)
        }
    }

    fun reportPrepopup(context: Context, accepted: Boolean) {
        val json = JSONObject().apply {
            put("lastSystemLocationRequestDate", TimeWindowUtils.dateFormat.format(EvtaZaPrefs.getLastRequestTime(context)))
            put("lastPrepopupType", "Background")
            put("lastPrepopupDisplayDate", TimeWindowUtils.dateFormat.format(EvtaZaPrefs.getLastDisplayTime(context)))
            put("nbTimesPrepopupDisplayed", EvtaZaPrefs.getNbTimesDisplayed(context))
            put("acceptedPrepopup", accepted)
            put("nbLaunchesSinceLastLocationRequest", EvtaZaPrefs.getLaunchesSinceLastRequest(context))
        }

        // A missing sptId becomes an empty string, so postJson always receives a non-null value.
        val sptId = DeviceDataUtils.getSptId(context) ?: ""
        postJson(context, sptId, json)
    }

    companion object {
        private const val TAG = "EvtaZaApi"
    }
}
