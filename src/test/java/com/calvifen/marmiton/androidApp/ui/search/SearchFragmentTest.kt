package com.calvifen.marmiton.androidApp.ui.search

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.AppRunner
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @Test
    fun searchTabShowsSelectionsAndSuggestionsWhileTypingAndASuggestionOpensItsResults() {
        AppRunner.startServer()
        val run = AppRunner.start(NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.Page.SEARCH))
        val tab = run.front()
        // The selections of the data set, and the suggestions of what is typed.
        assertTrue(AppRunner.texts(tab).containsAll(listOf("Cuisine végétarienne", "Recettes d'été")))

        tab.findViewById<EditText>(R.id.etSearch).setText("choco")
        run.settle()
        val suggestions = tab.findViewById<RecyclerView>(R.id.rvAutocomplete)
        val first = suggestions.getChildAt(0) as TextView
        assertEquals("Mousse au chocolat", first.text.toString())

        first.performClick()
        val results = run.settle()
        assertTrue(results is SearchResultActivity)
        TestServer.awaitMain { AppRunner.texts(results).contains("Mousse au chocolat") }
    }
}
