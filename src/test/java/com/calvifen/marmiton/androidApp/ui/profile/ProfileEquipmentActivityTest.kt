package com.calvifen.marmiton.androidApp.ui.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.cachestrategy.FetchPolicy
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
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
class ProfileEquipmentActivityTest {

    private fun serverProfile() = TestServer.awaitResult<ProfileEntity?> { ok, ko ->
        PresenterLocator.profilePresenter.loadProfileByStrategy(FetchPolicy.JUST_ASYNC, {}, ok, ko)
    }.getOrThrow()!!

    @Test
    fun goalLevelAndEquipmentAreSavedAndShownAgain() {
        TestServer.start()
        TestServer.registerNewAccount()
        val app = RuntimeEnvironment.getApplication()

        // Lists in the screen's order: goals (inspiration, organization, ...), levels (chef, ...), equipment (oven, microwave, ...).
        val screen = AppRunner.start(ProfileEquipmentActivity.createIntent(app, serverProfile())).front()
        fun card(list: Int, index: Int) = screen.findViewById<RecyclerView>(list).getChildAt(index).findViewById<View>(R.id.cvCard)
        card(R.id.rvLookingFor, 1).performClick()
        card(R.id.rvSkills, 0).performClick()
        card(R.id.rvEquipment, 1).performClick()
        shadowOf(screen).clickMenuItem(R.id.menuSave)
        TestServer.awaitMain { screen.isFinishing }

        val saved = serverProfile()
        assertEquals(ProfileEntity.LookingFor.ORGANIZATION, saved.perso.lookingFor)
        assertEquals(ProfileEntity.Skills.CHEF, saved.perso.skills)
        assertEquals(listOf(ProfileEntity.Equipment.MICROWAVE), saved.equipments)
        val again = AppRunner.start(ProfileEquipmentActivity.createIntent(app, saved)).front()
        assertTrue(again.findViewById<RecyclerView>(R.id.rvEquipment).getChildAt(1).isSelected)
        assertTrue(again.findViewById<RecyclerView>(R.id.rvSkills).getChildAt(0).isSelected)
    }
}
