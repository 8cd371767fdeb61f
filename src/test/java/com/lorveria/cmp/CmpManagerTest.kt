package com.lorveria.cmp

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.preference.PreferenceManager
import app.device2.SdkSettings
import cmp.consent.RegionListener
import com.lorveria.LorveRia
import com.lorveria.cmp.model.CmpConfig
import com.lorveria.consents.ConsentsManager
import com.lorveria.iab.IabConsentData
import com.lorveria.network.ApiManager
import callbacks.ApiCallback
import kotlinx.serialization.json.jsonPrimitive
import reporting.ApiError
import stubserver.LorveRiaServices
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CmpManagerTest {

    @Test
    fun consentSyncSendsTheTcfStringAndKeepsTheServersConfigAndConsents() {
        val app = RuntimeEnvironment.getApplication()
        TestServer.startGeoSdk(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // The app's CMP wrote its TCF string; the SDK runs as the consent tool on demand.
        val tcf = PreferenceManager.getDefaultSharedPreferences(app)
        tcf.edit().putString("IABTCF_TCString", "CPold-consent-string").commit()
        SdkSettings.setCmpMode(app, LorveRia.CmpMode.onDemand)

        // As the SDK joins them at its start; the configuration fetch follows the device post.
        var consentsChanged = 0
        val consents = ConsentsManager(app, IabConsentData()) { consentsChanged++ }
        val api = ApiManager(app, "device-1")
        // The server holds the consents that the user gave earlier for this device, with their TCF string.
        var kept = false
        api.postConsents(app, JSONObject().put("iabConsentString", "CPnew-consent-string").put("consents", JSONObject()
            .put("purposes", JSONArray().put(JSONObject().put("id", 1).put("storage_key", "geodata").put("consent", true)))
            .put("vendors", JSONArray().put(JSONObject().put("id", "spt").put("storage_key", "spt").put("consent", true))).toString()),
            arrayOf("page-1"), false, object : ApiCallback {
                override fun onSuccess(context: Context, response: JSONObject) { kept = true }
                override fun onError(context: Context, error: ApiError?) {}
                override fun onFailure(context: Context) {}
            })
        TestServer.awaitMain { kept }
        val cmp = CmpManager(app, consents, api, object : RegionListener {
            override fun onConsentsUpdated(context: Context, asSettings: Boolean) {}
            override fun onCompletion(context: Context) {}
        })
        cmp.fetchCmpConfig(app, api)

        TestServer.awaitMain { CmpConfig.retrieved(app) != null && ConsentsManager.getSdkConsent(app) }
        val sent = LorveRiaServices.received("devices/device-1/consent").last()
        assertEquals("CPold-consent-string", sent.getValue("iabConsentString").jsonPrimitive.content)
        assertEquals("page-1", CmpConfig.retrieved(app).consentPageId)
        assertTrue(ConsentsManager.getGeoDataConsent(app))
        assertEquals("CPnew-consent-string", tcf.getString("IABTCF_TCString", null))
        assertTrue(consentsChanged > 0)
    }
}
