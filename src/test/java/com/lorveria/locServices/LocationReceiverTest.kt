package com.lorveria.locServices

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.preference.PreferenceManager
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import selnovan.SelnoVanManager
import kotlinx.serialization.json.JsonObject
import location.BaseLocationManager
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubserver.LorveRiaServices
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationReceiverTest {

    @Test
    fun aLocationThatAndroidDeliversIsSentToTheDataStream() {
        val app = RuntimeEnvironment.getApplication()
        TestServer.startGeoSdk(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("didomi_vendors_enabled", setOf("c:selnovan")).commit()
        Didomi.getInstance().initialize(app, DidomiInitializeParameters("key"))
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        SelnoVanManager.init(app)
        shadowOf(Looper.getMainLooper()).idle()

        // The update that Android's location manager hands to the SDK's pending intent.
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 43.7031; longitude = 7.2661; accuracy = 20f; time = System.currentTimeMillis()
        }
        app.sendBroadcast(Intent(app, LocationReceiver::class.java).putExtra(LocationManager.KEY_LOCATION_CHANGED, fix))
        shadowOf(Looper.getMainLooper()).idle()

        fun sent() = LorveRiaServices.received("locations").flatMap { it.getValue("locations").jsonArray }.map { it.jsonObject }
        fun latitude(location: JsonObject) = location.getValue("latitude").jsonPrimitive.double
        TestServer.awaitMain { sent().any { latitude(it) == 43.7031 } }
        val location = sent().single { latitude(it) == 43.7031 }
        assertEquals(7.2661, location.getValue("longitude").jsonPrimitive.double, 0.0)
        assertEquals("network", location.getValue("provider").jsonPrimitive.content)
    }

    @Test
    fun playServicesOlderThanTheFusedClientGetTheFusedManager() {
        val app = RuntimeEnvironment.getApplication()
        TestServer.startGeoSdk(app)
        // Play services 10.2.98 (version code 10298470) has the fused location API, not yet its client (11.6).
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms"; versionCode = 10298470 })
        assertEquals("FusedLocationManager", BaseLocationManager.getInstance(app, null, null).javaClass.simpleName)
    }
}
