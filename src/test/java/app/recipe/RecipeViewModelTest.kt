package app.recipe

import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecipeViewModelTest {
    @Test
    fun loadsRecipeDetails() {
        TestServer.start()
        val recipe = TestServer.awaitResult<RecipeEntity> { ok, ko ->
            PresenterLocator.getRecipePresenter().loadRecipeDetails("r1", true, null, {}, { r, _, _, _ -> ok(r) }, ko)
        }.getOrThrow()

        assertEquals("r1", recipe.id)
        assertTrue(recipe.steps.isNotEmpty())
        assertTrue(recipe.ingredients.flatMap { it.ingredients }.isNotEmpty())
    }
}
