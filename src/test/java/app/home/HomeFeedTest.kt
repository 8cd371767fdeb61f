package app.home

import ads.AdType
import app.core.PresenterLocator
import cache.CacheAwareWrapper
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

/**
 * The discover feed that the home tab shows: every block the server sends comes through in order
 * (none dropped as an unknown type), and the in-feed ad names an ad unit that AdViewHolder finds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeFeedTest {
    @Test
    fun theDiscoverFeedKeepsEveryBlockInOrderAndItsAdUnitResolves() {
        TestServer.start()
        val blocks = TestServer.awaitResult<CacheAwareWrapper<List<HomeBlockEntity>>> { ok, ko ->
            PresenterLocator.homePresenter.loadHomeBlocks(true, {}, { data, _, _ -> ok(data) }, ko)
        }.getOrThrow().data

        assertEquals(
            listOf("Welcome", "RecipesSlider", "Recipe", "Ad", "Selection", "MarmitonWeek", "Utensils"),
            blocks.map { it::class.simpleName }.take(7)
        )
        assertTrue(blocks.filterIsInstance<HomeBlockEntity.MarmitonWeek>().single().dates.size == 7)
        assertEquals(AdType.BANNER_HOME_MPU, AdType.fromKey(blocks.filterIsInstance<HomeBlockEntity.Ad>().single().adUnit))
    }
}
