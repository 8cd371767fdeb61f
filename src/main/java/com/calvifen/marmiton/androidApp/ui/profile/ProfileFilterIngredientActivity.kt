/*
 * Lets the user search ingredients and pick one, returning it to the caller as the activity
 * result. The search field reports loading, results and errors through callbacks: loading toggles
 * the progress bar, results replace the list's items, and errors are only logged. Tapping a row in
 * the list passes the ingredient to finishWithIngredient, which hides the keyboard, puts the
 * ingredient in the result and closes the screen.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.IngredientAutocompleteAdapter
import v.ToolbarActivity
import app.binding.ProfileFilterIngredientActivityBinding
import app.list.InsetDividerDecoration
import app.ui.KeyboardHelper
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity
import io.didomi.sdk.Log
import tracking.Screen

class ProfileFilterIngredientActivity : ToolbarActivity() {

    companion object ClassCompanion {
        private const val EXTRA_FILTER = "ProfileFilterIngredientActivity.EXTRA_FILTER"

        fun createIntent(context: Context) =
            Intent(context, ProfileFilterIngredientActivity::class.java)

        /**
         * Callers must pass a result intent carrying the extra, because the non-nullable cast
         * throws when the intent, extras or entry is absent.
         */
        fun readIngredient(intent: Intent?) =
            intent?.extras?.get(EXTRA_FILTER) as IngredientLiteEntity
    }

    private lateinit var binding: ProfileFilterIngredientActivityBinding

    override fun getScreen() = Screen.PROFILE_DIET_PREFS

    private val ingredientAdapter: IngredientAutocompleteAdapter by lazy {
        // The lambda runs on a row tap and ends the activity with that ingredient.
        IngredientAutocompleteAdapter(this) { ingredient ->
            finishWithIngredient(ingredient)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileFilterIngredientActivityBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        setHomeUpEnabled(true)
        // The empty title leaves the toolbar blank, with the focused search field taking the
        // user's input.
        title = ""
        binding.iaetSearch.requestFocus()

        // initialize lists
        binding.rvAutocomplete.apply {
            layoutManager = LinearLayoutManager(this@ProfileFilterIngredientActivity)
            addItemDecoration(InsetDividerDecoration(this@ProfileFilterIngredientActivity, R.dimen.search_autocomplete_paddingX))
            adapter = ingredientAdapter
        }

        // show progress when loading
        binding.iaetSearch.onLoading = { isLoading ->
            binding.pbAutocomplete.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // update ingredients list on success
        binding.iaetSearch.onSuccess = { businessIngs ->
            ingredientAdapter.setItems(businessIngs)
        }

        // A failed search only writes to the log, so the list keeps whatever items it last showed.
        binding.iaetSearch.onError = { exception ->
            Log.e("Fail to get search autocomplete", exception)
        }
    }

    override fun onDestroy() {
        // Cancels any search still pending before the views go away.
        binding.iaetSearch.cancelSearch()
        super.onDestroy()
    }

    private fun finishWithIngredient(ingredient: IngredientLiteEntity) {
        KeyboardHelper.hideKeyboard(binding.iaetSearch)
        // The ingredient is added to the activity's own launch intent, which is returned as the
        // result under EXTRA_FILTER for readIngredient.
        setResult(Activity.RESULT_OK, intent.putExtra(EXTRA_FILTER, ingredient))
        finish()
    }
}
