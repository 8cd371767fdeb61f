package com.lorveria.locServices

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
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
import testutil.LorveRiaServer
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationReceiverTest {

    @Test
    fun aLocationThatAndroidDeliversIsSentToTheDataStream() {
        LorveRiaServer.start()
        val app = RuntimeEnvironment.getApplication()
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

        fun sent() = synchronized(LorveRiaServer.posted) { LorveRiaServer.posted.values.flatten() }
            .mapNotNull { it.optJSONArray("locations") }.flatMap { a -> List(a.length()) { a.getJSONObject(it) } }
        TestServer.awaitMain { sent().any { it.optDouble("latitude") == 43.7031 } }
        val location = sent().single { it.optDouble("latitude") == 43.7031 }
        assertEquals(7.2661, location.getDouble("longitude"), 0.0)
        assertEquals("network", location.getString("provider"))
    }
}
