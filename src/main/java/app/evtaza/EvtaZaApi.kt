package app.evtaza

import android.content.Context
import api.ApiError
import com.lorveria.ProximityManager
import com.lorveria.helper.LogManager
import app.device2.DeviceDataUtils
import network.RequestCallback
import org.json.JSONObject
import app.location.permission.LocationPermissionUtils
import time.TimeWindowUtils

/**
 * Posts pre-popup reports. When a reply carries an "id", it follows up with the current location
 * status under that id.
 */
class EvtaZaApi {

    private fun sendLocationStatus(context: Context, sptId: String, id: String) {
        val post = JSONObject().apply {
            put("locationStatus", LocationPermissionUtils().getLocationStatus(context))
        }

        sendRequest(context, sptId, post, id)
    }

    /**
     * No-internet and failure are only logged, and nothing is retried.
     */
    private fun postJson(context: Context, sptId: String, json: JSONObject) {
        val apiCb = object : RequestCallback {
            override fun onNoInternet() {
                LogManager.c(TAG, "onNoInternet")
            }
            override fun onSuccess(response: Any?) {
                LogManager.c(TAG, "onSuccess")
                if (response is JSONObject) handleResponse(context, sptId, response)
            }
            override fun onFailure(error: ApiError) {
                LogManager.c(TAG, "onFailure")
            }
        }
        ProximityManager.getInstance(context).apiManager.post(context, json, apiCb)
    }

    private fun sendRequest(context: Context, sptId: String, json: JSONObject, id: String) {
        val apiCb = object : RequestCallback {
            override fun onNoInternet() {
                LogManager.c(TAG, "onNoInternet")
            }
            override fun onSuccess(response: Any?) {
                LogManager.c(TAG, "onSuccess")
                if (response is JSONObject) handleResponse(context, sptId, response)
            }
            override fun onFailure(error: ApiError) {
                LogManager.c(TAG, "onFailure")
            }
        }

        ProximityManager.getInstance(context).apiManager.request(context, json, id, apiCb)
    }

    private fun handleResponse(context: Context, sptId: String, response: JSONObject) {
        if (response.equals("")) return
        // Only a reply with "id" triggers a follow-up. The follow-up's reply goes through this
        // same method, so each reply carrying an "id" sends another status request.
        if (response.has("id")) {
            val id = response.getString("id")
            sendLocationStatus(context, sptId, id)
        }
    }

    fun reportPrepopup(context: Context, accepted: Boolean) {
        val json = JSONObject().apply {
            // Stored request and display times are formatted with SDKDateFormat before sending.
            put("lastSystemLocationRequestDate", TimeWindowUtils.SDKDateFormat.format(EvtaZaPrefs.getLastRequestTime(context)))
            put("lastPrepopupType", "Background")
            put("lastPrepopupDisplayDate", TimeWindowUtils.SDKDateFormat.format(EvtaZaPrefs.getLastDisplayTime(context)))
            put("nbTimesPrepopupDisplayed", EvtaZaPrefs.getNbTimesDisplayed(context))
            put("acceptedPrepopup", accepted)
            put("nbLaunchesSinceLastLocationRequest", EvtaZaPrefs.getLaunchesSinceLastRequest(context))
        }

        // A missing sptId becomes an empty string, and the report is still posted.
        val sptId = DeviceDataUtils.getSptId(context) ?: ""
        postJson(context, sptId, json)
    }

    companion object {
        private const val TAG = "EvtaZaApi"
    }
}
