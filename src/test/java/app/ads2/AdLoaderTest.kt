package app.ads2

import ads.AdType
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.bidding.AdmaxSdk
import com.calvifen.marmiton.androidApp.ui.profile.LegalNoticeActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.ogury.sdk.Ogury
import consent.AdProvider
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppRunner

@RunWith(RobolectricTestRunner::class)
class AdLoaderTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A returning user: the choices of an earlier start are stored; the Application has just started and Didomi gets ready. */
    @Before
    fun consentGivenEarlier() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("didomi_vendors_enabled", AdProvider.values().map { it.id }.toSet()).commit()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAdSdksStartOnceConsentIsReady() {
        assertTrue(MobileAds.isInitialized())
        assertTrue(Ogury.isStarted())
        assertTrue(AdmaxSdk.isInitialized())
        assertEquals("<admax-site-id-default>", AdmaxSdk.getNetworkId())
        assertNotNull(TaboolaManager.loadClassicUnit(app, "https://www.recipes.example/recettes/recette_1.aspx"))
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CRTO_ConsentGiven", false))
    }

    @Test
    fun aBannerSlotIsFilledWithTheAd() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val slot = FrameLayout(activity).apply { visibility = View.GONE }
        activity.setContentView(slot)
        val shown = mutableListOf<View>()
        activity.lifecycleScope.launch { AdLoader.loadBanner(slot, AdType.BANNER_HOME_MPU).collect { shown += it } }
        shadowOf(Looper.getMainLooper()).idle()

        val adView = shown.single() as AdManagerAdView
        assertEquals(View.VISIBLE, slot.visibility)
        assertEquals(slot, adView.parent)
        assertEquals("/YOUR_NETWORK_CODE/demo/app/home_mpu", adView.adUnitId)
        assertEquals(AdSize.MEDIUM_RECTANGLE, adView.adSize)
        assertEquals("Ad", (adView.getChildAt(0) as TextView).text)
    }

    @Test
    fun anInterstitialShowsWhenAnAppScreenResumesAndCloses() {
        AppRunner.start(LegalNoticeActivity.createIntent(app))

        val interstitial: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(interstitial.isShowing)
        val content = interstitial.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("Ad", (content.getChildAt(0) as TextView).text)
        content.getChildAt(1).performClick()
        assertTrue(!interstitial.isShowing)
    }
}
