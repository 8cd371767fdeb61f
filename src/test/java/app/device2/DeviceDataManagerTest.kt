package app.device2

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceDataManagerTest {

    @Test
    fun anUnchangedDeviceWithAnEmptyAdIdIsNotPostedAgain() {
        val app = RuntimeEnvironment.getApplication()
        val devices = DeviceDataManager(app)
        // The advertising id comes back empty when the user limits ad tracking.
        val params = JSONObject().put("idfa", "").put("appVersion", "2.5.25").put("systemVersion", "35")
        devices.saveSentParams(app, params)

        assertFalse(devices.shouldPostDevice(app, JSONObject(params.toString())))
    }

    @Test
    fun theFetchedAdIdIsTheDevicesAdvertisingId() {
        val app = RuntimeEnvironment.getApplication()
        val devices = DeviceDataManager(app)
        var fetched = false
        devices.fetchAdId(app) { fetched = true }
        TestServer.awaitMain { fetched }

        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).id, devices.deviceId)
    }
}
