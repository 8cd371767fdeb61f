/*
 * Hosts the app's three main pages (home, search, favorites) in one container and switches between
 * them from a bottom navigation bar. The bar's selected item is the only record of the current
 * page: currentPage reads it, selectPage writes it, and showPage loads the matching fragment and
 * sets the toolbar to a title or to the logo. The starting page comes from saved state first, then
 * the launch intent, then HOME. The intent's previous page decides where the back button goes.
 * onSaveInstanceState stores the selected page and each page fragment under the same keys that
 * showPage loads them with.
 */
package com.calvifen.marmiton.androidApp.ui.navigation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import v.ResultFragment
import v.ToolbarActivity
import app.bookfragment.BookFragment
import com.calvifen.marmiton.androidApp.component.BottomConfirmationBar
import com.calvifen.marmiton.androidApp.ui.onboarding.CompleteProfileActivity
import com.calvifen.marmiton.androidApp.ui.profile.ProfileActivity
import com.calvifen.marmiton.androidApp.ui.search.SearchFragment
import consent.DidomiHelper
import app.binding.NavigationActivityBinding
import unnamed.addNewTaskFlags
import home.HomeFragment
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.widgets.ConfirmDialog

class NavigationActivity : ToolbarActivity() {

    companion object IntentFactory {

        private const val EXTRA_PAGE = "NavigationActivity.EXTRA_PAGE"
        private const val EXTRA_NEW_ACCOUNT = "NavigationActivity.EXTRA_NEW_ACCOUNT"
        private const val EXTRA_PREVIOUS_PAGE = "NavigationActivity.EXTRA_PREVIOUS_PAGE"

        private const val STATE_CURRENT_PAGE = "NavigationActivity.STATE_CURRENT_PAGE"

        private const val STATE_HOME_FRAGMENT = "NavigationActivity.STATE_HOME_FRAGMENT"
        private const val STATE_SEARCH_FRAGMENT = "NavigationActivity.STATE_SEARCH_FRAGMENT"
        private const val STATE_FAVORITES_FRAGMENT = "NavigationActivity.STATE_FAVORITES_FRAGMENT"

        /**
         * Pages are passed as Serializable enum extras. newAccount makes onCreate offer profile
         * completion, and previousPage is where back goes from a page other than home.
         */
        fun createIntent(
            context: Context,
            page: Page = Page.HOME,
            newAccount: Boolean = false,
            previousPage: Page = Page.HOME
        ) = Intent(context, NavigationActivity::class.java)
            .putExtra(EXTRA_PAGE, page)
            .putExtra(EXTRA_NEW_ACCOUNT, newAccount)
            .putExtra(EXTRA_PREVIOUS_PAGE, previousPage)
            .addNewTaskFlags()
    }

    /**
     * menuId ties each page to a bottom bar item. A null titleRes means the toolbar shows the logo
     * instead of text, as it does for HOME.
     */
    enum class Page(val menuId: Int, @StringRes val titleRes: Int?) {
        HOME(
            menuId = com.calvifen.marmiton.activities.R.id.menuHome,
            titleRes = null
        ),

        SEARCH(
            menuId = com.calvifen.marmiton.activities.R.id.menuSearch,
            titleRes = com.calvifen.marmiton.activities.R.string.navigation_menu_search
        ),

        FAVORITES(
            menuId = com.calvifen.marmiton.activities.R.id.menuFavorites,
            titleRes = com.calvifen.marmiton.activities.R.string.navigation_menu_favorites
        );

        companion object {
            /**
             * Returns null when no page uses the id. Callers then fall back to HOME or reject the
             * selection.
             */
            fun fromMenuId(@IdRes menuId: Int): Page? {
                return entries.firstOrNull { page -> page.menuId == menuId }
            }
        }
    }

    private lateinit var binding: NavigationActivityBinding

