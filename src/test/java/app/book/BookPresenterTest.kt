package app.book

import app.booksort.BookSortPreference
import app.core.PresenterLocator
import com.calvifen.marmiton.shared.logic.book.BookEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BookPresenterTest {
    @Test
    fun recipeAddedToFavoritesShowsInTheBookAndCanBeRemoved() {
        TestServer.start()
        TestServer.registerNewAccount()
        // The recipe screen adds a recipe to the favorites (no category) and reloads it.
        TestServer.awaitResult<RecipeEntity> { ok, ko ->
            PresenterLocator.getRecipePresenter().addFavorite("r2", null, {}, ok, ko)
        }.getOrThrow()
        val books = PresenterLocator.getBookPresenter()

        val page = TestServer.awaitResult<PaginatedResult<List<BookEntity>>> { ok, ko ->
            books.collectPage(null, 1, 20, true, {}, ok, ko)
        }.getOrThrow()
        val all = page.data!!.first()
        assertEquals(1, all.recipesCount)
        val recipes = TestServer.awaitResult<List<RecipeSummaryEntity>> { ok, ko ->
            books.loadRecipes(all.id, BookSortPreference.ALPHA, true, {}, ok, ko)
        }.getOrThrow()
        assertEquals(listOf("r2"), recipes.map { it.id })

        TestServer.awaitResult<Unit> { ok, ko -> books.removeRecipes(all.id, listOf("r2"), {}, { ok(Unit) }, ko) }.getOrThrow()
        // Unforced, as when the book screen switches its sort: the removal dropped the cached list.
        val after = TestServer.awaitResult<List<RecipeSummaryEntity>> { ok, ko ->
            books.loadRecipes(all.id, BookSortPreference.ALPHA, false, {}, ok, ko)
        }.getOrThrow()
        assertEquals(emptyList<RecipeSummaryEntity>(), after)
    }

    @Test
    fun aSearchIsNotAnsweredWithTheCachedListOfAllBooks() {
        TestServer.start()
        TestServer.registerNewAccount()
        val books = PresenterLocator.getBookPresenter()
        fun titles(query: String?) = TestServer.awaitResult<PaginatedResult<List<BookEntity>>> { ok, ko ->
            books.collectPage(query, 1, 20, false, {}, ok, ko)
        }.getOrThrow().data!!.map { it.title }

        assertEquals(listOf("Toutes mes recettes", "Entrées", "Plats", "Desserts"), titles(null))
        assertEquals(listOf("Desserts"), titles("dessert"))
    }
}
