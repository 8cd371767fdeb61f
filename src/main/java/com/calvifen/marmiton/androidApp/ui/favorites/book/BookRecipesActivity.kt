/*
 * Shows the recipes saved in one book as a grid under a header card, with a popup menu to add,
 * remove or re-sort them and swipe to refresh. The book arrives as an intent extra; onCreate
 * builds the grid, the header and the menu, then loadRecipes asks the book presenter and feeds the
 * results to the adapter. The delete action puts the adapter in selection mode behind a bottom
 * confirmation bar, whose confirm path goes through deleteRecipes, which reloads and sets
 * RESULT_OK. sortOrder is state shared by loadRecipes, setupMenu and the sort actions.
 */
package com.calvifen.marmiton.androidApp.ui.favorites.book

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.BookRecipesBinding
import app.binding.FavoritesBookRecipesHeaderBinding
import app.booksort.BookSortPreference
import app.core.PresenterLocator
import app.list.GridSpacingDecoration
import app.prefs.UserPrefs
import app.ui.OrientationUtils
import app.ui.ErrorDialogs
import app.ui.widgets.OptionPickerDialog
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.shared.logic.book.BookEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import app.book.BookPresenter
import tracking.AnalyticsDispatcher
import tracking.Screen
import v.ToolbarActivity
import header.BookHeaderItem
import header.BookHeaderView

class BookRecipesActivity : ToolbarActivity() {
    companion object {
        private const val EXTRA_BOOK = "BookRecipesActivity.EXTRA_BOOK"

        /**
         * The activity must be started with this intent, because book reads the extra back with a
         * non-null cast.
         */
        fun createIntent(context: Context, book: BookEntity): Intent {
            return Intent(context, BookRecipesActivity::class.java)
                .putExtra(EXTRA_BOOK, book)
        }
    }

    /**
     * Lazy, so the extra is first read in onCreate when the header item is built; a missing extra
     * makes that cast throw.
     */
    private val book: BookEntity by lazy { intent.extras?.get(EXTRA_BOOK) as BookEntity }

    private val favoritesRepository: BookPresenter by lazy {
        PresenterLocator.getBookPresenter()
    }


    private val preferences: UserPrefs by lazy {
        PresenterLocator.getPreferenceManager()
    }

    /**
     * Starts from the stored book sort preference; the sort menu actions overwrite it for this
     * screen only, and loadRecipes and setupMenu read it.
     */
    private var sortOrder = preferences.bookSortPreference

    /**
     * Tapping a recipe opens RecipeActivity for it.
     */
    private val recipeAdapter: RecipeAdapter by lazy {
        RecipeAdapter(this, {
            startActivity(RecipeActivity.createIntent(this, it))
        })
    }

    /**
     * Stays null until setupMenu runs at the end of onCreate, hence the safe calls elsewhere.
     */
    private var popupMenu: OptionPickerDialog<MenuAction>? = null
    /**
     * Null means the grid is not in selection mode.
     */
    private var selectedAction: SelectionAction? = null

    private lateinit var binding: BookRecipesBinding

    override fun getScreen() = Screen.BOOK

    /**
     * Portrait gives 2 columns, a landscape tablet 3, and any other landscape device 4.
     */
    private val columnCount: Int by lazy {
        when {
            !OrientationUtils.isLandscape(resources) -> 2
            OrientationUtils.isTablet(this) -> 3
            else -> 4
        }
    }

    private enum class MenuAction {
        ADD_RECIPE, DELETE, SORT_ALPHABETICALLY, SORT_BY_DATE
    }

    private enum class SelectionAction {
        DELETE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Le binding de la vue du header n'est pas inflaté via le binding de la vue de l'activité.
        binding = BookRecipesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setTitle("")

        setHomeUpEnabled(true)