    private val newAccount: Boolean by lazy { intent.getBooleanExtra(EXTRA_NEW_ACCOUNT, false) }
    /**
     * Read once from the intent and never changed, so back from a page other than home always
     * targets the same page for this activity. API 33 and later use the typed
     * getSerializableExtra, while older versions cast; a missing or non-Page extra gives HOME.
     */
    private val previousPage: Page by lazy {
        val page: Page? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PREVIOUS_PAGE, Page::class.java)
        } else {
            intent.getSerializableExtra(EXTRA_PREVIOUS_PAGE) as? Page
        }
        page ?: Page.HOME
    }

    /**
     * Registered in a property initializer so that registration happens before the activity
     * starts, which the Activity Result API requires. The result is passed to onPermissionResult.
     */
    val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
        onPermissionResult(isGranted)
    }

    /**
     * Lazy because binding is only assigned in onCreate; reading this before then throws.
     */
    private val confirmationBar: BottomConfirmationBar by lazy { binding.bottomConfirmationBar }

    /**
     * Derived from the bar on each read instead of being stored, so it always matches the last
     * selection. An id that belongs to no Page maps to HOME.
     */
    val currentPage: Page
        get() = Page.fromMenuId(binding.bottomNavigation.selectedItemId) ?: Page.HOME

    /**
     * Branch order matters: a pending confirmation is dismissed before any page change. Example:
     * launched with page FAVORITES and previousPage SEARCH, back goes from FAVORITES to SEARCH.
     * Because previousPage now equals the current page, the next back goes from SEARCH to HOME,
     * and back on HOME leaves through the default handler.
     */
    override fun onBackPressed() {
        when {
            confirmationBar.isVisible -> {
                confirmationBar.reset()
            }

            currentPage != Page.HOME && previousPage != currentPage -> {
                selectPage(previousPage)
            }

            currentPage != Page.HOME -> {
                selectPage(Page.HOME)
            }

            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = NavigationActivityBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }

        // On ne veut pas afficher de titre sur la barre
        title = ""

        // Pas de fleche permettant de revenir à la page précédente
        setHomeUpEnabled(false)

        // Only for a newly created account. The dialog's action opens CompleteProfileActivity.
        if (newAccount) {
            ConfirmDialog(this) {
                startActivity(CompleteProfileActivity.createIntent(this))
            }.show()
        }

        // On affiche la fragment correspondant à la page
        showCurrentFragment()
        // The listener is attached after showCurrentFragment has shown a first fragment, chosen
        // from whatever item the bar has selected at that point.
        binding.bottomNavigation.setOnItemSelectedListener { item -> onNavigationItemSelected(item) }

        // Page à afficher par defaut
        val pageExtra: Page? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_PAGE, Page::class.java)
        } else {
            intent.getSerializableExtra(EXTRA_PAGE) as? Page
        }

        // L'utilisateur a peut etre changé de page avant l'appel à onSaveInstanceState
        val pageState: Page? = if (savedInstanceState == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState.getSerializable(STATE_CURRENT_PAGE, Page::class.java)
        } else {
            savedInstanceState.getSerializable(STATE_CURRENT_PAGE) as? Page
        }

        // Saved state wins over the intent, so a page picked before the activity was recreated is
        // kept. Example: the intent page is SEARCH, the user picks FAVORITES and the activity is
        // recreated; pageState is FAVORITES and is used. On a first launch pageState is null and
        // SEARCH is used.
        val defaultPage: Page = pageState ?: pageExtra ?: Page.HOME

        // On affiche la bonne page
        selectPage(defaultPage)
        // Loads the fragment and title for whatever item the bar reports after selectPage.
        showPage(currentPage)

        // Reports the initial page view in the same way onNavigationItemSelected reports later
        // changes. HOME sends nothing.
        when (currentPage) {
            Page.SEARCH -> AnalyticsDispatcher.trackSearchView()
            Page.FAVORITES -> AnalyticsDispatcher.trackBookView()
            Page.HOME -> {
                // Rien
            }
        }

        // The notification permission is requested only once consent is updated, and only on API
        // 33 and later, where POST_NOTIFICATIONS is a runtime permission. A skipped notice
        // requests nothing.
        DidomiHelper.instance.requestNotice(this, object : DidomiHelper.RequestNoticeListener {
            override fun onConsentUpdated() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }

            override fun onNoticeSkipped() {
                // Rien à faire
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(com.calvifen.marmiton.activities.R.menu.menu_profile, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            com.calvifen.marmiton.activities.R.id.menuProfile -> {
                startActivity(ProfileActivity.createIntent(this))
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // On sauvegarde la page qui etait affichée
        outState.putSerializable(STATE_CURRENT_PAGE, currentPage)

        // On sauvegarde l'état des fragments affichés
        val fragments = supportFragmentManager.fragments

        // Holds the first fragment of each page type, or null when that page is not in the
        // manager. The keys are the ones showPage passes to loadFragment.
        val stateFragments: Map<String, ResultFragment?> = mapOf(
            STATE_HOME_FRAGMENT to fragments.filterIsInstance<HomeFragment>().firstOrNull(),
            STATE_SEARCH_FRAGMENT to fragments.filterIsInstance<SearchFragment>().firstOrNull(),
            STATE_FAVORITES_FRAGMENT to fragments.filterIsInstance<BookFragment>().firstOrNull()
        )

        saveFragments(outState, stateFragments)
    }

    /**
     * A null titleRes shows the logo and clears and hides the text. Otherwise the logo is hidden
     * and the string resource becomes the title. Called from showPage and also after each fragment
     * transaction commits in NavigationPageFragment.
     */
    fun updateTitle(@StringRes titleRes: Int?) {
        if (titleRes == null) {

            // On affiche le logo à la place
            binding.toolbarLogo.isVisible = true

            // On enleve le texte
            binding.toolbarTitle.text = ""
            binding.toolbarTitle.isVisible = false

        } else {

            // On cache le logo
            binding.toolbarLogo.isVisible = false

            // On affiche le titre
            binding.toolbarTitle.text = getString(titleRes)
            binding.toolbarTitle.isVisible = true
        }
    }

    /**
     * Returning false leaves the bar's selection unchanged. That happens while the confirmation
     * bar is visible, when the tapped item is already selected (so the page is not reloaded), and
     * for a menu id that is not a Page. In every other case the page is shown and its view is
     * tracked.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (confirmationBar.isVisible) {

            // On est en attente de confirmation
            return false

        } else if (binding.bottomNavigation.selectedItemId != item.itemId) {

            val page = Page.fromMenuId(item.itemId)

            if (page != null) {
                showPage(page)

                when (page) {
                    Page.SEARCH -> AnalyticsDispatcher.trackSearchView()
                    Page.FAVORITES -> AnalyticsDispatcher.trackBookView()
                    Page.HOME -> {
                        // Rien
                    }
                }

                return true

            } else {
                return false
            }

        } else {
            return false
        }
    }

    /**
     * Passes the page's STATE_* key, a factory that builds a new page fragment, and the container
     * id to loadFragment, then updates the toolbar. Every caller here leaves savedInstanceState at
     * its null default.
     */
    private fun showPage(page: Page, savedInstanceState: Bundle? = null) {
        loadFragment(
            savedInstanceState,
            when (page) {
                Page.SEARCH -> STATE_SEARCH_FRAGMENT
                Page.FAVORITES -> STATE_FAVORITES_FRAGMENT
                Page.HOME -> STATE_HOME_FRAGMENT
            },
            { NavigationPageFragment.fragmentFor(page) },
            null,
            com.batch.android.R.id.container
        )

        updateTitle(page.titleRes)
    }

    private fun showCurrentFragment() {
        NavigationPageFragment.showPage(
            this,
            supportFragmentManager,
            currentPage
        )
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // Le résultat de la demande de permission n'est pas utilisé
    }

    /**
     * Changes only the bar's selection. This method itself loads no fragment and sets no title.
     */
    fun selectPage(page: Page) {
        binding.bottomNavigation.selectedItemId = page.menuId
    }

    override fun getScreen(): Screen {
        // Only the topmost fragment counts. Any other type gives UNKNOWN.
        return supportFragmentManager.fragments
            .lastOrNull()
            ?.let { fragment -> fragment as? NavigationPageFragment }
            ?.pageType ?: Screen.UNKNOWN
    }
}
