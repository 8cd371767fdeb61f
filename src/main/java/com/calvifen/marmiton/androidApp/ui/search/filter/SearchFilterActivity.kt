/*
 * Lets the user pick values for each recipe search filter and hands the choice back to the caller.
 * Filters load through the search view model. The picker adapter holds the selection, and a chips
 * adapter shows it as removable chips; updateChips keeps the chips, their visibility and the reset
 * menu item in step. A selection moves through Intent extras and saved state as one string array
 * of value ids per filter, keyed by a prefix plus the filter id. It is rebuilt against the loaded
 * filter list, so only known filters and values remain. Submitting sets the selection as the
 * RESULT_OK extras and finishes.
 */
package com.calvifen.marmiton.androidApp.ui.search.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.SearchFilterActivityBinding
import app.core.PresenterLocator
import app.list.FlexDividerDecoration
import app.recipes.search.RecipeSearchViewModel
import app.ui.ConnectivityUtils
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.google.android.flexbox.FlexboxLayoutManager
import io.didomi.sdk.Log
import tracking.Screen
import v.ToolbarActivity

class SearchFilterActivity : ToolbarActivity() {
    private lateinit var binding: SearchFilterActivityBinding

    /**
     * Taken from PresenterLocator on first access through FilterViewModelFactory.
     */
    private val viewModel: RecipeSearchViewModel by lazy(FilterViewModelFactory)

    private val filterAdapter: SearchFilterPickerAdapter by lazy {
        SearchFilterPickerAdapter(this)
    }
    private val chipsAdapter: SearchFilterAdapter by lazy {
        SearchFilterAdapter(this)
    }
    /**
     * Null until onCreateOptionsMenu runs, so updateChips skips it before then;
     * onCreateOptionsMenu then sets its visibility from the picker's current selection.
     */
    private var resetMenuItem: MenuItem? = null

    override fun getScreen() : Screen = Screen.SEARCH_RESULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SearchFilterActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setHomeUpEnabled(true)
        title = getString(R.string.search_filter_activity_title)

        binding.rvSelected.layoutManager = FlexboxLayoutManager(this)
        binding.rvSelected.addItemDecoration(FlexDividerDecoration(this, R.dimen.chips_default_spacing))
        // A chip click deselects the value in the picker, and the chip row's visibility is
        // recomputed from the picker rather than from the chips list.
        chipsAdapter.onItemClickListener = {
            filterAdapter.deselectValue(it)
            binding.rvSelected.visibility = if (filterAdapter.getSelectedValuesByFilter().isEmpty()) View.GONE else View.VISIBLE
        }
        binding.rvSelected.adapter = chipsAdapter

        binding.rvFilters.layoutManager = LinearLayoutManager(this)
        // Picker selection changes redraw the chips. In the header handler, take a scroll view 800
        // px tall scrolled to 200, whose visible bottom is 1000. A header ending at 1100 scrolls
        // the view to 300, so the header's bottom lines up with the visible bottom.
        filterAdapter.onSelectionChangedListener = ::updateChips
        // Scrolls down so that the clicked header is fully visible
        filterAdapter.onHeaderClickListener = {
            val listHeight = binding.scrollView.height
            val scrollBottom = binding.scrollView.scrollY + listHeight
            val clickedHeaderBottom = it.y + it.height
            if (clickedHeaderBottom > scrollBottom)
                binding.scrollView.smoothScrollTo(0, clickedHeaderBottom.toInt() - listHeight)
        }
        binding.rvFilters.adapter = filterAdapter

        // The selection passed in the intent is matched against the freshly loaded filters.
        // Sections are expanded only when the device is connected.
        viewModel.loadSearchFilters(
            forceRefresh = false,
            onLoadingStateChange = LoadingObserver,
            onSuccess = { filters ->
                updateFilters(filters, intent.readSelection(BUNDLE_EXTRA_FILTERS, filters))
                if (ConnectivityUtils.isConnected(applicationContext)) filterAdapter.expandAll()
            },
            onFailure = FilterLoadErrorHandler
        )

