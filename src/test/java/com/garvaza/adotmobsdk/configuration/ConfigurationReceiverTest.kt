package com.garvaza.adotmobsdk.configuration

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.json.JSONObject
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
class ConfigurationReceiverTest {

    @Test
    fun aConfigurationBroadcastStoresTheServersConfiguration() {
        System.setProperty("garvaza.api.url", StubServer.start() + "/geosdk/")
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(app, ConfigurationReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        JobHost.runAll()

        val store = app.getSharedPreferences("geolocation_sdk", Context.MODE_PRIVATE)
        TestServer.awaitMain { store.contains("CONFIGURATION") }
        assertEquals(15, JSONObject(store.getString("CONFIGURATION", null)).getInt("locationIntervalMinutes"))
    }
}
