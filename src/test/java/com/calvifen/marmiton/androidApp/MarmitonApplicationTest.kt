package com.calvifen.marmiton.androidApp

import androidx.appcompat.app.AppCompatDelegate
import app.core.EnvironmentHolder
import com.calvifen.marmiton.base.model.database.DatabaseManager
import com.calvifen.marmiton.base.model.manager.UserManager
import core.Environment
import coroutines.AppDependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class MarmitonApplicationTest {

    @Test
    fun onCreateRunsWholeAndTheLauncherStarts() {
        AppRunner.startServer()
        val run = AppRunner.start(AppRunner.intentFrom(null, null))

        assertSame(RuntimeEnvironment.getApplication(), MarmitonApplication.instance)
        assertEquals(Environment.RELEASE, EnvironmentHolder.environment)
        assertNotNull(AppDependencies.instance.cacheDir)
        // Set last in onCreate.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // The splash has handed over to the next screen without a crash.
        assertEquals(false, run.front().isFinishing)
    }

    @Test
    fun aGenBUserSignedInIsSignedInAgainWhenTheAppStartsAgain() {
        val app = RuntimeEnvironment.getApplication() as MarmitonApplication
        try {
            val pseudo = TestServer.signInGenBUser(app)
            TestServer.awaitMain { DatabaseManager.getInstance(app).hasUserWithId(pseudo) }
            // The process ends: the user held in memory goes, the prefs and the database stay; then Android starts the app.
            UserManager.getInstance().setUser(app, null)
            app.onCreate()

            assertEquals(pseudo, UserManager.getInstance().user?.pseudo)
            // Its cookbook refreshed from the server.
            val requests = app.getSharedPreferences("com.calvifen.marmiton.user.request", 0)
            TestServer.awaitMain { requests.contains("cookbook_last_update$pseudo") }
        } finally {
            UserManager.getInstance().logout(app)
        }
    }
}