        binding.btnSubmit.setOnClickListener {
            // Uses the same key prefix that createIntent and readSelection use, so the caller can
            // decode the result with readSelection.
            setResult(RESULT_OK, Intent().putSelection(BUNDLE_EXTRA_FILTERS, filterAdapter.getSelectedValuesByFilter()))
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        resetMenuItem = menu?.findItem(R.id.menuFilterReset)
        resetMenuItem?.isVisible = filterAdapter.getSelectedValuesByFilter().isNotEmpty()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Passing an empty map leaves only the chip header, hides the chip row and hides the reset
        // item.
        return if (item.itemId == R.id.menuFilterReset) {
            filterAdapter.clearSelections()
            updateChips(mapOf())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loads the filters again. On success, the items are replaced with the selection saved in
     * onSaveInstanceState. Saved expanded positions index into the filter list, so they assume the
     * list has the same order as when it was saved.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        viewModel.loadSearchFilters(
            forceRefresh = false,
            onLoadingStateChange = RestoreLoadingObserver,
            onSuccess = { filters ->
                updateFilters(filters, savedInstanceState.restoreSelection(STATE_SELECTION, filters))

                val expandedPositions = savedInstanceState.getIntArray(STATE_EXPANDED)
                if (expandedPositions != null) {
                    expandedPositions.forEach {
                        filterAdapter.expandItem(it)
                    }
                }
            },
            onFailure = FilterRestoreErrorHandler
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved in the same per-filter string-array format as the intent extras, so
        // restoreSelection can read it back.
        outState.saveSelection(STATE_SELECTION, filterAdapter.getSelectedValuesByFilter())
        outState.putIntArray(STATE_EXPANDED, filterAdapter.getExpandedPositions().toIntArray())
    }

    /**
     * Each filter is wrapped with the ids of its selected values, or a new empty mutable list when
     * the selection has no entry for it.
     */
    private fun updateFilters(filters: List<SearchRecipeFilterEntity>, selection: Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>) {
        filterAdapter.setItems(
            filters.map {
                SearchFilterPickerAdapter.SearchFilterPickerWrapper(
                    it,
                    selection[it]?.map { filterValue -> filterValue.id }?.toMutableList() ?: mutableListOf(),
                    false
                )
            }
        )
        updateChips(selection)
    }

    private fun updateChips(selection: Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>) {
        binding.rvSelected.visibility = if (selection.isEmpty()) View.GONE else View.VISIBLE
        resetMenuItem?.isVisible = selection.isNotEmpty()

        // The list always starts with a header item, even for an empty selection. Each
        // filter/value pair then becomes one ValueItem, so {A:[x,y], B:[z]} yields header, (A,x),
        // (A,y), (B,z).
        chipsAdapter.setItems(
            listOf<SearchFilterAdapter.ListItem>(SearchFilterAdapter.ListItem.HeaderItem(getString(R.string.search_filter_chip_header))) +
                    selection.map { entry -> entry.value.map { SearchFilterAdapter.ListItem.ValueItem(entry.key to it) } }.flatten()
        )
    }

    /**
     * Load failures are only logged; the picker keeps whatever items it already had.
     */
    private object FilterLoadErrorHandler : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            Log.e("Fail to retrieve filters", it)
        }
    }

    private object FilterRestoreErrorHandler : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            Log.e("Fail to retrieve filters", it)
        }
    }

    /**
     * Loading-state changes are ignored, both here and in RestoreLoadingObserver.
     */
    private object LoadingObserver : (Boolean) -> Unit {
        override fun invoke(it: Boolean) {}
    }

    private object RestoreLoadingObserver : (Boolean) -> Unit {
        override fun invoke(it: Boolean) {}
    }

    private object FilterViewModelFactory : () -> RecipeSearchViewModel {
        override fun invoke(): RecipeSearchViewModel {
            return PresenterLocator.instance.searchPresenter
        }
    }

    companion object {
        private const val BUNDLE_EXTRA_FILTERS = "SearchFilterActivity.EXTRA_FILTERS"
        private const val STATE_EXPANDED = "SearchFilterActivity.STATE_EXPANDED"
        private const val STATE_SELECTION = "SearchFilterActivity.STATE_SELECTION"

        /**
         * An intent with no extras yields an empty selection.
         */
        fun Intent.readSelection(keyPrefix: String, values: List<SearchRecipeFilterEntity>): Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>> =
            extras?.restoreSelection(keyPrefix, values) ?: mapOf()

        /**
         * With prefix "P", filter "f" holding values a, b, c and key "Pf" storing [a, c], the
         * result maps f to [a, c]. Filters whose array is missing or empty are dropped. Stored ids
         * that match no value are ignored, and values keep the filter's own order.
         */
        fun Bundle.restoreSelection(keyPrefix: String, values: List<SearchRecipeFilterEntity>): Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>> =
            values
                .filter { !getStringArray(keyPrefix + it.id).isNullOrEmpty() }
                .map { filter ->
                    filter to filter.values.filter { filterValue ->
                        getStringArray(keyPrefix + filter.id)?.contains(filterValue.id) == true
                    }
                }
                .toMap()

        fun createIntent(context: Context, filters: Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>): Intent =
            Intent(context, SearchFilterActivity::class.java)
                .putSelection(BUNDLE_EXTRA_FILTERS, filters)

        /**
         * Mutates and returns the receiver. An empty value list is stored as an empty array, which
         * restoreSelection later drops.
         */
        fun Bundle.saveSelection(keyPrefix: String, filters: Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>): Bundle =
            apply {
                filters.forEach { entry ->
                    putStringArray(keyPrefix + entry.key.id, entry.value.map { it.id }.toTypedArray())
                }
            }

        /**
         * Keys already in the intent for filters missing from this map are not removed.
         */
        fun Intent.putSelection(keyPrefix: String, filters: Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>): Intent =
            apply {
                // getExtras() returns a copy, so the selection is always merged in through putExtras
                putExtras(Bundle().saveSelection(keyPrefix, filters))
            }
    }
}
