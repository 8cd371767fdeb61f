/*
 * Shows one store's products grouped by category, lets the user change quantities or swap a
 * product, and sends the selection on to a cart redirection. onCreate reads the store from the
 * launching intent and loads the cart, then the store's categories. onStoreLoaded flattens these
 * into header and product rows held in items, the state every later step reads. Count changes and
 * product swaps replace a row in items and in the adapter at the same position, then recompute the
 * total. The order button opens a confirmation dialog; its OK asks for a redirection link,
 * archives the cart and opens the link in a web view.
 */
package com.calvifen.marmiton.androidApp.ui.cart.category_list

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.cart.CartWebViewActivity
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListAdapter.CategoryListItem
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListAdapter.CategoryListItem.CategoryHeaderItem
import com.calvifen.marmiton.androidApp.ui.cart.category_list.CategoryListAdapter.CategoryListItem.ProductItem
import com.calvifen.marmiton.androidApp.ui.cart.product_selection.ProductSelectionActivity
import com.calvifen.marmiton.shared.logic.flymenu.FMCartIngredientEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMCategoryEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMProductEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMStoreEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import com.batch.android.Batch
import v.ToolbarActivity as BaseActivity
import cart.CartRepository
import app.binding.CategoryListBinding
import flymenu.FlyMenuRepository
import app.ui.ErrorDialogs as ErrorDialogHandler
import app.ui.setPicture
import di.ServiceLocator as RepositoryProvider
import app.logging2.Logger
import tracking.FlyMenuTracker
import tracking.Screen as ScreenName

class CategoryListActivity : BaseActivity() {

    companion object CategoryListIntentBuilder {
        /**
         * Builds the intent that the lazy store, forDelivery and address properties read back;
         * only the store is required, because reading it throws when absent.
         */
        fun createIntent(
            context: Context,
            forDelivery: Boolean,
            store: FMStoreEntity,
            address: String,
        ): Intent = Intent(context, CategoryListActivity::class.java)
            .putExtra(EXTRA_FOR_DELIVERY, forDelivery)
            .putExtra(EXTRA_ADDRESS, address)
            .putExtra(EXTRA_STORE, store)

        private const val EXTRA_STORE = "CategoryListActivity.STORE"
        private const val EXTRA_FOR_DELIVERY = "CategoryListActivity.FOR_DELIVERY"
        private const val EXTRA_ADDRESS = "CategoryListActivity.ADDRESS"
    }

    override fun getScreen(): ScreenName = ScreenName.FLY_MENU_PRODUCTS

    private lateinit var binding: CategoryListBinding

    private val flyMenuRepository: FlyMenuRepository by lazy { RepositoryProvider.flyMenuRepository() }
    private val cartRepository: CartRepository by lazy { RepositoryProvider.cartRepository() }

    /**
     * Read first in onCreate. A missing or wrongly typed extra throws IllegalArgumentException, so
     * the screen cannot run without a store.
     */
    private val store by lazy {
        intent.extras
            ?.get(EXTRA_STORE) as? FMStoreEntity
            ?: throw IllegalArgumentException("Store is missing")
    }

    /**
     * Defaults to false, which routes the order through redirectToCart instead of the delivery
     * path.
     */
    private val forDelivery by lazy {
        intent.extras
            ?.get(EXTRA_FOR_DELIVERY) as? Boolean
            ?: false
    }

    /**
     * Defaults to an empty string and is only passed on in the delivery redirect.
     */
    private val address by lazy {
        intent.extras
            ?.get(EXTRA_ADDRESS) as? String
            ?: ""
    }

    /**
     * Flat list of header and product rows that mirrors the adapter. Updates index both with the
     * same position, so the two must stay aligned.
     */
    private var items = mutableListOf<CategoryListItem>()
    /**
     * Starts at zero and is only ever increased, by the ingredient count of each loaded category.
     */
    private var productCount = 0

    private val adapter by lazy { CategoryListAdapter(applicationContext) }


