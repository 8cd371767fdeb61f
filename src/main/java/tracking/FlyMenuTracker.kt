package tracking

import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.logging2.Logger

/**
 * The events of the store locator, cart and weekly-menu screens (they name it TrackingManager,
 * FlyMenuTracker, AnalyticsTracker, Tracking and Tracker). The app's trackers have no such events:
 * each is written to the log; the profile goes to the trackers' user properties.
 */
object FlyMenuTracker {
    private fun event(name: String, vararg params: Pair<String, Any?>) = Logger.logInfo("[FlyMenu] $name ${params.toMap()}")

    fun trackBrandScreen() = event("brand_screen")
    fun trackDeliveryMode(mode: String) = event("delivery_mode", "mode" to mode)
    fun trackAddressSearch(address: String) = event("address_search", "address" to address)
    fun trackScreen() = event("products_screen")
    fun trackStore(storeName: String, totalPrice: Float) = event("store", "name" to storeName, "price" to totalPrice)
    fun trackCartPopup(productCount: Int, totalPrice: Float) = event("cart_popup", "products" to productCount, "price" to totalPrice)
    fun trackProductSelectionOpened() = event("product_selection")
    fun trackProductSelected(productName: String) = event("product_selected", "name" to productName)
    fun trackMenuAdded(screen: Screen, menuSize: Int) = event("menu_added", "screen" to screen, "size" to menuSize)
    fun onHelpClicked() = event("help")
    fun start() = event("menus_screen")
    fun setProfile(profile: ProfileEntity?) = AnalyticsDispatcher.trackProfileUpdate(profile)
    fun storeProfile(profile: ProfileEntity?) = setProfile(profile)
    fun flush() = Unit
    fun commit() = flush()
}
