package com.garvaza.adotmobsdk

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner
import stubserver.GeoSdkServices

@RunWith(RobolectricTestRunner::class)
class AdotmobSdkTest {

    @Test
    fun aLocationAfterTheAppsStartReachesTheSdksServer() {
        AppRunner.startServer()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

        val before = GeoSdkServices.received("locations").size
        // A Gen B screen starts the SDK as it shows; the phone runs the job that its fix schedules.
        val run = AppRunner.start(Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://legals")))
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.8493; longitude = 2.3781; accuracy = 30f; time = System.currentTimeMillis()
        })
        run.settle()

        // One fix, one post.
        assertEquals(before + 1, GeoSdkServices.received("locations").size)
        val sent = GeoSdkServices.received("locations").last()
        assertEquals(48.8493, sent.getValue("lat").jsonPrimitive.double, 1e-9)
        assertEquals(2.3781, sent.getValue("lon").jsonPrimitive.double, 1e-9)
    }
}
