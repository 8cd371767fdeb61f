package com.calvifen.marmiton.androidApp.ui.cart.brand

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListActivity
import com.calvifen.marmiton.shared.logic.CartEntity
import di.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrandActivityTest {

    @Test
    fun theStoresAroundTheUserAreListedAndOnePickedShowsItsProductsForTheCart() {
        TestServer.start()
        TestServer.registerNewAccount()
        // The current cart: the first earlier menu (ratatouille for 4, chocolate mousse for 6).
        val carts = ServiceLocator.cartRepository()
        val menus = TestServer.awaitResult<List<CartEntity>> { ok, ko -> carts.loadCarts({}, ok, ko) }.getOrThrow()
        TestServer.awaitResult<CartEntity> { ok, ko -> carts.addToCart(menus[0], {}, ok, ko) }.getOrThrow()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.39; longitude = 0.69; time = System.currentTimeMillis() })

        val run = AppRunner.start(BrandActivity.createIntent(app))
        run.front().findViewById<View>(R.id.locationButton).performClick()
        val stores = run.settle().findViewById<RecyclerView>(R.id.storesRecyclerView)

        // Home delivery (the first tab): the one delivering store within reach, with all 11 products of the cart.
        assertEquals(1, stores.adapter!!.itemCount)
        assertEquals("Fraisco Tours\n2.3 km\n11/11", (stores.getChildAt(0) as TextView).text.toString())
        // Pick-up in store (the other tab): the drive stores within reach, with their addresses.
        run.front().findViewById<View>(R.id.tabEnd).performClick()
        run.settle()
        assertEquals(2, stores.adapter!!.itemCount)
        assertEquals("Fraisco Tours\n12 avenue de la République, 37100 Tours\n11/11", (stores.getChildAt(0) as TextView).text.toString())
        stores.getChildAt(0).performClick()
        val products = run.settle()
        assertTrue(products is CategoryListActivity)
        val texts = AppRunner.texts(products)
        assertTrue(texts.toString(), texts.containsAll(listOf("11 products", "Total: 23.23 €", "Fruits et légumes (7)")))
    }
}
