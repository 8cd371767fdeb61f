package com.calvifen.marmiton.androidApp.ui.search

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.search.filter.SearchFilterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRunner

@RunWith(RobolectricTestRunner::class)
class SearchResultActivityTest {
    /** The recipe titles of the results, scrolling down to each row as the later pages load. */
    private fun AppRunner.Run.titles(list: RecyclerView) = generateSequence(0) { it + 1 }.takeWhile { it < list.adapter!!.itemCount }.mapNotNull { i ->
        list.scrollToPosition(i)
        settle()
        list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.tvTitle)?.text?.toString()
    }.toList()

    private fun Activity.count() = findViewById<TextView>(R.id.tvResultsCount).text.toString()

    @Test
    fun resultsComePageByPageAndFiltersNarrowThemUntilCleared() {
        AppRunner.startServer()
        System.setProperty("stubserver.maxPerPage", "3") // pages of 3 results
        try {
            val run = AppRunner.start(SearchResultActivity.createIntent(RuntimeEnvironment.getApplication(), "sel"))
            val results = run.front()
            val list = results.findViewById<RecyclerView>(R.id.rvRecipes)
            assertEquals("7 recipes", results.count())

            // The filters screen: pick a value, apply, and the host hands the result back.
            fun filter(pick: (Activity) -> Unit) {
                list.scrollToPosition(0)
                run.settle()
                results.findViewById<View>(R.id.clFilterBtn).performClick()
                val filters = run.settle()
                assertTrue(filters is SearchFilterActivity)
                pick(filters)
                filters.findViewById<View>(R.id.btnSubmit).performClick()
                run.settle()
            }
            filter {
                (AppRunner.find(it.window.decorView, "Difficulté")!!.parent as View).findViewById<View>(R.id.clTitle).performClick()
                run.settle()
                generateSequence<View>(AppRunner.find(it.window.decorView, "Très facile")) { v -> v.parent as? View }.first { v -> v.id == R.id.cvCard }.performClick()
                run.settle()
            }
            assertEquals("3 recipes", results.count())
            assertEquals(3, run.titles(list).size)
            // Clearing the filters brings all results back, the later pages loading as the list ends.
            filter { shadowOf(it).clickMenuItem(R.id.menuFilterReset) }
            assertEquals("7 recipes", results.count())
            assertEquals(7, run.titles(list).size)
        } finally {
            System.clearProperty("stubserver.maxPerPage")
        }
    }
}
