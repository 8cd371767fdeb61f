package com.calvifen.marmiton.androidApp.ui.recipe

import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.calvifen.marmiton.activities.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
