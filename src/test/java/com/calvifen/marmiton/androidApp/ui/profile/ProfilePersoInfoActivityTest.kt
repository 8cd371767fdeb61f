package com.calvifen.marmiton.androidApp.ui.profile

import android.app.Activity
import android.view.View
import app.cachestrategy.FetchPolicy
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class ProfilePersoInfoActivityTest {

    private fun serverProfile() = TestServer.awaitResult<ProfileEntity?> { ok, ko ->
        PresenterLocator.profilePresenter.loadProfileByStrategy(FetchPolicy.JUST_ASYNC, {}, ok, ko)
    }.getOrThrow()!!

    @Test
    fun personalInfoIsSavedAndShownAgain() {
        TestServer.start()
        TestServer.registerNewAccount()
        val app = RuntimeEnvironment.getApplication()

        // The profile page opens this screen with the loaded profile.
        val screen = AppRunner.start(ProfilePersoInfoActivity.createIntent(app, serverProfile())).front()
        screen.findViewById<View>(R.id.bWomenGender).performClick()
        shadowOf(screen).clickMenuItem(R.id.menuSave)
        TestServer.awaitMain { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(ProfileEntity.Gender.FEMALE, ProfilePersoInfoActivity.profileFromIntent(shadowOf(screen).resultIntent)!!.perso.gender)

        val saved = serverProfile()
        assertEquals(ProfileEntity.Gender.FEMALE, saved.perso.gender)
        val again = AppRunner.start(ProfilePersoInfoActivity.createIntent(app, saved)).front()
        assertTrue(again.findViewById<View>(R.id.bWomenGender).isSelected)
        assertTrue(AppRunner.texts(again).any { it.contains("1990") })
    }

    @Test
    fun aBirthdayExactlyAtTheMinimumAgeIsSaved() {
        TestServer.start()
        TestServer.registerNewAccount()
        val profile = serverProfile()
        val birthday = LocalDate.now().minusYears(15)
        val screen = AppRunner.start(ProfilePersoInfoActivity.createIntent(RuntimeEnvironment.getApplication(),
            profile.copy(perso = profile.perso.copy(birthday = birthday)))).front()
        screen.findViewById<View>(R.id.bWomenGender).performClick()
        shadowOf(screen).clickMenuItem(R.id.menuSave)
        TestServer.awaitMain { screen.isFinishing }
        assertEquals(birthday, serverProfile().perso.birthday)
    }
}
