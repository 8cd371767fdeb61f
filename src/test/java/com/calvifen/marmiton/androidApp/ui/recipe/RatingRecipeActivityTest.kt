package com.calvifen.marmiton.androidApp.ui.recipe

import android.widget.EditText
import android.view.View
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.auth.LoginActivity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.review.ReviewEntity
import com.calvifen.marmiton.shared.logic.review.ReviewManager.ReviewSort
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class RatingRecipeActivityTest {

    @Test
    fun anEmptyCommentIsRefusedARatingWithACommentIsPosted() {
        TestServer.start()
        val recipe = TestServer.awaitResult<RecipeEntity> { ok, ko ->
            PresenterLocator.recipePresenter.loadRecipeDetails("r5", true, null, {}, { r, _, _, _ -> ok(r) }, ko)
        }.getOrThrow()
        // The recipe page's third star opens the screen with 3 stars; the user picks 4.
        val screen = AppRunner.start(RatingRecipeActivity.createIntent(RuntimeEnvironment.getApplication(), recipe, 3)).front()
        val send = screen.findViewById<View>(R.id.bSend)
        val comment = screen.findViewById<EditText>(R.id.etComment)
        assertFalse(send.isEnabled)
        comment.setText("   ")
        assertFalse(send.isEnabled)

        screen.findViewById<View>(R.id.ivRatingStar4).performClick()
        comment.setText("Parfait pour l'été.")
        // Logged out, sending asks to log in first.
        PresenterLocator.accountPresenter.logout()
        send.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        TestServer.registerNewAccount()
        send.performClick()
        TestServer.awaitMain { screen.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast() == "Thank you, your review was sent.")
        val reviews = TestServer.awaitResult<PaginatedResult<List<ReviewEntity>>> { ok, ko ->
            PresenterLocator.reviewPresenter.fetchReviews("r5", ReviewSort.NEWEST, 1, 50, emptyList(), {}, ok, ko)
        }.getOrThrow().data!!
        assertTrue(reviews.any { it.rating == 4 && it.content == "Parfait pour l'été." })
    }
}
