package com.calvifen.marmiton.androidApp.ui.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.CartEntity
import di.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileMenuActivityTest {

    @Test
    fun earlierMenusAreListedAndOneIsAddedToTheCart() {
        TestServer.start()
        TestServer.registerNewAccount()

        // The data set's two earlier menus, oldest first; a tap on the newest opens its details.
        val run = AppRunner.start(ProfileMenuActivity.createIntent(RuntimeEnvironment.getApplication()))
        val list = run.front().findViewById<RecyclerView>(R.id.cartRecycler)
        // The carts' answer can come after the start settles (a slower JVM after other tests): wait for the rows.
        TestServer.awaitMain { list.childCount > 0 }
        assertEquals(listOf("Menu of 05/10/2026 · 2 recipes", "Menu of 09/11/2026 · 3 recipes"),
            (0 until list.childCount).map { (list.getChildAt(it) as android.widget.TextView).text.toString() })
        list.getChildAt(1).performClick()
        val details = run.settle()

        assertTrue(details is ProfileMenuDetailsActivity)
        val texts = AppRunner.texts(details)
        assertTrue(texts.toString(), texts.containsAll(listOf("Menu of 09/11/2026", "3 recipes", "Quiche lorraine", "Tarte tatin")))
        details.findViewById<View>(R.id.addToCartButton).performClick()
        TestServer.awaitMain { AppRunner.texts(details).contains("The cart is ready.") }
        val cart = TestServer.awaitResult<CartEntity> { ok, ko -> ServiceLocator.cartRepository().loadCart({}, ok, ko) }.getOrThrow()
        assertEquals(mapOf("r1" to 6, "r5" to 4, "r8" to 8), cart.recipes.associate { it.recipe.id to it.count })
    }
}
