package com.calvifen.marmiton.androidApp.ui.recipe

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.canhub.cropper.CropImage
import java.io.File
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class RecipeStepByStepActivityTest {

    private fun waitFor(done: () -> Boolean) =
        TestServer.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun serverRecipe(id: String) = TestServer.awaitResult<RecipeEntity> { ok, ko ->
        PresenterLocator.recipePresenter.loadRecipeDetails(id, true, null, {}, { r, _, _, _ -> ok(r) }, ko)
    }.getOrThrow()

    @Test
    fun stepsArePagedAndReadAloudAndAPictureIsUploaded() {
        TestServer.start()
        TestServer.registerNewAccount()
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH)
        val picturesBefore = serverRecipe("r1").picturesCount

        // The recipe page opens the step by step screen.
        val run = AppRunner.start(RecipeActivity.createIntentForId(RuntimeEnvironment.getApplication(), "r1"))
        run.front().findViewById<View>(R.id.cvStepByStep).performClick()
        val screen = run.settle()
        assertTrue(screen is RecipeStepByStepActivity)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        val title = screen.findViewById<TextView>(R.id.tvStepByStepTitle)
        assertEquals("Step 1", title.text)
        assertEquals("Préchauffez le four à 180°C et étalez la pâte brisée dans le moule.", tts.lastSpokenText)

        val pager = screen.findViewById<ViewPager2>(R.id.vpStepByStep)
        pager.currentItem = 1
        waitFor { title.text == "Step 2" }
        assertEquals("Faites revenir les lardons à la poêle sans matière grasse.", tts.lastSpokenText)

        // The speaker switched off reads nothing; switched on again it reads the current step.
        val speakerButton = screen.findViewById<View>(R.id.ivStepByStepSpeaker)
        speakerButton.performClick()
        tts.clearLastSpokenText()
        pager.currentItem = 2
        waitFor { title.text == "Step 3" }
        assertNull(tts.lastSpokenText)
        speakerButton.performClick()
        assertEquals("Battez les œufs avec la crème fraîche, le lait, la noix de muscade, le sel et le poivre.", tts.lastSpokenText)

        // The end page: a picture picked and uploaded.
        pager.currentItem = pager.adapter!!.itemCount - 1
        waitFor { screen.findViewById<View>(R.id.tvAddPictureRating)?.isShown == true }
        screen.findViewById<View>(R.id.tvAddPictureRating).performClick()
        val picked = File(screen.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(screen).receiveResult(
            shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(picked).toString())
        )
        waitFor { ShadowToast.getTextOfLatestToast() == "Thank you, your picture was sent." }
        assertEquals(picturesBefore + 1, serverRecipe("r1").picturesCount)
    }
}
