package com.calvifen.marmiton.androidApp

import androidx.appcompat.app.AppCompatDelegate
import app.core.EnvironmentHolder
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2
import com.calvifen.marmiton.base.model.WS.response.UserResponse
import com.calvifen.marmiton.base.model.database.DatabaseManager
import com.calvifen.marmiton.base.model.entity.Recipe
import com.calvifen.marmiton.base.model.manager.ThreadManager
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
    // Gen B's managers hold their listeners weakly: the test keeps them.
    private var signup: UserManager.UserManagerListener? = null
    private var login: ThreadManager.ManagerListener<Recipe>? = null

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
        TestServer.start(app)
        val pseudo = "again" + System.nanoTime() % 1_000_000
        val done = arrayOfNulls<Any>(2)
        signup = object : UserManager.UserManagerListener {
            override fun onLoadSuccess(response: UserResponse) { done[0] = response }
            override fun onLoadError(error: Int) { done[0] = error }
        }
        login = object : ThreadManager.ManagerListener<Recipe> {
            override fun onLoadSuccess(response: MarmitonResponse2<Recipe>?) { done[1] = response }
            override fun onLoadError(error: Int) { done[1] = error }
        }
        try {
            UserManager.getInstance().postUser(app, pseudo, "Secret-pass1", "$pseudo@mail.example", signup)
            TestServer.awaitMain { done[0] != null }
            UserManager.getInstance().getUser(app, pseudo, "Secret-pass1", login)
            TestServer.awaitMain { done[1] != null && DatabaseManager.getInstance(app).hasUserWithId(pseudo) }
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
