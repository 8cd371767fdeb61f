/*
 * Lets the user pick one product for a cart ingredient and sends that choice back to the calling
 * screen. The ingredient comes in through the launch intent, its name is shown, and its products
 * are listed in a vertical RecyclerView. Tapping a product records an analytics event, returns
 * both the ingredient and the product with RESULT_OK, and closes the screen.
 */
package com.calvifen.marmiton.androidApp.ui.cart.product_selection

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.flymenu.FMCartIngredientEntity

import tracking.Screen as ScreenName
import tracking.FlyMenuTracker as AnalyticsTracker

import app.binding.ActivityProductSelectionBinding

import v.ToolbarActivity as BaseActivity

import adapter.ProductSelectionAdapter

class ProductSelectionActivity : BaseActivity() {

  private lateinit var binding: ActivityProductSelectionBinding
  /**
   * The extra must be set, which createIntent does; otherwise the cast of null fails on first
   * access in onCreate.
   */
  private val ingredient: FMCartIngredientEntity by lazy {
    intent.extras?.get(EXTRA_INGREDIENT) as FMCartIngredientEntity
  }

  private val adapter: ProductSelectionAdapter by lazy {
    ProductSelectionAdapter(applicationContext)
  }

  override fun getScreen() = ScreenName.FLY_MENU_PRODUCTS

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs on every onCreate, so a recreation after rotation logs the opening event again.
    AnalyticsTracker.trackProductSelectionOpened()
    binding = ActivityProductSelectionBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setHomeUpEnabled(true)
    title = getString(R.string.product_selection_title)

    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    with(binding) {
      ingredientName.setText(ingredient.ingredient.name)

      with(productList) {
        layoutManager = mLayoutManager
        // The qualified this is needed because inside with(productList) a bare adapter would refer
        // to the RecyclerView's own property.
        this.adapter = this@ProductSelectionActivity.adapter
      }
      adapter.updateProducts(ingredient.products)
    }
    adapter.setOnProductSelectedListener { product ->
      AnalyticsTracker.trackProductSelected(product.name)
      // The ingredient is returned with the product, so the caller knows which ingredient the
      // choice belongs to without keeping its own state.
      Intent().run {
        putExtra(EXTRA_RESULT_INGREDIENT, ingredient)
        putExtra(EXTRA_RESULT_SELECTED_PRODUCT, product)
        setResult(RESULT_OK, this)
        finish()
      }
    }
  }

  companion object {
    private const val EXTRA_INGREDIENT = "ProductSelectionActivity.INGREDIENT"
    /**
     * These keys are public so the caller can read the result intent; the input key stays private.
     */
    const val EXTRA_RESULT_INGREDIENT = "ProductSelectionActivity.RESULT_EXTRA_INGREDIENT"
    const val EXTRA_RESULT_SELECTED_PRODUCT =
      "ProductSelectionActivity.RESULT_EXTRA_SELECTED_PRODUCT"

    fun createIntent(
      context: Context,
      ingredient: FMCartIngredientEntity
    ): Intent {
      return Intent(
        context,
        ProductSelectionActivity::class.java
      ).putExtra(EXTRA_INGREDIENT, ingredient)
    }
  }
}
