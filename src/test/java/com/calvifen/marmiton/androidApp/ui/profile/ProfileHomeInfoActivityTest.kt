package com.calvifen.marmiton.androidApp.ui.profile

import android.view.View
import android.widget.EditText
import app.cachestrategy.FetchPolicy
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileHomeInfoActivityTest {

    private fun serverProfile() = TestServer.awaitResult<ProfileEntity?> { ok, ko ->
        PresenterLocator.profilePresenter.loadProfileByStrategy(FetchPolicy.JUST_ASYNC, {}, ok, ko)
    }.getOrThrow()!!

    @Test
    fun homeInfoIsSavedAndShownAgain() {
        TestServer.start()
        TestServer.registerNewAccount()
        val app = RuntimeEnvironment.getApplication()

        // The profile page opens this screen with the loaded profile; the picker starts at one adult.
        val screen = AppRunner.start(ProfileHomeInfoActivity.createIntent(app, serverProfile())).front()
        screen.findViewById<View>(R.id.btnAdultPlus).performClick()
        screen.findViewById<View>(R.id.btnChildrenPlus).performClick()
        screen.findViewById<View>(R.id.btnChildrenPlus).performClick()
        shadowOf(screen).clickMenuItem(R.id.menuSave)
        TestServer.awaitMain { screen.isFinishing }

        val saved = serverProfile()
        assertEquals(ProfileEntity.HomeInfoEntity(2, 2), saved.home)
        val again = AppRunner.start(ProfileHomeInfoActivity.createIntent(app, saved)).front()
        assertEquals("2", again.findViewById<EditText>(R.id.etAdult).text.toString())
        assertEquals("2", again.findViewById<EditText>(R.id.etChildren).text.toString())
    }
}
