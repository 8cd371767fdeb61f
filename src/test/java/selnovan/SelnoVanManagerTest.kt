package selnovan

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.preference.PreferenceManager
import app.core.PresenterLocator
import com.lorveria.LorveRia
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import java.time.Duration
import org.junit.Assert.assertEquals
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
class SelnoVanManagerTest {

    @Test
    fun departmentOfTheDeviceLocationLandsInTheUserPrefs() {
        val app = RuntimeEnvironment.getApplication()
        TestServer.startGeoSdk(app)
        // The user agreed to the geo vendor earlier; location is granted; the device is on Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("didomi_vendors_enabled", setOf("c:selnovan")).commit()
        Didomi.getInstance().initialize(app, DidomiInitializeParameters("key"))
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()

        // What the Application, then the splash do.
        SelnoVanManager.init(app)
        SelnoVanManager.activate(app)
        SelnoVanManager.fetchDepartment(app)

        val gps = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.8601; longitude = 2.3795; accuracy = 12f; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(gps)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val prefs = PresenterLocator.instance.preferenceManager
        TestServer.awaitMain { prefs.getDepartmentNumber() != null }
        assertEquals("75", prefs.getDepartmentNumber())
    }

    @Test
    fun withdrawingTheVendorStopsTheSdksBackgroundLocationUpdates() {
        val app = RuntimeEnvironment.getApplication()
        TestServer.startGeoSdk(app)
        val vendors = PreferenceManager.getDefaultSharedPreferences(app)
        vendors.edit().putStringSet("didomi_vendors_enabled", setOf("c:selnovan")).commit()
        Didomi.getInstance().initialize(app, DidomiInitializeParameters("key"))
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        // The SDK's own consent, as a host that is its own consent tool gives it.
        LorveRia.setSelnovanConsent(app, true)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true) // the phone's network location is on
        SelnoVanManager.init(app)
        SelnoVanManager.activate(app)
        TestServer.awaitMain { locations.getLocationUpdatePendingIntents().isNotEmpty() }

        // The user withdraws the geo vendor in the consent tool; the app turns the SDK off.
        vendors.edit().putStringSet("didomi_vendors_enabled", emptySet()).commit()
        SelnoVanManager.activate(app)
        // Android drops a registration whose pending intent was cancelled when the next fix comes.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.8601; longitude = 2.3795; accuracy = 30f; time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<Any>(), locations.getLocationUpdatePendingIntents())
    }
}
