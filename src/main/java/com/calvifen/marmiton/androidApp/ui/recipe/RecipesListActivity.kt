/*
 * Shows a paginated grid of recipe summaries that come from either an author or a selection,
 * identified by extras written by the companion's intent builders. onCreate reads those extras
 * lazily and sets up the header, the grid, the spacing and the adapter, then loads page 1. Endless
 * scrolling and pull-to-refresh call loadPage again, either for later pages or to refresh.
 * loadPage picks the view model that matches the source type and passes it callbacks that toggle
 * the loading indicators, push results into the header and list, or show an error toast.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import v.ToolbarActivity
import app.binding.RecipesListActivityBinding
import app.binding.RecipesListHeaderItemBinding
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter.ListItem
import com.calvifen.marmiton.shared.logic.recipe.AuthorEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.resources.PictureUrlEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import app.core.PresenterLocator
import app.list.EndlessScrollListener
import app.list.GridSpacingDecoration
import app.recipe.RecipeViewModel
import app.recipes.search.RecipeSearchViewModel
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.ui.ErrorDialogs
import app.ui.OrientationUtils

/**
 * Display a list of recipes according a source (selection or author).
 */
class RecipesListActivity : ToolbarActivity() {
    // UI
    private val adapter by lazy {
        // Tapping a recipe opens its detail screen, built from the tapped summary.
        RecipeAdapter(this, { recipe: RecipeSummaryEntity ->
            startActivity(RecipeActivity.createIntent(this, recipe))
        })
    }
    private lateinit var binding: RecipesListActivityBinding

    /**
     * Checks run in order: phones get 2 columns whatever the orientation, tablets in portrait get
     * 3, and tablets in landscape get 4.
     */
    private val spanCount: Int by lazy {
        when {
            !OrientationUtils.isTablet(this) -> 2
            !OrientationUtils.isLandscape(resources) -> 3
            else -> 4
        }
    }

    // RECIPE SOURCE
    private val id: String by lazy {
        // Throws on first access if the launching intent lacks the extra, so the activity must be
        // started through fromAuthor or fromSelection.
        intent.getStringExtra(EXTRA_SOURCE_ID) ?: throw IllegalArgumentException("Id is missing")
    }
    private val name: String by lazy {
        intent.getStringExtra(EXTRA_SOURCE_NAME) ?: throw IllegalArgumentException("Name is missing")
    }
    /**
     * Null when no picture was given; fromSelection passes null when the selection has no picture.
     */
    private val pictureUrl: PictureUrlEntity? by lazy {
        intent.getSerializableExtra(EXTRA_PICTURE_URL) as PictureUrlEntity?
    }
    private val sourceType: SourceType by lazy {
        // Expects the extra written by createIntent.
        intent.getSerializableExtra(EXTRA_SOURCE_TYPE) as SourceType
    }

    // REPOSITORY
    private val authorRepository: RecipeViewModel by lazy {
        // Resolved on first use; onDestroy also reads it in order to cancel its scope, even when
        // the source is a selection.
        PresenterLocator.getRecipePresenter()
    }

    private val selectionRepository: RecipeSearchViewModel by lazy {
        PresenterLocator.getSearchPresenter()
    }

    // region ANALYTICS
    override fun getScreen(): Screen {
        // The same screen value is handed to the adapter with every page of results.
        return when (sourceType) {
            SourceType.AUTHOR -> Screen.RECIPE
            SourceType.SELECTION -> Screen.SELECTION
        }
    }
    // endregion

    // region ACTIVITY
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecipesListActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The title is cleared, so the source name is shown only by the list header item.
        setTitle("")
        setHomeUpEnabled(true)

        // LIST HEADER
        adapter.header = (
            RecipesListHeaderItem(
                totalItemsCount = null,
                name = name,
                urlPicture = pictureUrl
            )
        )

