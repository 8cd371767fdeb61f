package com.melvilia.basemanager

import analytics.Analytics
import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Parcelable
import android.preference.PreferenceManager
import api.AnalyticsPoster
import app.consent3.AdvertisingIdTask
import app.consent3.ConsentManager
import app.consent3.ConsentResult
import com.google.common.util.concurrent.Futures
import eventbus.ListenerRegistry
import java.net.URL
import java.time.Duration
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconIntentProcessor
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.BeaconService
import org.altbeacon.beacon.service.MonitoringData
import org.altbeacon.beacon.service.MonitoringStatus
import org.altbeacon.beacon.service.RangingData
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val secret = "s" + System.nanoTime().toString().padStart(31, '0').takeLast(31)
    private lateinit var server: String
    private val uuid = "e6b7716e-df7a-4e61-9469-6b1a1f9a11fe"

    @Before
    fun device() {
        server = StubServer.start()
        System.setProperty("melvilia.api.url", "$server/beacon/api")
        // A device with Bluetooth LE whose user granted location and scanning.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
        // AltBeacon afresh on this test's Application (one JVM runs every test), its distance models not downloaded;
        // Android binds its scanning service.
        BeaconManager::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
        MonitoringStatus::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        BeaconManager.setDistanceModelUpdateUrl(null)
        val service = Robolectric.setupService(BeaconService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BeaconService::class.java), service.onBind(Intent(app, BeaconService::class.java)))
    }

    /**
     * The host's part (the SDK ships no concrete manager and nothing in the app starts it): one logger and event
     * bus, the consent manager, the configuration, the analytics on the advertising id, injected as the SDK's
     * setters and injector take them; the manager listens on the bus.
     */
    private fun manager(): BaseManager {
        val logger = Logger()
        val bus = ListenerRegistry()
        val consent = ConsentManager(app, logger, bus)
        val config = SdkConfig(app, "recipes", secret, "token")
        val analytics = Analytics(AnalyticsPoster(config), bus, logger,
            AdvertisingIdTask(app, logger, consent).call() as ConsentResult, config)
        val manager = object : BaseManager(app, secret, "token", null) {
            init {
                mInstance = this
                mAnalyticsManagerFuture = Futures.immediateFuture(analytics)
            }
        }
        BaseManagerInjector.injectLogger(manager, logger)
        BaseManagerInjector.injectEventBus(manager, bus)
        manager.setConfig(config)
        manager.setPrivacyManager(consent)
        bus.register(manager)
        return manager
    }

    private fun monitored(): Collection<Region> = BeaconManager.getInstanceForApplication(app).monitoredRegions

    /** AltBeacon's service hands its monitoring or ranging result to its intent processor. */
    private fun libraryReports(key: String, data: Parcelable) =
        Robolectric.buildIntentService(BeaconIntentProcessor::class.java, Intent().putExtra(key, data)).create().handleIntent()

    /** The events the SDK's server received for this app, once there are [count] (after the SDK's debouncer delay). */
    private fun received(count: Int): List<JSONObject> {
        var events = JSONArray()
        TestServer.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            events = JSONArray(URL("$server/beacon/api/events?at=$secret").readText())
            events.length() >= count
        }
        return List(events.length()) { events.getJSONObject(it) }.sortedBy { it.getString("ec") }
    }

    @Test
    fun aBeaconEnteringAMonitoredRegionIsSentToTheServer() {
        val manager = manager()
        // The user allows geodata tracking: the consent manager tells the bus and the manager starts monitoring.
        manager.setTrackingGeodataEnabled(true)
        TestServer.awaitMain { monitored().size == 8 }
        val region = monitored().first { it.id1.toString() == uuid }
        assertEquals("k.region.", region.uniqueId.dropLast(1))

        libraryReports("monitoringData", MonitoringData(true, region))
        val beacon = Beacon.Builder().setId1(uuid).setId2("7").setId3("42").setTxPower(-59).setRssi(-59).build()
        libraryReports("rangingData", RangingData(listOf(beacon), region))

        val (found, entered) = received(2)
        assertEquals(listOf("beacon_event", "found_beacon", "7", "42", uuid),
            listOf(found.getString("ec"), found.getString("el"), found.getJSONObject("beacon").getString("major"),
                found.getJSONObject("beacon").getString("minor"), found.getJSONObject("beacon").getString("uuid")))
        assertEquals(listOf("region_event", "enter_region", region.uniqueId, "0", uuid, true),
            listOf(entered.getString("ec"), entered.getString("el"), entered.getString("ev"),
                entered.getJSONObject("beacon").getString("major"), entered.getJSONObject("beacon").getString("uuid"),
                entered.getBoolean("geodata_consent")))
    }

    @Test
    fun tcfConsentStartsMonitoringGoesWithTheEventsAndItsWithdrawalStopsIt() {
        manager()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // A CMP stores the IAB TCF v2 strings: the SDK's vendor (569) and purpose 1 consented.
        prefs.edit().putString("IABTCF_TCString", "CPtcf2Consent.YA").putString("IABTCF_PurposeConsents", "1111")
            .putString("IABTCF_VendorConsents", "0".repeat(568) + "1").apply()
        TestServer.awaitMain { monitored().size == 8 }

        libraryReports("monitoringData", MonitoringData(true, monitored().first()))
        val (entered) = received(1)
        assertEquals(listOf("CPtcf2Consent.YA", false, false), listOf(entered.getString("iab_consent_string"),
            entered.getBoolean("geodata_consent"), entered.getBoolean("geomedia_consent")))

        prefs.edit().putString("IABTCF_VendorConsents", "0".repeat(569)).apply()
        TestServer.awaitMain { monitored().isEmpty() }
    }

    @Test
    fun eventsOfABatchTheServerRefusedGoOutWithTheNextBatch() {
        val manager = manager()
        manager.setTrackingGeodataEnabled(true)
        TestServer.awaitMain { monitored().size == 8 }
        val (first, second) = monitored().sortedBy { it.uniqueId }.take(2)

        System.setProperty("melvilia.api.url", "$server/beacon/gone")
        libraryReports("monitoringData", MonitoringData(true, first))
        TestServer.awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            ShadowLog.getLogsForTag("BeaconManager").any { it.msg.startsWith("Post Analytics failed") }
        }
        System.setProperty("melvilia.api.url", "$server/beacon/api")
        Thread.sleep(200) // an event schedules a flush only 100 ms (wall clock) after the one that scheduled the last
        libraryReports("monitoringData", MonitoringData(true, second))

        assertEquals(listOf(first.uniqueId, second.uniqueId), received(2).map { it.getString("ev") }.sorted())
    }
}