    /**
     * Registered as a property initializer so the launcher exists before the activity starts;
     * every result goes to onProductSelected.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onProductSelected(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CategoryListBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }

        FlyMenuTracker.trackScreen()
        setHomeUpEnabled(true)
        loadStore(store)
        title = getString(R.string.product_screen_title)

        val linearLayoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The logo is optional; when present it is wrapped in a PictureEntity keyed by the store
        // id.
        store.logo?.let {
            val pictureUrlModel = PictureUrlEntity(it)
            val picture = PictureEntity(store.id, pictureUrlModel, null, false)
            binding.ivBrandLogo.setPicture(picture)
        }

        binding.productsList.layoutManager = linearLayoutManager
        binding.productsList.adapter = adapter

        binding.orderButton.setOnClickListener(::onOrderButtonClick)
        adapter.setOnIngredientSelected { ingredient ->
            resultLauncher.launch(ProductSelectionActivity.createIntent(this, ingredient))
        }
        // The adapter's position indexes items directly, and header rows fail the cast and are
        // ignored. Example: with a header at 0, changing the product at position 2 replaces
        // items[2] with the new count and refreshes only that row.
        adapter.setOnCountChanged { _, count, position ->
            // Update items
            (items[position] as? ProductItem)
                ?.let {
                    items[position] = it.copy(count = count)
                    // Only update this product in the adapter
                    adapter.updateItem(position, it.copy(count = count))
                    // The total is recomputed from items, so items must be updated before this
                    // call.
                    updateTotalPrice()
                }
        }
    }

    /**
     * Releases both repositories before the superclass teardown.
     */
    override fun onDestroy() {
        flyMenuRepository.dispose()
        cartRepository.dispose()
        super.onDestroy()
    }

    private fun onOrderButtonClick(view: View) {
        showCartPopup()
    }

    /**
     * Categories depend on the cart, so their request starts only inside the cart success
     * callback; loadCart's first callback does nothing. The loading callback shows the loader on
     * true and dismisses it on false. Failures are only logged.
     */
    private fun loadStore(store: FMStoreEntity) {
        cartRepository.loadCart(
            {},
            { cart ->
                flyMenuRepository.loadCategories(
                    store,
                    cart,
                    {
                        if (it) showLoading()
                        else dismissDialog()
                    },
                    ::onStoreLoaded,
                    {
                        Logger.debug("getProductsForCart error")
                    }
                )
            },
            { error ->
                Logger.error("Error when trying to get stores", error)
            }
        )
    }

    /**
     * Each category becomes a header carrying its ingredient count, followed by one ProductItem
     * per ingredient built from that ingredient's first product and its count. Example: categories
     * with 2 and 3 ingredients give 7 rows (headers at 0 and 3) and a productCount of 5. first()
     * throws if an ingredient has no products.
     */
    private fun onStoreLoaded(categories: List<FMCategoryEntity>) {
        categories.forEach {
            productCount += it.ingredients.size
        }
        binding.productCount.text =
            resources?.getQuantityString(R.plurals.products_count, productCount, productCount)
        items = categories.flatMap { category ->
            buildList<CategoryListItem> {
                add(CategoryHeaderItem(category.category.orEmpty(), category.ingredients.size))
                val products = category.ingredients.map {
                    val product = it.products.first()
                    ProductItem(product, product.count, it)
                }
                addAll(products)
            }
        }.toMutableList()
        adapter.submitItems(items)
        binding.orderButton.isEnabled = true
        updateTotalPrice()
        // Track store loaded successfully
        FlyMenuTracker.trackStore(
            store.name,
            computeTotalPrice(),
        )
    }

    /**
     * Only products with a count above zero are counted for tracking; the dialog offers just an OK
     * button.
     */
    private fun showCartPopup() {
        val products = items.filterIsInstance<ProductItem>().filter { it.count > 0 }
        // Track cart popup opening
        FlyMenuTracker.trackCartPopup(
            products.size,
            computeTotalPrice()
        )
        AlertDialog.Builder(this)
            .setTitle(R.string.cart_popup_title)
            .setMessage(R.string.cart_popup_open_webview)
            .setPositiveButton(android.R.string.ok, ::onCartPopupConfirmed)
            .create()
            .show()
    }

