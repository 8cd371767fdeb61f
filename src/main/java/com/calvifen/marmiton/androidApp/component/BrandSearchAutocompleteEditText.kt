/*
 * Turns typed text into Places autocomplete predictions for a search field and passes them to the
 * caller through callbacks. Each text change updates the clear button. A query longer than three
 * characters then waits 500 ms and sends a prediction request biased to a fixed rectangle. Shorter
 * or absent text yields an empty list instead. A generation counter, shared by the watcher and the
 * request listeners, lets only the latest text change's response reach onSuccess or onError.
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
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import app.binding.BrandSearchAutocompleteBinding
import app.core.PresenterLocator as IoC
import app.logging2.logD
import model.SearchSuggestion.Place.PlacePrediction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.KeyboardHelper.hideKeyboard
import java.util.Locale

class BrandSearchAutocompleteEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val binding: BrandSearchAutocompleteBinding = BrandSearchAutocompleteBinding.inflate(LayoutInflater.from(context), this)
    private val apiKey = "YOUR_PLACES_API_KEY"
    private val searchPresenter by lazy { IoC.searchPresenter }

    private var searchJob: Job? = null
    /**
     * Incremented on every refreshed text change, short ones included, and each request only
     * reports if its captured value still matches: typing "pari" then "paris" gives generations 1
     * and 2, so a late response for 1 is dropped.
     */
    private var searchGeneration = 0

    var onLoading: ((Boolean) -> Unit)? = null
    /**
     * Receives predictions from a matching response, or an empty list when the query has three
     * characters or fewer.
     */
    var onSuccess: ((List<PlacePrediction>) -> Unit)? = null
    /**
     * Receives the failure of the latest text change's request only.
     */
    var onError: ((Throwable) -> Unit)? = null
    /**
     * When false, the next text change neither searches nor bumps the generation, so a pending
     * request can still report; the flag then resets to true, suppressing exactly one change.
     */
    var needToBeRefresh = true
    /**
     * Created once per view and reused by every request this view sends.
     */
    private val sessionToken = AutocompleteSessionToken.newInstance()

    private val locationBounds = RectangularBounds.newInstance(
        LatLng(
            30.000000,
            -10.000000,
        ),
        LatLng(
            70.000000,
            40.000000,
        )
    )

    private inner class AutocompleteTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Pas d'action avant changement de texte
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Pas d'action pendant changement de texte
        }

        override fun afterTextChanged(s: Editable?) {
            with(binding){
                // Follows the field's current content on every change, whether or not a search
                // runs.
                clearButton.visibility = if (editText.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
            }

            if (needToBeRefresh){
                val query = s?.toString()
                val generation = ++searchGeneration
                // Needs at least four characters: "abc" goes to the else branch and "abcd" starts
                // a search.
                if (query != null && query.length > 3) {
                    // Annuler la requête précédente si une nouvelle arrive en moins de 500 ms
                    searchJob?.cancel()
                    // Cancelling only stops a job still waiting in its delay. Once the request has
                    // been sent, its listeners still fire, so responses from an earlier text change
                    // are ignored.
                    searchJob = CoroutineScope(Dispatchers.IO).launch {
                        delay(500) // Temps d'attente de 500 ms
                        "Le texte vient de changer".logD()
                        val autocompleteTextWatcherRequest = FindAutocompletePredictionsRequest.builder()
                            .setLocationBias(locationBounds)
                            .setOrigin(LatLng(46.9063839, 0.6519309))
                            .setSessionToken(sessionToken)
                            .setQuery(query)
                            .build()

                        placesClient.findAutocompletePredictions(autocompleteTextWatcherRequest)
                            .addOnSuccessListener { response ->
                                if (generation == searchGeneration) handleResponse(response, query)
                            }
                            .addOnFailureListener { exception: Exception ->
                                if (generation == searchGeneration) onPlacesError(exception)
                            }
                    }
                } else {
                    // Annuler si la requête est absente ou trop courte
                    searchJob?.cancel()
                    onSuccess?.invoke(emptyList())
                }
            }
            // Restores the default after each change so that a false value affects only that one
            // change.
            needToBeRefresh = true

        }
    }
    /**
     * Assigning this goes through the text watcher and starts a search unless needToBeRefresh was
     * set to false first.
     */
    var text: String?
        get() = binding.editText.text.toString()
        set(value) {
            binding.editText.setText(value)
        }
    /**
     * Clearing fires the watcher with an empty query, which hides the clear button and emits an
     * empty list.
     */
    private fun clearSearchText(v: View){
        binding.editText.text?.clear()
        hideKeyboard(binding.editText)
    }

    private fun handleResponse(response: FindAutocompletePredictionsResponse, query: String) {
        // Keyed by place id, so duplicate ids collapse into one entry that keeps the first
        // occurrence's position and the last label.
        val uniquePredictions =
            response.autocompletePredictions.associateBy({ it.placeId }, { it.getFullText(null).toString() })

        // Each prediction carries the query that produced it.
        onSuccess?.invoke(uniquePredictions.map { (placeId, label) -> PlacePrediction(query, placeId, label) })
    }

    private fun onPlacesError(exception: Exception) {
        // Only an ApiException has a status code to log; every failure still reaches onError.
        if (exception is ApiException) {
            val apiException = exception as ApiException
            ("Place not found: " + apiException.statusCode).logD()
        }
        onError?.invoke(exception)
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        binding.editText.setOnEditorActionListener(listener)
    }

    private val placesClient: PlacesClient

    init {
        // Initialization happens once per process, so later instances keep the first key and
        // locale.
        if (!Places.isInitialized()) {
            Places.initialize(context, apiKey, Locale.FRANCE)
        }
        placesClient = Places.createClient(context)
        binding.editText.addTextChangedListener(AutocompleteTextWatcher())
        binding.clearButton.setOnClickListener(this::clearSearchText)
        // Set here because the watcher only reacts to later changes.
        binding.clearButton.visibility = if (binding.editText.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
    }
}
