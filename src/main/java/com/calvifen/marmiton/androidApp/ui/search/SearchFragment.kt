/*
 * Shows a search screen with two lists: autocomplete suggestions fed by the searchInput view's
 * callbacks, and a grid of recipe selections loaded through the RecipeSearchViewModel that
 * onAttach takes from PresenterLocator. onViewCreated wires both RecyclerViews, asks the view
 * model for selections, and restores any saved query text. Picking a suggestion and pressing the
 * keyboard's done action both go through submitSearch, which records the query and opens
 * SearchResultActivity. Tapping a selection opens RecipesListActivity. The grid's column count
 * depends on connectivity and device type, and it is recomputed on configuration changes.
 */
package com.calvifen.marmiton.androidApp.ui.search

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationPageFragment
import com.calvifen.marmiton.androidApp.ui.recipe.RecipesListActivity

import app.binding.SearchFragmentBinding
import app.recipes.search.RecipeSearchViewModel
import app.core.PresenterLocator
import app.ui.ErrorDialogs
import app.ui.FragmentBuilder
import app.ui.KeyboardHelper
import app.ui.ConnectivityUtils
import app.ui.OrientationUtils
import app.list.GridSpacingDecoration
import app.list.InsetDividerDecoration

import g0.SuggestionAdapter

import io.didomi.sdk.Log

import tracking.AnalyticsDispatcher
import tracking.Screen

class SearchFragment : NavigationPageFragment() {

    companion object {

        fun build(): SearchFragment =
            FragmentBuilder.of(SearchFragment()).build()
    }

    /**
     * Built lazily because requireContext throws before the fragment is attached; it is first
     * touched in onViewCreated. Tapping a suggestion submits it as the query.
     */
    private val autocompleteAdapter: SuggestionAdapter by lazy {
        SuggestionAdapter(requireContext()) { submitSearch(it) }
    }

    private val selectionAdapter: SelectionAdapter by lazy {
        SelectionAdapter(requireContext())
    }

    /**
     * Obtained in onAttach and cleared in onDetach; every use goes through ?., so calls outside
     * that window do nothing.
     */
    private var tracker: RecipeSearchViewModel? = null
    private lateinit var binding: SearchFragmentBinding
    /**
     * Assigned in onViewCreated; onConfigurationChanged relies on it being set by then.
     */
    private lateinit var gridLayoutManager: GridLayoutManager

    override val pageType: Screen get() = Screen.SEARCH

    override fun onAttach(context: Context) {
        super.onAttach(context)
        tracker = PresenterLocator.getSearchPresenter()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        gridLayoutManager.spanCount = getSpanCount()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = SearchFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Cancels the view model's scope when the fragment is destroyed; onDetach cancels again
        // and then drops the reference.
        tracker?.cancelScope()
        binding.searchInput.clearSearch()
        super.onDestroy()
    }

    override fun onDetach() {
        tracker?.cancelScope()
        tracker = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same key is read back at the end of onViewCreated.
        outState.putString("SearchFragment.STATE_SEARCH_FIELD", binding.searchInput.getText())
    }

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.autocompleteList.layoutManager = LinearLayoutManager(context)
        binding.autocompleteList.addItemDecoration(
            InsetDividerDecoration(
                requireContext(),
                R.dimen.search_autocomplete_paddingX
            )
        )
        binding.autocompleteList.adapter = autocompleteAdapter
        binding.searchInput.onLoading = { isLoading ->
            binding.autocompleteProgressBar.isVisible = isLoading
        }
        binding.searchInput.onSuccess = {
            autocompleteAdapter.setItems(it)
        }
        binding.searchInput.onError = { error ->
            Log.e("Fail to get search autocomplete", error)
        }
        binding.searchInput.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }

        // A header takes the whole row (spanCount spans) and each Selection takes one span. For
        // example, with 4 spans the header fills the first row and selections follow four per row.
        gridLayoutManager = GridLayoutManager(context, getSpanCount(), GridLayoutManager.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (selectionAdapter.getItem(position) is SelectionAdapter.ListItem.Selection) 1 else spanCount
                }
            }
        }
        binding.selectionsList.layoutManager = gridLayoutManager
        binding.selectionsList.addItemDecoration(
            GridSpacingDecoration(
                gridLayoutManager,
                resources.getDimensionPixelSize(R.dimen.grid_default_spacing)
            )
        )
        selectionAdapter.onSelectionClick = {
            startActivity(RecipesListActivity.fromSelection(requireContext(), it))
        }
        binding.selectionsList.adapter = selectionAdapter

        // The loading state drives the selections progress bar, and results go to the adapter,
        // which adds the header. Failures are logged and shown as a toast with a default message.
        tracker?.loadSelections(
            false,
            { isLoading -> binding.selectionsProgressBar.isVisible = isLoading },
            { selectionAdapter.submitSelections(it) },
            { error ->
                Log.e("Fail to retrieve selections", error)
                ErrorDialogs.showErrorToast(
                    requireContext(),
                    error,
                    getString(R.string.error_search_selections_default)
                )
            }
        )

        // Runs after the input's callbacks are set. On first creation savedInstanceState is null,
        // so null is passed.
        binding.searchInput.setText(savedInstanceState?.getString("SearchFragment.STATE_SEARCH_FIELD"))
    }

    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Any done action is consumed (true), even when the text is blank or null, in which case
        // nothing is submitted. Other actions return false so default handling applies.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            val text = binding.searchInput.getText()
            if (!text.isNullOrBlank()) {
                submitSearch(text)
            }
            true
        } else false
    }

    /**
     * Shared by suggestion taps and the done action: it records the query for analytics, hides the
     * keyboard, then opens the result screen.
     */
    private fun submitSearch(query: String) {
        AnalyticsDispatcher.trackSearchResultScreen(query, Screen.SEARCH)
        KeyboardHelper.hideKeyboard(binding.searchInput)
        startActivity(SearchResultActivity.createIntent(requireContext(), query))
    }

    private fun getSpanCount(): Int {
        // Order matters: with no connection the grid uses 2 columns even on a tablet; otherwise
        // tablets get 3 and other devices 4.
        return when {
            !ConnectivityUtils.isConnected(requireContext()) -> 2
            OrientationUtils.isTablet(requireContext()) -> 3
            else -> 4
        }
    }
}
