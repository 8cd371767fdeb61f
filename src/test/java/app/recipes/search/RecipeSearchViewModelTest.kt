package app.recipes.search

import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecipeSearchViewModelTest {
    @Test
    fun searchesRecipesSuggestionsAndSelections() {
        TestServer.start()
        val search = PresenterLocator.getSearchPresenter()

        val page = TestServer.awaitResult<PaginatedResult<List<RecipeSummaryEntity>>> { ok, ko ->
            search.searchRecipes("tarte", null, 1, 20, emptyMap(), {}, { list, _, _ -> ok(list) }, ko)
        }.getOrThrow()
        // Some of the 12 recipes of the data set match, not all.
        assertTrue(page.data!!.isNotEmpty())
        assertTrue(page.totalItems in 1..11)

        val words = TestServer.awaitResult<List<String>> { ok, ko -> search.searchByText("tar", {}, ok, ko) }.getOrThrow()
        assertTrue(words.isNotEmpty())
        val selections = TestServer.awaitResult<List<RecipeSelectionEntity>> { ok, ko ->
            search.loadSelections(true, {}, ok, ko)
        }.getOrThrow()
        assertTrue(selections.isNotEmpty())
    }
}
