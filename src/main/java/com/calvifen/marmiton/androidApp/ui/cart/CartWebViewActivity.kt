/*
 * Shows a cart website inside a WebView, taking its address from the launch intent built by
 * createIntent. Each time the page history changes, the back and forward toolbar buttons are
 * dimmed or restored to match what the WebView can do. The system back gesture steps back through
 * the page history first, and only asks the user to confirm closing once no earlier page is left.
 * When the screen is really finished, not just recreated for a configuration change, the shared
 * state and page caches are emptied.
 */
package com.calvifen.marmiton.androidApp.ui.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog

import com.calvifen.marmiton.activities.R

import pagecache.PageCache
import statecache.StateCache
import di.ServiceLocator

import tracking.Screen as ScreenName

import app.binding.ActivityCartWebviewBinding

import com.calvifen.marmiton.androidApp.ui.BaseActivity

class CartWebViewActivity : BaseActivity() {
  private lateinit var binding: ActivityCartWebviewBinding

  /**
   * Read on first access in onCreate; if the extra is absent, the cast of null to a non-null
   * String throws.
   */
  private val websiteAddress: String by lazy {
    intent.extras?.get(EXTRA_WEBSITE) as String
  }

  private val stateCache: StateCache by lazy { ServiceLocator.stateCache() }
  private val pageCache: PageCache by lazy { ServiceLocator.pageCache() }

  // Dims the navigation buttons that can't be used on the current page
  private fun updateNavigationButtons() {
    with(binding) {
      if (webView.canGoBack()) {
        goBackButton.alpha = 1.0f
      } else {
        goBackButton.alpha = 0.25f
      }

      if (webView.canGoForward()) {
        goForwardButton.alpha = 1.0f
      } else {
        goForwardButton.alpha = 0.25f
      }
    }
  }

  /**
   * Only the positive button ends the screen; the negative button has no listener, so it simply
   * dismisses the dialog.
   */
  private fun showCloseDialog() {
    AlertDialog.Builder(this)
      .setTitle(R.string.cart_popup_title)
      .setMessage(R.string.cart_popup_close_webview)
      .setPositiveButton(R.string.yes) { _, _ -> finish() }
      .setNegativeButton(R.string.no, null)
      .create()
      .show()
  }

  private fun bindClickListeners() {
    binding.run {
      closeButton.setOnClickListener { showCloseDialog() }
      // The canGoBack check means a tap on the dimmed button does nothing.
      goBackButton.setOnClickListener {
        if (webView.canGoBack()) webView.goBack()
      }
      goForwardButton.setOnClickListener {
        if (webView.canGoForward()) webView.goForward()
      }
    }
  }

  override fun getScreen() = ScreenName.UNKNOWN

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityCartWebviewBinding.inflate(layoutInflater)
    with(binding.webView) {
      webViewClient = object : WebViewClient() {
        // This hook runs after every history change, including goBack and goForward, so the button
        // alphas stay in step with each navigation.
        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
          super.doUpdateVisitedHistory(view, url, isReload)
          updateNavigationButtons()
        }
      }
      loadUrl(websiteAddress)
      settings.javaScriptEnabled = true
      settings.setSupportZoom(true)
    }

    // Enabled from the start, so it always intercepts back: for example, after visiting three
    // pages, two presses return to the first page and a third press opens the close dialog.
    onBackPressedDispatcher.addCallback(object :
      OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        if (binding.webView.canGoBack()) {
          binding.webView.goBack()
        } else {
          showCloseDialog()
        }
      }
    })
    bindClickListeners()
    setContentView(binding.root)
  }

  override fun onDestroy() {
    // Both caches are emptied when this screen is destroyed other than for a configuration change,
    // before the base class teardown runs.
    if (!isChangingConfigurations) {
      stateCache.clear()
      pageCache.clear()
    }
    super.onDestroy()
  }

  companion object {
    private const val EXTRA_WEBSITE = "CartWebViewActivity.EXTRA_WEBSITE"

    /**
     * This is the only place that stores EXTRA_WEBSITE, which websiteAddress needs.
     */
    fun createIntent(
      context: Context,
      websiteAddress: String
    ): Intent = Intent(
      context,
      CartWebViewActivity::class.java
    )
      .putExtra(EXTRA_WEBSITE, websiteAddress)
  }
}
