package com.calvifen.marmiton.androidApp.ui.recipe

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.VideoPlayerActivity
import com.calvifen.marmiton.androidApp.component.IngredientListLayout
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class RecipeActivityTest {

    private fun open(id: String) =
        AppRunner.start(RecipeActivity.createIntentForId(RuntimeEnvironment.getApplication(), id))

    private fun waitFor(done: () -> Boolean) =
        TestServer.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun serverRecipe(id: String) = TestServer.awaitResult<RecipeEntity> { ok, ko ->
        PresenterLocator.recipePresenter.loadRecipeDetails(id, true, null, {}, { r, _, _, _ -> ok(r) }, ko)
    }.getOrThrow()

    @Test
    fun detailsAreShownAndServingsScaleTheQuantities() {
        TestServer.start()
        val screen = open("r1").front()
        val texts = AppRunner.texts(screen)
        assertTrue(texts.containsAll(listOf("Quiche lorraine", "55 min", "6 personnes", "200 g", "Chef Antoine")))

        repeat(3) { screen.findViewById<View>(R.id.ivMinus).performClick() }
        waitFor { AppRunner.texts(screen).contains("100 g") }
        assertTrue(AppRunner.texts(screen).contains("3 personnes"))
    }

    @Test
    fun aRecipeThatFailsToLoadLeavesNoLoaderOverTheScreen() {
        TestServer.start()
        val screen = open("no-such-recipe").front()
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.clLoader).visibility)
    }

    @Test
    fun personalNoteIsSaved() {
        TestServer.start()
        TestServer.registerNewAccount()
        val screen = open("r2").front()
        screen.findViewById<EditText>(R.id.etPersonalNote).setText("Moins d'ail")
        screen.findViewById<View>(R.id.ibPersonalNote).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Your note was saved." }
        assertEquals("Moins d'ail", serverRecipe("r2").personalNote)
    }

    @Test
    fun favoritesAskForLoginThenAddAndRemove() {
        TestServer.start()
        PresenterLocator.accountPresenter.logout()
        val loggedOut = open("r3").front()
        loggedOut.findViewById<View>(R.id.llAddFavorite).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(loggedOut).nextStartedActivity.component!!.className)

        TestServer.registerNewAccount()
        val screen = open("r3").front()
        val label = screen.findViewById<TextView>(R.id.tvAddFavorite)
        screen.findViewById<View>(R.id.llAddFavorite).performClick()
        waitFor { label.text == "Remove from favorites" }
        assertTrue(serverRecipe("r3").books.isNotEmpty())

        screen.findViewById<View>(R.id.llAddFavorite).performClick()
        waitFor { label.text == "Add to favorites" }
        assertTrue(serverRecipe("r3").books.isEmpty())
    }

    @Test
    fun aReviewReportedAndBlockedIsNoLongerListed() {
        TestServer.start()
        TestServer.registerNewAccount()
        val reported = serverRecipe("r1").topReviews.first()
        val run = open("r1")
        run.front().findViewById<View>(R.id.btnMenuReport).performClick()
        // The report menu's second entry: "Report and block the author".
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        (menu as? ListView ?: (menu as ViewGroup).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        run.settle()

        assertTrue(serverRecipe("r1").topReviews.none { it.id == reported.id })
    }

    @Test
    fun theVideoPlaysInThePlayer() {
        TestServer.start()
        val run = open("r1")
        run.front().findViewById<View>(R.id.ivMainPicture).performClick()
        val player = run.settle()
        assertTrue(player is VideoPlayerActivity)
        assertTrue(shadowOf(player.findViewById<WebView>(R.id.videoPlayer)).lastLoadedUrl.startsWith("https://www.dailymotion.com/embed/x7qlor1?"))
        assertFalse(player.findViewById<View>(R.id.pbVideo).isShown)
    }

    @Test
    fun aGridCellReboundToAnIngredientWithoutPictureDropsTheOldOne() {
        TestServer.start()
        val screen = open("r1").front()
        val ingredients = screen.findViewById<IngredientListLayout>(R.id.illIngredients)
        val grid = ingredients.findViewById<RecyclerView>(R.id.rvRecyclerView)
        fun pictures() = (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<ImageView>(R.id.ivPicture) }
        waitFor { pictures().any { it.drawable is BitmapDrawable } }

        // The recipe shown again without pictures, twice: the cells laid aside the first time get the
        // ingredients the second time.
        val recipe = serverRecipe("r1")
        val noPictures = recipe.copy(ingredients = recipe.ingredients.map { group ->
            group.copy(ingredients = group.ingredients.map { it.copy(ingredient = it.ingredient.copy(picture = null)) })
        })
        repeat(2) {
            ingredients.setRecipe(noPictures)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertTrue(pictures().isNotEmpty() && pictures().none { it.drawable is BitmapDrawable })
    }
}
