package com.garvaza.geolocationsdk.location.receivers

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.google.android.gms.location.Geofence
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.GeoSdkServices
import stubserver.StubServer
import start.JobHost

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeofenceReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The event that the location service puts in a geofence's pending intent. */
    private fun transition(receiver: Class<*>, transition: Int, id: String, error: Int = -1) = app.sendBroadcast(Intent(app, receiver)
        .putExtra("com.google.android.location.intent.extra.transition", transition).putExtra("gms_error_code", error)
        .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(id)))

    @Test
    fun bothVersionsSendTheirGeofenceTransitionsWithTheRightDirection() {
        System.setProperty("garvaza.api.url", StubServer.start() + "/geosdk/")
        transition(GeofenceReceiver::class.java, Geofence.GEOFENCE_TRANSITION_EXIT, "poi-2")
        transition(com.garvaza.adotmobsdk.location.receivers.GeofenceReceiver::class.java, Geofence.GEOFENCE_TRANSITION_ENTER, "poi-3")
        shadowOf(Looper.getMainLooper()).idle()
        JobHost.runAll()

        val sent = GeoSdkServices.received("geofences").associate { it.getValue("id").jsonPrimitive.content to it.getValue("transition").jsonPrimitive.content }
        assertEquals("exit", sent["poi-2"])
        assertEquals("enter", sent["poi-3"])
    }

    @Test
    fun anEventWithAnErrorOrAnotherTransitionEnqueuesNoJob() {
        transition(GeofenceReceiver::class.java, Geofence.GEOFENCE_TRANSITION_ENTER, "poi-2", error = 1000)
        transition(GeofenceReceiver::class.java, 4, "poi-3") // dwell
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<String>(), JobHost.runAll())
    }
}
