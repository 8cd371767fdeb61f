/*
 * Search field with a clear button that turns typing into debounced autocomplete requests. After
 * each edit the watcher toggles the clear icon. If the text has more than three characters, it
 * cancels any pending job and starts a new one that waits 300 ms before asking the search
 * presenter. Each suggestion is paired with the query that produced it and sent to onSuccess.
 * Shorter text cancels the pending job and sends an empty list. The host sets the three callbacks
 * and can call clearSearch to cancel in-flight work.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.SearchAutocompleteBinding
import app.core.PresenterLocator
import app.recipes.search.RecipeSearchViewModel
import app.ui.KeyboardHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchAutocompleteEditText(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * These are optional hooks for the host; a request whose callback is still null is silently
     * dropped.
     */
    var onLoading: ((Boolean) -> Unit)? = null
    var onSuccess: ((List<SearchResultWrapper>) -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null

    private val binding = SearchAutocompleteBinding.inflate(LayoutInflater.from(context), this)
    /**
     * The presenter is only looked up the first time a search runs or clearSearch is called.
     */
    private val searchPresenter: RecipeSearchViewModel by lazy {
        PresenterLocator.getSearchPresenter()
    }

    /**
     * This holds at most one pending request; each new edit cancels the previous one, so only the
     * last pause in typing reaches the presenter.
     */
    private var searchJob: Job? = null

    init {
        binding.etSearch.addTextChangedListener(SearchTextWatcher())
        binding.ivClear.setOnClickListener {
            // Clearing the text runs the watcher with empty text, which cancels any pending search
            // and sends an empty result list.
            binding.etSearch.text?.clear()
            KeyboardHelper.hideKeyboard(binding.etSearch)
        }
        // This sets the initial icon state; after this, only the watcher updates it.
        binding.ivClear.visibility = if (binding.etSearch.text.isNullOrEmpty()) GONE else View.VISIBLE
    }

    /**
     * This cancels work but leaves the typed text in place.
     */
    fun clearSearch() {
        searchPresenter.cancelScope()
        searchJob?.cancel()
    }

    fun getText(): String {
        return binding.etSearch.text.toString()
    }

    /**
     * Setting text here also runs the watcher, so text longer than three characters starts a
     * search.
     */
    fun setText(text: String?) {
        binding.etSearch.setText(text)
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        binding.etSearch.setOnEditorActionListener(listener)
    }

    private inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            binding.ivClear.visibility = if (binding.etSearch.text.isNullOrEmpty()) GONE else View.VISIBLE
            val search = editable?.toString()
            // More than three characters are needed, e.g. "pain" (4) searches while "pai" (3) does
            // not.
            if (search != null && search.length > 3) {
                searchJob?.cancel()
                searchJob = CoroutineScope(Dispatchers.IO).launch {
                    // Debounce typing before requesting suggestions
                    delay(300)
                    // This passes the launched coroutine's scope to the presenter so the request
                    // runs under the job that the next edit cancels.
                    searchPresenter.runInScope(this) {
                        searchPresenter.searchByText(
                            search = search,
                            onLoading = { onLoading?.invoke(it) },
                            onSuccess = { result -> onSuccess?.invoke(result.map { SearchResultWrapper(search, it) }) },
                            onError = { onError?.invoke(it) }
                        )
                    }
                }
            } else {
                searchJob?.cancel()
                onSuccess?.invoke(listOf())
            }
        }
    }

    /**
     * This keeps the query text next to each suggestion it produced.
     */
    data class SearchResultWrapper(val search: String, val result: String)
}
