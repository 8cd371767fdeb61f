package tracking

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import app.ads2.WelredorManager
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsDispatcherTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        WelredorManager.instance.close()
    }

    /** Starts consent as the Application does, with the user's saved vendor choices. */
    private fun consentTo(vararg vendors: String) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("didomi_vendors_enabled", vendors.toSet())
            .putStringSet("didomi_purposes_enabled", emptySet())
            .commit()
        Didomi.getInstance().initialize(app, DidomiInitializeParameters("key"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aScreenViewReachesBothTrackersWithConsent() {
        consentTo("c:google-analytics", "c:welredor")
        AnalyticsDispatcher.initTrackers(app)

        AnalyticsDispatcher.trackSearchView()

        assertTrue(ShadowLog.getLogsForTag("FA").any {
            it.msg.contains("name=screen_views") && it.msg.contains("content_label=recherche")
        })
        val page = WelredorManager.instance.welredor!!.pendingEvents().single()
        assertEquals("Pageview", page.getString("name"))
        assertEquals("search", page.getJSONObject("properties").getJSONObject("content").getString("class"))
    }

    @Test
    fun theAudienceTrackerSkipsARepeatedScreenAndClosesThePreviousPage() {
        consentTo("c:welredor")
        AnalyticsDispatcher.initTrackers(app)

        AnalyticsDispatcher.trackLegalMentionsView()
        AnalyticsDispatcher.trackLegalMentionsView()
        AnalyticsDispatcher.trackScreenOpened(Screen.LEGAL_MENTIONS)
        AnalyticsDispatcher.trackBookView()

        val events = WelredorManager.instance.welredor!!.pendingEvents()
        assertEquals(listOf("Pageview", "PageviewComplete", "Pageview"), events.map { it.getString("name") })
        assertEquals(events[0].getString("view_id"), events[1].getString("view_id"))
        assertEquals("mon carnet", events[2].getJSONObject("properties").getJSONObject("content").getString("subclass"))
    }

    @Test
    fun withdrawnConsentStopsTheAudienceTracker() {
        consentTo("c:google-analytics")
        AnalyticsDispatcher.initTrackers(app)

        AnalyticsDispatcher.trackSearchView()

        assertNull(WelredorManager.instance.welredor)
    }
}