        // LIST
        val layoutManager = GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Ad, header and loading rows span the full width, and each recipe takes one
                    // column, so with spanCount 3 a row holds three recipes.
                    return when (adapter.getItem(position)) {
                        is ListItem.Ad,
                        is ListItem.HeaderItem,
                        is ListItem.LoadingItem -> this@apply.spanCount
                        is ListItem.Recipe -> 1
                        null -> 2
                    }
                }
            }
        }
        binding.recipesList.layoutManager = layoutManager
        // Spacing is applied only to the view types listed in viewTypesOnly.
        binding.recipesList.addItemDecoration(
            GridSpacingDecoration(
                layoutManager = layoutManager,
                spacing = resources.getDimensionPixelSize(
                    com.calvifen.marmiton.activities.R.dimen.grid_default_spacing
                ),
                viewTypesOnly = listOf(1)
            )
        )
        // The header holder is set before the adapter is attached to the list.
        adapter.setHeaderHolder(RecipeHeaderViewHolder(this, RecipesListHeaderItemBinding.inflate(LayoutInflater.from(this))))
        binding.recipesList.adapter = adapter

        // DATA
        loadPage(1, false)

        // PAGINATION
        binding.recipesList.addOnScrollListener(object : EndlessScrollListener(layoutManager) {

            // EndlessScrollListener supplies the page number, and it is given recipeCount rather
            // than the adapter's full item count.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                loadPage(page, false)
            }

            override fun getTotalItemCount(): Int {
                return adapter.recipeCount()
            }
        })

        // PULL TO REFRESH
        binding.swipeRefresh.setOnRefreshListener {
            // A refresh restarts from page 1 with isRefresh set, so the view model can tell it
            // apart from a first load.
            loadPage(1, isRefresh = true)
        }

        // ANALYTICS
        when (sourceType) {
            SourceType.SELECTION -> {
                // Only selection lists send analytics events here; author lists send none.
                AnalyticsDispatcher.setSelectionParams(name)
                AnalyticsDispatcher.trackSelectionView(name)
            }
            else -> {
                // AUTHOR
            }
        }
    }

    override fun onDestroy() {
        // Cancels the scopes of both view models before destruction, which also creates whichever
        // lazy view model the current source never used.
        authorRepository.cancelScope()
        selectionRepository.cancelScope()
        super.onDestroy()
    }
    // endregion

    // region DATA
    private fun loadPage(page: Int, isRefresh: Boolean) {
        // When the pull-to-refresh spinner is already showing, the adapter's loading row is not
        // added as well, so only one indicator appears.
        if (!binding.swipeRefresh.isRefreshing) adapter.setLoading(true)

        // If the flag is true, the loading row is shown unless the swipe spinner is active; if it
        // is false, both indicators are cleared.
        val onRefreshing: (Boolean) -> Unit = { isRefresh ->
            if (isRefresh) {
                if (!binding.swipeRefresh.isRefreshing) adapter.setLoading(true)
            } else {
                binding.swipeRefresh.isRefreshing = false
                adapter.setLoading(false)
            }
        }

        // Writes the reported total into the header and redraws position 0, where the header sits,
        // then hands the page to the adapter; null data becomes an empty list.
        val onResult: (PaginatedResult<List<RecipeSummaryEntity>>) -> Unit = { result ->
           (adapter.header as? RecipesListHeaderItem)?.totalItemsCount = result.totalItems
           adapter.notifyItemChanged(0)
           if (result.page != 1) {
               adapter.setRecipes(result.data.orEmpty(), getScreen())
           } else {
               adapter.addRecipes(result.data.orEmpty(), getScreen())
           }
        }

        // Errors only show a toast; clearing the loading indicators is left to onRefreshing.
        val onError: (Throwable) -> Unit = { throwable ->
            ErrorDialogs.showErrorToast(
                context = this@RecipesListActivity,
                cause = throwable,
                defaultMessage = getString(com.calvifen.marmiton.activities.R.string.error_recipe_default)
            )
        }

        when (sourceType) {
            // Both sources load 20 recipes per page, and all three callbacks are forwarded
            // unchanged to the chosen view model.
            SourceType.AUTHOR -> authorRepository.loadAuthorRecipes(id, page, 20, isRefresh, onRefreshing, onResult, onError)
            SourceType.SELECTION -> selectionRepository.loadSelectionRecipes(id, page, 20, isRefresh, onRefreshing, onResult, onError)
        }
    }
    // endregion

    private enum class SourceType { AUTHOR, SELECTION }

    /**
     * Holds the extra keys and the only public ways to build the launch intent.
     */
    companion object Launcher {
        private const val EXTRA_SOURCE_ID = "RecipesListActivity.EXTRA_SOURCE_ID"
        private const val EXTRA_SOURCE_NAME = "RecipesListActivity.EXTRA_SOURCE_NAME"
        private const val EXTRA_PICTURE_URL = "RecipesListActivity.EXTRA_PICTURE_URL"
        private const val EXTRA_SOURCE_TYPE = "RecipesListActivity.EXTRA_SOURCE_TYPE"

        private fun createIntent(
            context: Context,
            id: String,
            name: String,
            picture: PictureUrlEntity?,
            type: SourceType
        ): Intent {
            // The picture and the source type are stored as Serializable extras, which the lazy
            // properties read back with getSerializableExtra.
            return Intent(context, RecipesListActivity::class.java)
                .putExtra(EXTRA_SOURCE_ID, id)
                .putExtra(EXTRA_SOURCE_NAME, name)
                .putExtra(EXTRA_PICTURE_URL, picture)
                .putExtra(EXTRA_SOURCE_TYPE, type)
        }

        fun fromAuthor(context: Context, author: AuthorEntity): Intent {
            return createIntent(context, author.id, author.name, author.picture, SourceType.AUTHOR)
        }

        fun fromSelection(context: Context, selection: RecipeSelectionEntity): Intent {
            // A selection passes the url of its picture, or null when it has no picture, whereas
            // an author passes its picture directly.
            return createIntent(context, selection.id, selection.name, selection.picture?.url, SourceType.SELECTION)
        }
    }
}
