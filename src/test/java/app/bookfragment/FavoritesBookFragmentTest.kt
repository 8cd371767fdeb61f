package app.bookfragment

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.PresenterLocator
import app.booksort.BookSortPreference
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.favorites.book.BookRecipesActivity
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FavoritesBookFragmentTest {

    private fun RecyclerView.rowWith(text: String) = (0 until childCount).map { getChildAt(it) }.first { AppRunner.find(it, text) != null }

    @Before
    fun notificationsAllowed() {
        // Once consent was given (the consent SDK keeps it across tests), the navigation asks for the
        // notification permission; allowed here, so no system dialog opens over the tab.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun favoritesTabListsTheBookAndRemovingARecipeRemovesIt() {
        TestServer.start()
        TestServer.registerNewAccount()
        // The recipe screen's "add to favorites" puts the recipe in the book.
        TestServer.awaitResult<Any> { ok, ko -> PresenterLocator.recipePresenter.addFavorite("r1", null, {}, ok, ko) }.getOrThrow()

        val run = AppRunner.start(NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.Page.FAVORITES))
        val tab = run.front()
        TestServer.awaitMain { AppRunner.texts(tab).contains("Toutes mes recettes") }
        tab.findViewById<RecyclerView>(R.id.rvBooks).rowWith("Toutes mes recettes").performClick()

        val book = run.settle()
        assertTrue(book is BookRecipesActivity)
        TestServer.awaitMain { AppRunner.texts(book).contains("Quiche lorraine") }

        // Book menu -> remove recipes, select the recipe, confirm.
        // Each click waits for the main looper to lay out what it changed, as a user would.
        fun click(view: View) = view.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        click(book.findViewById(R.id.ivTools))
        click(AppRunner.find(ShadowDialog.getLatestDialog().window!!.decorView, "Remove recipes")!!)
        click(book.findViewById<RecyclerView>(R.id.rvRecipes).rowWith("Quiche lorraine"))
        book.findViewById<View>(R.id.tvConfirm).performClick()
        TestServer.awaitMain { !AppRunner.texts(book).contains("Quiche lorraine") }

        val left = TestServer.awaitResult<List<RecipeSummaryEntity>> { ok, ko ->
            PresenterLocator.bookPresenter.loadRecipes("all", BookSortPreference.DATE, true, {}, ok, ko)
        }.getOrThrow()
        assertTrue(left.isEmpty())
    }

    @Test
    fun booksLoadedOverSeveralPagesShowTheHeaderOnce() {
        System.setProperty("stubserver.maxPerPage", "2") // the 4 books come in pages of 2
        try {
            TestServer.start()
            TestServer.registerNewAccount()
            val run = AppRunner.start(NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.Page.FAVORITES))
            val tab = run.front()
            val list = tab.findViewById<RecyclerView>(R.id.rvBooks)
            TestServer.awaitMain { (list.adapter as BookListAdapter).bookCount == 4 }
            list.scrollToPosition(0) // the user scrolls back up to the top
            run.settle()
            assertEquals(1, AppRunner.texts(tab).count { it == "My books" })
        } finally {
            System.clearProperty("stubserver.maxPerPage")
        }
    }

    @Test
    fun booksTabListsTheCategoriesAndABookSortsByTitleOrDate() {
        TestServer.start()
        TestServer.registerNewAccount()
        // Quiche lorraine, then Ratatouille, put in the "Plats" category.
        listOf("r1", "r2").forEach { id ->
            TestServer.awaitResult<Any> { ok, ko -> PresenterLocator.recipePresenter.addFavorite(id, "b5489f97-b357-42e9-876f-541cfb53665d", {}, ok, ko) }.getOrThrow()
        }

        val run = AppRunner.start(NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.Page.FAVORITES))
        val tab = run.front()
        TestServer.awaitMain { AppRunner.texts(tab).contains("Plats") }
        assertTrue(AppRunner.texts(tab).containsAll(listOf("Toutes mes recettes", "Entrées", "Desserts")))
        tab.findViewById<RecyclerView>(R.id.rvBooks).rowWith("Plats").performClick()

        val book = run.settle()
        fun titles() = AppRunner.texts(book).filter { it == "Quiche lorraine" || it == "Ratatouille" }
        TestServer.awaitMain { titles().size == 2 }
        assertEquals(listOf("Quiche lorraine", "Ratatouille"), titles())

        // Book menu -> sort by date: the latest added first.
        book.findViewById<View>(R.id.ivTools).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        AppRunner.find(ShadowDialog.getLatestDialog().window!!.decorView, "Sort by date")!!.performClick()
        TestServer.awaitMain { titles() == listOf("Ratatouille", "Quiche lorraine") }
    }
}
