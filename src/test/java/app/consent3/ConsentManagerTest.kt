package app.consent3

import android.app.Application
import android.preference.PreferenceManager
import com.melvilia.basemanager.Logger
import eventbus.ListenerRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentManagerTest {

    @Test
    fun globalConsentIsAGeoFlagOrTheSdkVendorWithPurposeOneInTcfV1OrV2() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val consent = ConsentManager(app, Logger(), ListenerRegistry())
        fun given(vararg stored: Pair<String, Any>): Boolean {
            prefs.edit().clear().apply {
                stored.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value as String) }
            }.commit()
            return consent.hasGlobalConsent()
        }
        val vendor = "0".repeat(568) + "1"
        assertEquals(listOf(false, true, false, false, true, true), listOf(
            given(),
            given("IABConsent_ParsedVendorConsents" to vendor, "IABConsent_ParsedPurposeConsents" to "10000"),
            given("IABTCF_VendorConsents" to vendor, "IABTCF_PurposeConsents" to "0111"),
            given("IABTCF_VendorConsents" to "1", "IABTCF_PurposeConsents" to "1"),
            given("com_k_allowGeoMediaTracking" to true),
            // the CMP names its own geodata flag
            given("SPTConsent_GeoData_Key" to "cmp_geodata", "cmp_geodata" to true),
        ))
    }
}
