package consent

import adconsent.AdsConsentManager
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConsentFlowTest {

    @Test
    fun noticeChoicesAreKeptAndAConsentChangeReachesTheAdSdks() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // As the Application does: Didomi first, then the ad consent once it is ready, again on each change.
        DidomiHelper.instance.initialize(app)
        Didomi.getInstance().onReady {
            AdsConsentManager.initialize(app)
            Didomi.getInstance().addEventListener(object : EventListener() {
                override fun consentChanged(event: ConsentChangedEvent) = AdsConsentManager.onConsentChanged(app)
            })
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val updates = mutableListOf<String>()
        DidomiHelper.requestNotice(activity, object : DidomiHelper.RequestNoticeListener {
            override fun onNoticeSkipped() { updates += "skipped" }
            override fun onConsentUpdated() { updates += "updated" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ConsentChecker.isVendorEnabled(AdProvider.GOOGLE))
        assertFalse(prefs.getBoolean("CRTO_ConsentGiven", true))

        // The user agrees on the notice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("updated"), updates)
        assertTrue(ConsentChecker.isVendorEnabled(AdProvider.GOOGLE))
        assertTrue(ConsentChecker.isPurposeEnabled(ConsentPurpose.GEOLOCATION_AD))
        assertTrue(prefs.getBoolean("CRTO_ConsentGiven", false))

        // Then turns Criteo off in the preferences: the choice is kept and handed on.
        DidomiHelper.showPreferences(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val preferences = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val criteo = (0 until preferences.listView.adapter.count).first { preferences.listView.adapter.getItem(it) == AdProvider.CRITEO.id }
        shadowOf(preferences.listView).performItemClick(criteo)
        preferences.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ConsentChecker.isVendorEnabled(AdProvider.CRITEO))
        assertTrue(ConsentChecker.isVendorEnabled(AdProvider.GOOGLE))
        assertFalse(prefs.getBoolean("CRTO_ConsentGiven", true))
        assertTrue(DidomiHelper.getDisabledPurposes().isEmpty())
    }
}
