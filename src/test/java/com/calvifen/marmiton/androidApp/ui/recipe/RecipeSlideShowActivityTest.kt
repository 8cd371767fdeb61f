package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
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
class RecipeSlideShowActivityTest {

    @Test
    fun theMainPictureOpensTheSlideshowOfTheRecipePictures() {
        TestServer.start()
        val run = AppRunner.start(RecipeActivity.createIntentForId(RuntimeEnvironment.getApplication(), "r2"))
        run.front().findViewById<View>(R.id.ivMainPicture).performClick()
        val screen = run.settle()
        assertTrue(screen is RecipeSlideShowActivity)
        assertEquals("1 / 2", screen.title.toString())

        val pager = screen.findViewById<ViewPager2>(R.id.vpRecipeSlideShow)
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("2 / 2", screen.title.toString())
        // The pictures after the recipe's own come page by page; the data set has no more.
        assertEquals(2, pager.adapter!!.itemCount)
    }

    @Test
    fun aPictureConfirmedInTheReportDialogIsReportedAndStays() {
        TestServer.start()
        TestServer.registerNewAccount()
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "sent.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val sent = TestServer.awaitResult<PictureEntity> { ok, ko ->
            PresenterLocator.recipePresenter.uploadRecipePicture("r1", file, {}, ok, ko)
        }.getOrThrow()
        fun serverRecipe() = TestServer.awaitResult<RecipeEntity> { ok, ko ->
            PresenterLocator.recipePresenter.loadRecipeDetails("r1", true, null, {}, { r, _, _, _ -> ok(r) }, ko)
        }.getOrThrow()

        val recipe = serverRecipe()
        val index = recipe.topPictures.indexOfFirst { it.id == sent.id }
        val screen = AppRunner.start(RecipeSlideShowActivity.createIntent(context, recipe, index)).front()
        shadowOf(screen).clickMenuItem(R.id.menuReportImage)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestServer.awaitMain { ShadowToast.shownToastCount() > 0 || ShadowDialog.getLatestDialog() !== confirm }
        assertEquals("Thank you, the picture was reported.", ShadowToast.getTextOfLatestToast())
        assertTrue(serverRecipe().topPictures.any { it.id == sent.id })
    }
}