    /**
     * The loader is shown on true, but only the archive callback and onError dismiss it. On
     * success the cart is archived with the current total, then the web view opens, RESULT_OK is
     * set and this screen finishes.
     */
    private fun onCartPopupConfirmed(
        dialogInterface: DialogInterface,
        buttonId: Int,
    ) {
        val onLoading: (Boolean) -> Unit = {
            if (it) showLoading()
        }
        val onRedirection: (String) -> Unit = { redirectionLink ->
            // Request succeeded
            cartRepository.archiveCart(
                computeTotalPrice(),
                {
                    if (!it)
                        dismissDialog()
                },
                {
                    startActivity(CartWebViewActivity.createIntent(this, redirectionLink))
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                { error ->
                    Logger.error("Problem archiving cart", error)
                    ErrorDialogHandler.showErrorDialog(this, error)
                }
            )
        }
        val onError: (Throwable) -> Unit = { error ->
            // Request fail
            dismissDialog()
            Logger.error("Fail to get FlyMenu redirection", error)
            ErrorDialogHandler.showErrorDialog(this, error)
        }
        // Every product row is sent, including rows with a zero count, with the row's count copied
        // onto its product.
        val flyMenuProducts = items
            .filterIsInstance<ProductItem>()
            .map { it.product.copy(count = it.count) }
        // Any exception leaves the installation id null, and the redirect still proceeds without
        // it.
        val batchInstallationId = try {
            Batch.User.getInstallationID()
        } catch (e: Exception) {
            Logger.warning("Fail to get a batchInstallationId to send to FlyMenu", e)
            null
        }
        // The delivery endpoint additionally takes the address.
        if (forDelivery) {
            flyMenuRepository.redirectToDeliveryCart(
                store,
                flyMenuProducts,
                address,
                batchInstallationId,
                onLoading,
                onRedirection,
                onError
            )
        } else {
            flyMenuRepository.redirectToCart(
                store,
                flyMenuProducts,
                batchInstallationId,
                onLoading,
                onRedirection,
                onError
            )
        }
    }

    /**
     * Both extras must be present and correctly typed, otherwise the result is dropped. The row is
     * matched by ingredient name, so the first matching row is replaced. The new product keeps
     * that row's previous count.
     */
    private fun onProductSelected(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val selectedIngredient = result.data?.extras?.get(
                "ProductSelectionActivity.RESULT_EXTRA_INGREDIENT"
            ) as? FMCartIngredientEntity ?: return
            val selectedProduct = result.data?.extras?.get(
                "ProductSelectionActivity.RESULT_EXTRA_SELECTED_PRODUCT"
            ) as? FMProductEntity ?: return
            val selectedPosition: Int =
                items.indexOfFirst { it is ProductItem && it.ingredient.ingredient.name == selectedIngredient.ingredient.name }
            // indexOfFirst returns -1 when no row matches, getOrNull then yields null and the
            // result is ignored.
            val item = (items.getOrNull(selectedPosition) as? ProductItem)
                ?.copy(
                    product = selectedProduct
                ) ?: return

            items[selectedPosition] = item
            adapter.updateItem(selectedPosition, item)

            updateTotalPrice()
        }
    }

    /**
     * Refreshes the label from items; it runs after every load, count change and product swap.
     */
    private fun updateTotalPrice() {
        binding.orderButton.gravity = Gravity.CENTER_VERTICAL
        binding.totalPrice.text = getString(
            R.string.validate_menu_price,
            computeTotalPrice(),
        )
    }

    /**
     * Sums price times count over product rows and skips headers. Example: 2.5 × 2 plus 1.0 × 3
     * gives 8.0, and an empty list gives 0.
     */
    private fun computeTotalPrice(): Float {
        return items
            .filterIsInstance<ProductItem>()
            .map { it.product.price * it.count }
            .sum()
    }
}
