/*
 * Lets the user search for ingredients and collect picked ones as removable chips, then passes the
 * chip list to the hosting CompleteProfileActivity and advances. The search input reports back
 * through its onLoading, onSuccess and onError callbacks. These toggle a progress bar, fill the
 * suggestion list or log the failure. The suggestion adapter calls back into addIngredient, which
 * clears the search and adds a chip. Chips are written to the saved-state bundle and read back in
 * onViewCreated.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import app.adapter.IngredientAutocompleteAdapter
import app.adapter.IngredientChipFilterAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import v.ResultFragment
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import com.google.android.flexbox.FlexboxLayoutManager
import app.binding.CompleteProfileFilterIngredientsBinding
import io.didomi.sdk.Log
import app.list.FlexDividerDecoration
import app.list.InsetDividerDecoration
import app.ui.FragmentBuilder
import app.ui.KeyboardHelper

class IngredientStepFragment : ResultFragment() {

    companion object {
        fun newInstance(): IngredientStepFragment {
            return FragmentBuilder.of(IngredientStepFragment())
                .build()
        }
    }

    /**
     * The adapter is given addIngredient as its callback, which ties suggestions to the chip list.
     * It is lazy because requireContext() needs an attached fragment.
     */
    private val suggestAdapter: IngredientAutocompleteAdapter by lazy {
        IngredientAutocompleteAdapter(requireContext(), ::addIngredient)
    }

    private val chipsAdapter by lazy { IngredientChipFilterAdapter(requireContext()) }

    private lateinit var binding: CompleteProfileFilterIngredientsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CompleteProfileFilterIngredientsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroy() {
        binding.ingredientSearchInput.cancelSearch()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This pairs with restoreIngredients in onViewCreated, which reads the chips back from the
        // same bundle after recreation.
        chipsAdapter.saveIngredients(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no context, neither list nor any search callback is set up, and only the
        // next-button listener below is attached.
        context?.let { context ->

            binding.autocompleteList.apply {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(InsetDividerDecoration(context, R.dimen.search_autocomplete_paddingX))
                adapter = suggestAdapter
            }

            binding.ingredientSearchInput.onLoading = { isLoading ->
                binding.autocompleteProgressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            }

            // Results go straight to setItems on the suggestion adapter, with no filtering in this
            // fragment.
            binding.ingredientSearchInput.onSuccess = suggestAdapter::setItems
            binding.ingredientSearchInput.onError = { Log.e("Fail to get search autocomplete", it) }

            binding.filterIngredientList.apply {
                layoutManager = FlexboxLayoutManager(context)
                addItemDecoration(FlexDividerDecoration(context, R.dimen.chips_default_spacing))

                // When restoreIngredients returns null the safe call skips restoring. Otherwise
                // each returned ingredient goes through addIngredient, just like a picked one.
                chipsAdapter.restoreIngredients(savedInstanceState)?.forEach(chipsAdapter::addIngredient)
                // Chip clicks and the clear action both route back into the same adapter, so the
                // chip list is its only state.
                chipsAdapter.onIngredientClickListener = chipsAdapter::removeIngredient
                chipsAdapter.onClearListener = chipsAdapter::clear

                adapter = chipsAdapter
            }
        }

        binding.nextButton.setOnClickListener { onContinueClick(it) }
    }

    /**
     * The keyboard is hidden, then the suggestions and typed text are cleared, then the chip is
     * added, leaving the search empty for the next query.
     */
    private fun addIngredient(entity: IngredientLiteEntity) {
        KeyboardHelper.hideKeyboard(binding.ingredientSearchInput)

        suggestAdapter.clear()
        binding.ingredientSearchInput.text?.clear()

        chipsAdapter.addIngredient(entity)
    }

    private fun onContinueClick(view: View) {
        (activity as? CompleteProfileActivity)?.apply {
            // The current chips are handed to the host before advancing, and the tap is ignored if
            // the host is not a CompleteProfileActivity.
            filteredIngredients = chipsAdapter.getIngredients()
            goToNextStep()
        }
    }
}