        recipeAdapter.header = BookHeaderItem(null, book.title, book.picture)
        // Recipe rows take one cell, while any other item, such as the header, spans the whole
        // row: with 4 columns the header takes all 4.
        val layoutManager = GridLayoutManager(this, columnCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (recipeAdapter.getItem(position)) {
                        is RecipeAdapter.ListItem.Recipe -> 1
                        else -> spanCount
                    }
                }
            }
        }
        binding.rvRecipes.layoutManager = layoutManager // Vertical by default.

        val spacing = resources.getDimensionPixelSize(R.dimen.grid_default_spacing)
        binding.rvRecipes.addItemDecoration(GridSpacingDecoration(layoutManager, spacing, listOf(1)))

        // The header view is inflated on its own and handed to the adapter; its menu button opens
        // the popup built in setupMenu.
        val headerBinding = FavoritesBookRecipesHeaderBinding.inflate(LayoutInflater.from(this))
        recipeAdapter.setHeaderHolder(BookHeaderView(this, headerBinding).apply {
            setOnMenuClick {
                popupMenu?.show()
            }
        })

        // A swipe reloads with forceReload true, while the first load below does not force it.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadRecipes(true)
        }
        loadRecipes(false)

        binding.rvRecipes.adapter = recipeAdapter

        setupMenu()
    }

    private fun loadRecipes(forceReload: Boolean) {
        // The adapter is cleared first, so the old rows are gone while the new load runs.
        recipeAdapter.clear()
        favoritesRepository.loadRecipes(book.id, sortOrder, forceReload, { isLoadingInducedByUser ->
            // N'afficher une roue de chargement au milieu de l'écran QUE si le chargement n'est pas
            // induit par un swipe to refresh.
            if (isLoadingInducedByUser) {
                // When the first callback gets true, the centred spinner is shown only if the
                // swipe spinner is not already visible; false hides both.
                if (!binding.swipeRefreshLayout.isRefreshing) {
                    recipeAdapter.setLoading(true)
                }
            } else {
                recipeAdapter.setLoading(false)
                binding.swipeRefreshLayout.isRefreshing = false
            }
        }, { recipes ->
            (recipeAdapter.header as? BookHeaderItem)?.let {
                it.recipesCount = recipes.size
            }
            // Position 0 is redrawn so the header shows the new recipe count.
            recipeAdapter.notifyItemChanged(0)
            recipeAdapter.setRecipes(recipes, Screen.BOOK)
            if (recipes.isEmpty()) {
                // With no recipes, every action except ADD_RECIPE is passed to selectByValue on
                // the popup.
                MenuAction.values().forEach { action ->
                    if (action != MenuAction.ADD_RECIPE) {
                        popupMenu?.selectByValue(action)
                    }
                }
            }
        }, {
            ErrorDialogs.showErrorToast(this, it, getString(R.string.error_recipe_default))
        })
    }

    private fun handleMenuAction(action: MenuAction) {
        when (action) {
            MenuAction.ADD_RECIPE -> {
                startActivity(NavigationActivity.createIntent(this, NavigationActivity.Page.SEARCH))
            }
            MenuAction.DELETE -> {
                setSelectedAction(SelectionAction.DELETE)
            }
            // Both sort actions set sortOrder, reload without forcing, refresh the sort entry of
            // the menu and track the new order.
            MenuAction.SORT_ALPHABETICALLY -> {
                sortOrder = BookSortPreference.ALPHA
                loadRecipes(false)
                updateMenuItems()
                AnalyticsDispatcher.trackBookSort(sortOrder)
            }
            MenuAction.SORT_BY_DATE -> {
                sortOrder = BookSortPreference.DATE
                loadRecipes(false)
                updateMenuItems()
                AnalyticsDispatcher.trackBookSort(sortOrder)
            }
        }
    }

    private fun setupMenu() {
        // The menu is built once from the current sortOrder: ADD and DELETE, plus whichever sort
        // is not active, so DATE offers alphabetical sorting and ALPHA offers date sorting.
        popupMenu = OptionPickerDialog(this, mutableListOf(
                MenuAction.ADD_RECIPE to getString(R.string.book_recipes_menu_add),
                MenuAction.DELETE to getString(R.string.book_recipes_menu_remove)
        ).apply {
            // Used as an expression, this when must cover every BookSortPreference value.
            add(when (sortOrder) {
                BookSortPreference.DATE -> MenuAction.SORT_ALPHABETICALLY to getString(R.string.book_recipes_menu_sort_alphabetically)
                BookSortPreference.ALPHA -> MenuAction.SORT_BY_DATE to getString(R.string.book_recipes_menu_sort_date)
            })
        }) { handleMenuAction(it) }
    }

    /**
     * Null hides the confirmation bar and leaves selection mode; DELETE shows the bar, whose
     * cancel action comes back here with null.
     */
    private fun setSelectedAction(newAction: SelectionAction?) {
        selectedAction = newAction
        recipeAdapter.setSelectionMode(selectedAction != null)

        when {
            newAction == null -> binding.bottomConfirmationBar.visibility = View.GONE
            newAction == SelectionAction.DELETE -> {
                binding.bottomConfirmationBar.showWithStringRes(R.string.book_recipes_remove_confirm, {
                    setSelectedAction(null)
                }, {
                    // With nothing selected only a toast is shown; otherwise only recipe rows with
                    // a non-null recipe are passed on.
                    if (recipeAdapter.getSelectedItems().isNotEmpty()) {
                        deleteRecipes(recipeAdapter.getSelectedItems()
                                .filterIsInstance<RecipeAdapter.ListItem.Recipe>()
                                .mapNotNull { it.recipe }
                        )
                    } else {
                        Toast.makeText(this@BookRecipesActivity, R.string.book_recipes_remove_empty, Toast.LENGTH_LONG).show()
                    }
                })
            }
        }
    }

    private fun deleteRecipes(recipes: List<RecipeSummaryEntity>) {
        // Only the summary ids go to the presenter.
        val recipesIds = recipes.map { it.summaryId }
        favoritesRepository.removeRecipes(book.id, recipesIds, {
            // The loading callback drives the spinner on the confirmation bar.
            binding.bottomConfirmationBar.setLoading(it)
        }, {
            // RESULT_OK lets the caller know the book changed; the screen then leaves selection
            // mode and forces a fresh load.
            setResult(Activity.RESULT_OK)
            setSelectedAction(null)
            loadRecipes(true)

            // The plural form follows the number removed, e.g. 3 recipes picks the form for 3; the
            // bar stays for 5000 ms.
            binding.toastBarLayout.show(this, resources.getQuantityString(
                    R.plurals.favorites_delete_success,
                    recipes.size), 5000L)
        }, {
            ErrorDialogs.showErrorDialog(this, it, getString(R.string.error_recipe_remove_favorite))
        })
    }

    override fun onDestroy() {
        // The presenter is released before the activity itself is torn down.
        favoritesRepository.onDestroy()
        super.onDestroy()
    }

    private fun updateMenuItems() {
        // Called after each sort change; it hands replaceOption both sort entries, alphabetical
        // first and date second.
        popupMenu?.replaceOption(MenuAction.SORT_ALPHABETICALLY to getString(R.string.book_recipes_menu_sort_alphabetically),
                MenuAction.SORT_BY_DATE to getString(R.string.book_recipes_menu_sort_date))
    }
}
