package com.calvifen.marmiton.androidApp

import androidx.appcompat.app.AppCompatDelegate
import app.core.EnvironmentHolder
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
}
