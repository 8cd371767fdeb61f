package app.ads2

import ads.AdType
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.calvifen.marmiton.androidApp.MarmitonApplication
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import consent.DidomiHelper
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MarmitonApplication::class)
class AdLoaderTest {

    private lateinit var activity: AppCompatActivity

    /** The user agrees on the consent notice, then the ad SDK starts as the Application starts it. */
    @Before
    fun consentGiven() {
        val app = RuntimeEnvironment.getApplication()
        DidomiHelper.instance.initialize(app)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DidomiHelper.requestNotice(activity, object : DidomiHelper.RequestNoticeListener {
            override fun onNoticeSkipped() {}
            override fun onConsentUpdated() {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        AdLoader.instance.initializeMobileAds(app)
    }

    @Test
    fun aBannerSlotIsFilledWithTheAd() {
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
    fun anInterstitialShowsOnResumeAndCloses() {
        // What the Application's lifecycle callback runs when an app screen resumes.
        activity.lifecycleScope.launchWhenResumed {
            AdLoader.instance.loadInterstitialAd(activity).catch { }.collect { it.show(activity) }
        }
        shadowOf(Looper.getMainLooper()).idle()

        val interstitial: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(interstitial.isShowing)
        val content = interstitial.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("Ad", (content.getChildAt(0) as TextView).text)
        content.getChildAt(1).performClick()
        assertTrue(!interstitial.isShowing)
    }
}
