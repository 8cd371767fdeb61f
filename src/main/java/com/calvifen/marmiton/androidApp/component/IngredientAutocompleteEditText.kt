/*
 * Wraps an ingredient text field with a clear button and runs a debounced ingredient search as the
 * user types. Results are reported through the onLoading, onSuccess and onError callbacks. Each
 * text change cancels the pending search. Text longer than three characters starts a new search
 * after 300 ms on the IO dispatcher through the presenter, while shorter text reports an empty
 * list. Each result is paired with the query that produced it, and cancelSearch stops both the
 * pending job and the presenter's scope.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import app.core.PresenterLocator
import app.binding.IngredientAutocompleteBinding
import app.ui.ingredient.IngredientSearchViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.KeyboardHelper
import kotlinx.coroutines.Dispatchers

class IngredientAutocompleteEditText(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val binding = IngredientAutocompleteBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Fetched from PresenterLocator on first use rather than when the view is constructed.
     */
    private val ingredientPresenter: IngredientSearchViewModel by lazy { PresenterLocator.getIngredientPresenter() }

    var text = binding.ingredientEditText.text
    var onLoading: ((Boolean) -> Unit)? = null
    var onSuccess: ((List<SearchResultWrapper>) -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null

    /**
     * Holds the latest search so the next keystroke can cancel it. For example, typing "tomat"
     * then "tomate" within 300 ms cancels the first search before it queries anything.
     */
    private var searchJob: Job? = null

    init {
        binding.ingredientEditText.addTextChangedListener(SearchTextWatcher())

        // Clearing the text also triggers afterTextChanged, which cancels any pending search and
        // sends an empty result list.
        binding.clearIcon.setOnClickListener {
            binding.ingredientEditText.text?.clear()
            KeyboardHelper.hideKeyboard(binding.ingredientEditText)
        }
        binding.clearIcon.isVisible = !binding.ingredientEditText.text.isNullOrEmpty()
    }

    fun cancelSearch() {
        ingredientPresenter.cancelScope()
        searchJob?.cancel()
    }

    private inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            binding.clearIcon.isVisible = !binding.ingredientEditText.text.isNullOrEmpty()
            val search = s?.toString()
            // More than three characters are required: "lait" starts a search, while "riz" clears
            // the results instead.
            if (search != null && search.length > 3) {
                searchJob?.cancel()
                // A new scope is created for each search and only its job is kept; that job is
                // what cancelSearch and the next keystroke cancel.
                searchJob = CoroutineScope(Dispatchers.IO).launch {
                    // Debounce typing before querying ingredients
                    delay(300)
                    ingredientPresenter.runInScope(this) {
                        ingredientPresenter.searchIngredients(search,
                            { isLoading ->
                                onLoading?.invoke(isLoading)
                            }, { data ->
                                onSuccess?.invoke(data.map { ingredient ->
                                    SearchResultWrapper(search, ingredient)
                                })
                            }, { error ->
                                onError?.invoke(error)
                            })
                    }
                }
            } else {
                searchJob?.cancel()
                onSuccess?.invoke(emptyList())
            }
        }
    }

    /**
     * Carries the query alongside each result, so receivers can tell which search a result came
     * from.
     */
    data class SearchResultWrapper(val search: String, val result: IngredientLiteEntity)
}
