package com.calvifen.marmiton.androidApp.ui.cart

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListActivity
import com.calvifen.marmiton.shared.logic.CartEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMStoreEntity
import di.ServiceLocator
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class CartWebViewActivityTest {

    @Test
    fun theOrderBuildsTheStoresCartOpensItAndKeepsTheMenu() {
        val server = TestServer.start()
        TestServer.registerNewAccount()
        // The current cart: the first earlier menu (ratatouille for 4, chocolate mousse for 6).
        val carts = ServiceLocator.cartRepository()
        val menus = TestServer.awaitResult<List<CartEntity>> { ok, ko -> carts.loadCarts({}, ok, ko) }.getOrThrow()
        TestServer.awaitResult<CartEntity> { ok, ko -> carts.addToCart(menus[0], {}, ok, ko) }.getOrThrow()
        val store = FMStoreEntity("s-tours-nord", "Fraisco Tours", "12 avenue de la République, 37100 Tours", 47.4105, 0.695, true, true, 2.3, 11, 11, null)

        val run = AppRunner.start(CategoryListActivity.createIntent(RuntimeEnvironment.getApplication(), false, store, ""))
        run.front().findViewById<View>(R.id.orderButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val web = run.settle()

        assertTrue(web is CartWebViewActivity)
        val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(url, url.startsWith("$server/flymenu/basket/"))
        val page = URL(url).readText()
        assertTrue(page, page.contains("Drive : 12 avenue de la République") && page.contains("<li>1 x Œufs frais x6</li>"))
        // The ordered cart is kept as the newest menu, at the order's total; the next cart starts empty.
        val after = TestServer.awaitResult<List<CartEntity>> { ok, ko -> carts.loadCarts({}, ok, ko) }.getOrThrow()
        assertEquals(3, after.size)
        assertEquals(23.23f, after.last().price!!, 0.001f)
        assertTrue(TestServer.awaitResult<CartEntity> { ok, ko -> carts.loadCart({}, ok, ko) }.getOrThrow().recipes.isEmpty())
    }
}
