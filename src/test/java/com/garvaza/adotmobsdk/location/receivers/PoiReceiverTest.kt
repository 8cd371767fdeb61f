package com.garvaza.adotmobsdk.location.receivers

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import start.JobHost
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PoiReceiverTest {

    @Test
    fun aPoiRefreshKeepsThePointsOfInterestAroundTheLastLocation() {
        System.setProperty("garvaza.api.url", StubServer.start() + "/geosdk/")
        val app = RuntimeEnvironment.getApplication()
        // A location handled first (in Nice), then the refresh.
        app.sendBroadcast(Intent(app, LocationReceiver::class.java).putExtra(LocationManager.KEY_LOCATION_CHANGED,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 43.7031; longitude = 7.2661 }))
        shadowOf(Looper.getMainLooper()).idle()
        JobHost.runAll()
        app.sendBroadcast(Intent(app, PoiReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        JobHost.runAll()

        val store = app.getSharedPreferences("geolocation_sdk", Context.MODE_PRIVATE)
        TestServer.awaitMain { store.contains("POIS") }
        val pois = JSONArray(store.getString("POIS", null))
        assertEquals(listOf("poi-2", "poi-3"), List(pois.length()) { pois.getJSONObject(it).getString("id") })
    }
}
