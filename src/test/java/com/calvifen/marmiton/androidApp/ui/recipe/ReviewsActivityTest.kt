package com.calvifen.marmiton.androidApp.ui.recipe

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class ReviewsActivityTest {

    private fun waitFor(done: () -> Boolean) =
        TestServer.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun serverRecipe(id: String) = TestServer.awaitResult<RecipeEntity> { ok, ko ->
        PresenterLocator.recipePresenter.loadRecipeDetails(id, true, null, {}, { r, _, _, _ -> ok(r) }, ko)
    }.getOrThrow()

    @Test
    fun reviewsAreListedLikedUnlikedAndReported() {
        TestServer.start()
        TestServer.registerNewAccount()
        val screen = AppRunner.start(ReviewsActivity.createIntent(RuntimeEnvironment.getApplication(), serverRecipe("r1"))).front()
        // Newest first.
        waitFor { AppRunner.texts(screen).contains("Très bonne, un peu moins de crème la prochaine fois.") }
        assertTrue(AppRunner.texts(screen).contains("Un classique réussi, toute la famille a adoré."))

        val likes = screen.findViewById<TextView>(R.id.tvNumberLike)
        assertEquals("1", likes.text)
        screen.findViewById<View>(R.id.ibLikeReview).performClick()
        waitFor { screen.findViewById<TextView>(R.id.tvNumberLike).text == "2" }
        assertEquals(true, serverRecipe("r1").topReviews.first { it.author.name == "Marc" }.isUseful)
        screen.findViewById<View>(R.id.ibLikeReview).performClick()
        waitFor { screen.findViewById<TextView>(R.id.tvNumberLike).text == "1" }

        screen.findViewById<View>(R.id.btnMenuReport).performClick()
        // The report menu's second entry: "Report and block the author".
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        (menu as? ListView ?: (menu as ViewGroup).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !AppRunner.texts(screen).contains("Très bonne, un peu moins de crème la prochaine fois.") }
    }
}
