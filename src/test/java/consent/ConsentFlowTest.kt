package consent

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import ads.AdType
import app.ads2.AdLoader
import app.ads2.TaboolaManager
import com.calvifen.marmiton.androidApp.ui.profile.LegalNoticeActivity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import androidx.preference.PreferenceManager
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.onboarding.OnboardingActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import start.AppRunner

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {

    @Test
    fun theNoticeOnFirstStartAndThePreferencesKeepTheChoicesAndHandThemToTheAdSdks() {
        AppRunner.startServer()
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val run = AppRunner.start(AppRunner.intentFrom(null, null))

        // First start: the onboarding, with the notice over it; nothing is consented yet.
        assertTrue(run.front() is OnboardingActivity)
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(notice.isShowing)
        assertFalse(ConsentChecker.isVendorEnabled(AdProvider.GOOGLE))
        assertFalse(prefs.getBoolean("CRTO_ConsentGiven", true))

        // The user agrees: the choice is kept and the Application's listener hands it to the ad SDKs.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.settle()
        assertTrue(ConsentChecker.isVendorEnabled(AdProvider.GOOGLE))
        assertTrue(ConsentChecker.isPurposeEnabled(ConsentPurpose.GEOLOCATION_AD))
        assertTrue(prefs.getBoolean("CRTO_ConsentGiven", false))

        // Then turns Criteo off in the settings' privacy preferences.
        val settings = AppRunner.start(ProfileSettingsActivity.createIntent(app, null)).front()
        settings.findViewById<View>(R.id.clConfidentiality).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val preferences = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(preferences !== notice)
        val criteo = (0 until preferences.listView.adapter.count).first { preferences.listView.adapter.getItem(it) == AdProvider.CRITEO.id }
        shadowOf(preferences.listView).performItemClick(criteo)
        preferences.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.settle()
        assertFalse(ConsentChecker.isVendorEnabled(AdProvider.CRITEO))
        assertTrue(ConsentChecker.isVendorEnabled(AdProvider.GOOGLE))
        assertFalse(prefs.getBoolean("CRTO_ConsentGiven", true))
        assertEquals(emptySet<String>(), DidomiHelper.getDisabledPurposes())
    }

    @Test
    fun refusingOnTheNoticeKeepsTheAdSdksClosed() {
        AppRunner.startServer()
        val app = RuntimeEnvironment.getApplication()
        val run = AppRunner.start(AppRunner.intentFrom(null, null))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        run.settle()

        // No interstitial when an app screen resumes, no banner, no Taboola unit.
        val legal = AppRunner.start(LegalNoticeActivity.createIntent(app)).front()
        assertTrue(ShadowDialog.getShownDialogs().none { it !is android.app.AlertDialog && it.isShowing })
        val slot = FrameLayout(legal)
        var failure: Throwable? = null
        runBlocking { AdLoader.loadBanner(slot, AdType.BANNER_HOME_MPU).catch { failure = it }.collect { } }
        assertEquals("[ADS] NO CONSENT FOR THAT", failure?.message)
        assertEquals(0, slot.childCount)
        assertNull(TaboolaManager.loadClassicUnit(app, "https://www.recipes.example/recipe/r1"))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CRTO_ConsentGiven", true))
    }
}
