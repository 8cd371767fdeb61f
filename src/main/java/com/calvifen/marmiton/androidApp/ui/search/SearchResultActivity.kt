/*
 * Shows recipe search results for a text query in a grid, with an autocomplete list for starting a
 * new search and a header row for the result count, sort order and filter chips. onCreate wires
 * the autocomplete field, the grid, an endless-scroll listener and the header callbacks. Any new
 * query, sort or filter change goes through reloadFirstPage, which clears the adapter and calls
 * loadPage for page one, while scrolling calls loadPage for later pages. loadPage sends the shared
 * fields search, sortOrder and filters to the view model, and header changes are made in place on
 * the SearchResultsState object and then shown by notifying adapter position 0.
 */
package com.calvifen.marmiton.androidApp.ui.search

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.launchForResult
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeActivity
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter.ListItem
import com.calvifen.marmiton.androidApp.ui.search.filter.SearchFilterActivity
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository.RecipeSortOrder
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity
import g0.SuggestionAdapter
import g0.SearchResultsState
import g0.SearchResultHeaderViewHolder
import app.ui.KeyboardHelper
import app.ui.OrientationUtils
import io.didomi.sdk.Log
import app.list.EndlessScrollListener
import app.list.GridSpacingDecoration
import app.list.InsetDividerDecoration
import app.ads2.AdLoader
import app.ads4.OguryAds
import tracking.AnalyticsDispatcher
import tracking.Screen
import app.binding.SearchResultBinding
import app.binding.SearchResultHeaderBinding
import v.ToolbarActivity
import ads.AdType
import app.core.PresenterLocator
import app.recipes.search.RecipeSearchViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class SearchResultActivity : ToolbarActivity() {
    companion object {
        /**
         * Builds the launch intent: the query goes under a string extra key, and the filter map is
         * written through SearchFilterActivity's putSelection, so the two activities use the same
         * format. This is the format readSelection later parses.
         */
        fun createIntent(
            context: Context,
            search: String,
            filters: Map<SearchRecipeFilterEntity, List<FilterValueEntity>> = emptyMap()
        ): Intent {
            val intent = Intent(context, SearchResultActivity::class.java)
                .putExtra("SearchResultActivity.EXTRA_SEARCH", search)
            return with(SearchFilterActivity) { intent.putSelection("SearchFilterActivity.EXTRA_FILTERS", filters) }
        }
    }

    private lateinit var binding: SearchResultBinding
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Set in onCreate from the intent extra. If the extra is missing, onCreate throws after the
     * layout has already been inflated.
     */
    private lateinit var search: String

    private val viewModel: RecipeSearchViewModel by lazy { PresenterLocator.getSearchPresenter() }
    private val suggestionAdapter: SuggestionAdapter by lazy { SuggestionAdapter(this) { submitSearch(it) } }
    private val recipeAdapter: RecipeAdapter by lazy {
        RecipeAdapter(this, { recipe -> startActivity(RecipeActivity.createIntent(this, recipe)) })
    }

    /**
     * Holds the latest searchRecipes job so that the next loadPage can cancel it before starting
     * another.
     */
    private var searchJob: Job? = null
    private var sortOrder: RecipeSortOrder = RecipeSortOrder.PERTINENCE
    private var filters : Map<SearchRecipeFilterEntity, List<FilterValueEntity>> = emptyMap()


    //region Base methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SearchResultBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The header state is created before the query is read. Later code changes its loading,
        // count, sort and filters fields in place.
        recipeAdapter.header = SearchResultsState(false, 0, emptyMap(), sortOrder)

        setHomeUpEnabled(true)

        // Get required extras
        search = intent.getStringExtra("SearchResultActivity.EXTRA_SEARCH") ?: throw IllegalArgumentException("Searched text is missing")

        // Autocomplete stuff
        binding.autocompleteList.layoutManager = LinearLayoutManager(this)
        binding.autocompleteList.addItemDecoration(InsetDividerDecoration(this, R.dimen.search_autocomplete_paddingX))
        binding.autocompleteList.adapter = suggestionAdapter

        // The edit field reports its own autocomplete lifecycle: loading toggles the progress bar,
        // success fills the suggestion list and errors are only logged.
        binding.searchEditText.onLoading = {
            binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        binding.searchEditText.onSuccess = { results ->
            suggestionAdapter.update(results)
        }
        binding.searchEditText.onError = { error ->
            Log.e("Fail to get search autocomplete", error)
        }
        // Only the Done action is consumed. Blank text is ignored, but true is still returned, so
        // the Done action is treated as handled.
        binding.searchEditText.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                binding.searchEditText.getText().takeIf { text -> text.isNotBlank() }?.let {  text ->
                    submitSearch(text)
                }
                true
            }
            else false
        }

        // Setup recycler grid.
        layoutManager = GridLayoutManager(this, spanCount(), RecyclerView.VERTICAL, false).also { manager ->
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Recipes take one column each. Loading, header, ad and any other items span the
                // whole row, so with 3 columns a header uses all 3.
                override fun getSpanSize(position: Int): Int = when(recipeAdapter.getItem(position)) {
                    is ListItem.LoadingItem -> manager.spanCount
                    is ListItem.Recipe -> 1
                    is ListItem.HeaderItem -> manager.spanCount
                    is ListItem.Ad -> manager.spanCount
                    else -> manager.spanCount
                }
            }
        }

        binding.recipesList.layoutManager = layoutManager
        binding.recipesList.addItemDecoration(GridSpacingDecoration(layoutManager, resources.getDimensionPixelSize(R.dimen.grid_default_spacing)))
        binding.recipesList.addOnScrollListener(object: EndlessScrollListener(layoutManager) {
            // The listener counts only recipes, not the header, ad or loading rows, when deciding
            // whether to load more.
            override fun getTotalItemCount(): Int = recipeAdapter.recipeCount()

            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                loadPage(page)
            }
        }.apply { setVisibleThreshold(10) })

        // Bind header item
        val headerBinding = SearchResultHeaderBinding.inflate(LayoutInflater.from(this))
        val header = SearchResultHeaderViewHolder(this, headerBinding)

        // Clicking on filters triggers the full screen filter intent
        header.setOnFilterClick {
            // The filter screen opens with the current filters. Its result goes through the same
            // intent-reading path as the launch intent, and a null result is ignored.
            launchForResult(SearchFilterActivity.createIntent(this, filters), "SearchResultActivity.REQUEST_CODE_FILTER") { data ->
                data?.let { updateFromFilterIntent(it) }
            }
        }

        // Bind sort dropdown
        header.setOnSortChanged {
            // The sort is stored both on the activity, for loadPage, and on the header state, for
            // display. The header row is redrawn and the results restart from page one.
            sortOrder = it
            (recipeAdapter.header as? SearchResultsState)?.sort = it
            recipeAdapter.notifyItemChanged(0)
            reloadFirstPage()
        }

        // Removing a filter chip reloads the results without that value
        header.setOnFilterRemoved { filter ->
            val newFilters = filters.map { (f, v) ->
                f to v.filter {
                    (f == filter.first && it != filter.second) || f != filter.first
                }
            }.toMap()
            // Only the removed value is dropped, and its key stays even if its list becomes empty.
            // For example, removing (Diet, Vegan) from {Diet: [Vegan, Light], Time: [Quick]} gives
            // {Diet: [Light], Time: [Quick]}.
            updateFilters(newFilters)
        }

        // The header holder must be attached before the adapter is set on the list and before the
        // first load notifies position 0.
        recipeAdapter.setHeaderHolder(header)
        binding.recipesList.adapter = recipeAdapter

        // Load from scratch
        reloadFirstPage()

        // Will load results with the filters passed through the intent
        updateFromFilterIntent(intent, true)
        // Ads start after the first load has been requested. They do not affect the result list.
        observeAds()
    }

    private fun observeAds() {
        OguryAds.loadThumbnailAd(this)
        // Banner loading is tied to lifecycleScope, so it stops with the activity. Failures are
        // logged as warnings and never reach the UI.
        lifecycleScope.launch {
            AdLoader.loadBanner(binding.adContainer, AdType.BANNER_SEARCH_ATF)
                    .catch {
                        Log.w("ERROR", it)
                    }
                    .collect { Log.d("[ADS] ads ok") }
        }
    }

    override fun onDestroy() {
        // The view model scope is cancelled before super.onDestroy, which stops pending search and
        // filter callbacks.
        viewModel.cancelScope()
        binding.searchEditText.clearSearch()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The span count is recomputed when the configuration changes, for example to 4 columns on
        // a tablet turned to landscape. Ads are then inserted again using the new column count.
        layoutManager.spanCount = spanCount()
        // The argument is 1 + 2 × columns: 5 on a phone, 7 on a tablet in portrait and 9 in
        // landscape.
        recipeAdapter.insertAds(1 + 2 * spanCount())
    }

    override fun getScreen(): Screen = Screen.SEARCH_RESULT

    //endregion


    //region UI update methods

    /** Reads the selected filters from the intent and applies them */
    private fun updateFromFilterIntent(intent: Intent, force: Boolean = false) {
        // The full filter list is loaded first, because readSelection needs it to rebuild the
        // selected entities. The selection is then applied through updateFilters, and force makes
        // it reload even when nothing changed.
        viewModel.loadSearchFilters(false, {}, { allFilters ->
            val selectedFilters = with(SearchFilterActivity) { intent.readSelection("SearchFilterActivity.EXTRA_FILTERS", allFilters) }
            updateFilters(selectedFilters, force)
        }, {
            Log.e("Fail to get filters", it)
        })
    }

    /**
     * Phones always use 2 columns. Tablets use 3 in portrait and 4 in landscape.
     */
    private fun spanCount() = when {
        !OrientationUtils.isTablet(this) -> 2
        !OrientationUtils.isLandscape(resources) -> 3
        else -> 4
    }

    //endregion


    //region Utilities

    private fun loadPage(page: Int) {
        // The loading row is shown before the old job is cancelled and the new request is sent,
        // with a page size of 20.
        recipeAdapter.setLoading(true)
        searchJob?.cancel()
        setTitle(search)
        // The loading callback updates both the header's loading flag and the adapter's loading
        // row, so the two stay in step.
        searchJob = viewModel.searchRecipes(
            search,
            sortOrder,
            page,
            20,
            filters,
            { loading ->
                (recipeAdapter.header as? SearchResultsState)?.loading = loading
                recipeAdapter.notifyItemChanged(0)
                recipeAdapter.setLoading(loading)
            },
            { results, trackerParams, _ ->
                (recipeAdapter.header as? SearchResultsState)?.count = results.totalItems
                recipeAdapter.notifyItemChanged(0)
                if (results.page != 1) {
                    recipeAdapter.setRecipes(results.data ?: emptyList(), Screen.SEARCH_RESULT)
                } else {
                    recipeAdapter.addRecipes(results.data ?: emptyList(), Screen.SEARCH_RESULT)
                }

                // Ads are inserted again after every page, using the current column count.
                recipeAdapter.insertAds(1 + 2 * spanCount())

                trackerParams?.also {
                    // Analytics fire only for page one, so scrolling to later pages is not counted
                    // as a new result view.
                    if (page == 1) {
                        // Null values are removed first, so the cast to a map of non-null values
                        // matches what the map now holds.
                        @Suppress("UNCHECKED_CAST")
                        AnalyticsDispatcher.trackSearchResultView(search, it.filterValues { value -> value != null } as Map<String, Any>)
                        AnalyticsDispatcher.trackSearchResultEvent(search, it)
                    }
                }
            },
            { error ->
                Log.e("Fail to get results", error)
            }
        )
    }

    private fun reloadFirstPage() {
        // Clearing first keeps page one from being added after old results.
        recipeAdapter.clear()
        loadPage(1)
    }

    /**
     * This is used both by suggestion taps and by the Done key. It hides the keyboard and empties
     * the suggestions before the new query replaces search.
     */
    private fun submitSearch(text: String) {
        AnalyticsDispatcher.trackSearchResultScreen(text, Screen.SEARCH_RESULT)
        KeyboardHelper.hideKeyboard(binding.searchEditText)
        suggestionAdapter.clearSearch()
        search = text
        reloadFirstPage()
    }

    private fun updateFilters(newFilters: Map<SearchRecipeFilterEntity, List<FilterValueEntity>>, force: Boolean = false) {
        // The lists of values are flattened and compared in order, so the filter keys are not
        // checked. For example, [Vegan] and then [Vegan, Quick] differ and reload, while the same
        // values in the same order do not, unless force is set.
        if (filters.values.flatten() != newFilters.values.flatten() || force) {
            applyFilters(newFilters)
            reloadFirstPage()
        }
    }

    private fun applyFilters(newFilters: Map<SearchRecipeFilterEntity, List<FilterValueEntity>>) {
        // Both the activity's copy and the header's copy are updated before the redraw, so the
        // chips show the same filters that loadPage will send.
        this.filters= newFilters
        (recipeAdapter.header as? SearchResultsState)?.filters = filters
        recipeAdapter.notifyItemChanged(0)
    }

    //endregion
}
