package com.calvifen.marmiton.androidApp.ui.cart.product_selection

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListActivity
import com.calvifen.marmiton.shared.logic.CartEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMStoreEntity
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
class ProductSelectionActivityTest {

    @Test
    fun anotherProductChosenForAnIngredientReplacesItInTheCart() {
        TestServer.start()
        TestServer.registerNewAccount()
        // The current cart: the second earlier menu (quiche for 6, gazpacho for 4, tarte tatin for 8).
        val carts = ServiceLocator.cartRepository()
        val menus = TestServer.awaitResult<List<CartEntity>> { ok, ko -> carts.loadCarts({}, ok, ko) }.getOrThrow()
        TestServer.awaitResult<CartEntity> { ok, ko -> carts.addToCart(menus[1], {}, ok, ko) }.getOrThrow()
        val store = FMStoreEntity("s-tours-nord", "Fraisco Tours", "12 avenue de la République, 37100 Tours", 47.4105, 0.695, true, true, 2.3, 16, 16, null)

        val run = AppRunner.start(CategoryListActivity.createIntent(RuntimeEnvironment.getApplication(), false, store, ""))
        val categories = run.front()
        fun row(position: Int) = (categories.findViewById<RecyclerView>(R.id.productsList).getChildAt(position) as ViewGroup).getChildAt(0) as TextView
        assertEquals("pâte brisée\nPâte brisée 230 g · 1.35 €", row(1).text.toString())
        row(1).performClick()
        val selection = run.settle()
        assertTrue(selection is ProductSelectionActivity)
        assertEquals("pâte brisée", selection.findViewById<TextView>(R.id.ingredientName).text.toString())
        selection.findViewById<RecyclerView>(R.id.productList).getChildAt(1).performClick()

        // The host hands the chosen product back to the list (two rolls for the quiche and the tarte tatin).
        run.settle()
        assertEquals("pâte brisée\nPâte brisée pur beurre 230 g · 1.95 €", row(1).text.toString())
        assertTrue(AppRunner.texts(categories).contains("Total: 35.28 €"))
    }
}
