package app.ui.ingredient

import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IngredientSearchViewModelTest {
    @Test
    fun suggestsIngredientsForTypedText() {
        TestServer.start()
        val found = TestServer.awaitResult<List<IngredientLiteEntity>> { ok, ko ->
            PresenterLocator.getIngredientPresenter().searchIngredients("tom", {}, ok, ko)
        }.getOrThrow()

        assertTrue(found.isNotEmpty())
        assertTrue(found.all { it.name.contains("tom", ignoreCase = true) })
    }
}
