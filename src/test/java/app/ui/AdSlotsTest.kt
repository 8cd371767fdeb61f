package app.ui

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import com.google.android.gms.ads.admanager.AdManagerAdView
import consent.AdProvider
import com.taboola.android.TBLClassicUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class AdSlotsTest {

    @Test
    fun theRecipeScreenFillsTheSlotsThatTheServerAuthorizes() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("didomi_vendors_enabled", AdProvider.values().map { it.id }.toSet()).commit()
        shadowOf(Looper.getMainLooper()).idle()
        TestServer.start()

        val recipe = AppRunner.start(RecipeActivity.createIntentWithOptions(app, "r1", false, null)).front()

        fun slot(id: Int) = recipe.findViewById<FrameLayout>(id).getChildAt(0) as AdManagerAdView
        assertEquals("/YOUR_NETWORK_CODE/demo/app/recipe_mpu", slot(R.id.adContainer).adUnitId)
        assertEquals("/YOUR_NETWORK_CODE/demo/app/recipe_atf", slot(R.id.bannerAdContainer).adUnitId)
        assertEquals(View.VISIBLE, recipe.findViewById<View>(R.id.bannerAdContainer).visibility)
        assertEquals("/YOUR_NETWORK_CODE/demo/app/recipe_dynfeed", slot(R.id.taboolaContainer).adUnitId)

        // A recipe whose page does not authorize the dynfeed slot shows the Taboola unit there.
        val other = AppRunner.start(RecipeActivity.createIntentWithOptions(app, "r2", false, null)).front()
        val taboola = other.findViewById<FrameLayout>(R.id.taboolaContainer)
        assertEquals(1, taboola.childCount)
        assertTrue(taboola.getChildAt(0) is TBLClassicUnit)
    }
}
