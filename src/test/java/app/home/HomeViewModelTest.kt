package app.home

import app.core.PresenterLocator
import cache.CacheAwareWrapper
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeViewModelTest {
    @Test
    fun loadsTheHomeFeedBlocks() {
        TestServer.start()
        val blocks = TestServer.awaitResult<CacheAwareWrapper<List<HomeBlockEntity>>> { ok, ko ->
            PresenterLocator.homePresenter.loadHomeBlocks(true, {}, { data, _, _ -> ok(data) }, ko)
        }.getOrThrow()

        assertFalse(blocks.fromCache)
        assertTrue(blocks.data.any { it is HomeBlockEntity.Welcome })
        assertTrue(blocks.data.filterIsInstance<HomeBlockEntity.RecipesSlider>().all { it.recipes.isNotEmpty() })
    }
}
