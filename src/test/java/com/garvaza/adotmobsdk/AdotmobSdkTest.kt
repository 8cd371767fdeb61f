package com.garvaza.adotmobsdk

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.GeoSdkServices
import stubserver.StubServer
import com.garvaza.adotmobsdk.location.jobs.LocationJob
import testutil.JobHost

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [JobHost::class])
class AdotmobSdkTest {

    @Test
    fun aLocationAfterTheSdksStartReachesItsServer() {
        System.setProperty("garvaza.api.url", StubServer.start() + "/geosdk/")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

        val before = GeoSdkServices.received("locations").size
        // As Gen B's screens do when they show.
        AdotmobSdk(app).start()
        shadowOf(locations).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.8493; longitude = 2.3781; accuracy = 30f; time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(LocationJob::class.java.name in JobHost.runAll())
        // One fix, one post.
        assertEquals(before + 1, GeoSdkServices.received("locations").size)
        val sent = GeoSdkServices.received("locations").last()
        assertEquals(48.8493, sent.getValue("lat").jsonPrimitive.double, 1e-9)
        assertEquals(2.3781, sent.getValue("lon").jsonPrimitive.double, 1e-9)
    }
}
