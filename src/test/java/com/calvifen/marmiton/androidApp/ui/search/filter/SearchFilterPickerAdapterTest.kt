package com.calvifen.marmiton.androidApp.ui.search.filter

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.PresenterLocator
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.search.filter.SearchFilterPickerAdapter.SearchFilterPickerWrapper
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity
import com.calvifen.marmiton.shared.presentation.PaginatedResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.TestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchFilterPickerAdapterTest {
    @Test
    fun pickingAFilterValueNarrowsTheSearchAndClearingRestoresIt() {
        TestServer.start()
        val search = PresenterLocator.getSearchPresenter()
        fun count(filters: Map<SearchRecipeFilterEntity, List<FilterValueEntity>>) =
            TestServer.awaitResult<PaginatedResult<List<RecipeSummaryEntity>>> { ok, ko ->
                search.searchRecipes("", null, 1, 50, filters, {}, { list, _, _ -> ok(list) }, ko)
            }.getOrThrow().totalItems
        val filters = TestServer.awaitResult<List<SearchRecipeFilterEntity>> { ok, ko ->
            search.loadSearchFilters(true, {}, ok, ko)
        }.getOrThrow()

        // The filters screen's picker: one expandable row per filter, its values as cards.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }
        val adapter = SearchFilterPickerAdapter(activity)
        adapter.setItems(filters.map { SearchFilterPickerWrapper(it, mutableListOf(), false) })
        adapter.expandAll()
        var reported: Map<SearchRecipeFilterEntity, List<FilterValueEntity>>? = null
        adapter.onSelectionChangedListener = { reported = it }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)

        // Tap the first value of the first filter.
        val values = list.getChildAt(0).findViewById<RecyclerView>(R.id.rvValues)
        values.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        values.layout(0, 0, 1080, 2000)
        values.getChildAt(0).findViewById<View>(R.id.cvCard).performClick()

        val first = filters.first()
        assertEquals(mapOf(first to listOf(first.values.first())), reported)
        assertEquals(reported, adapter.getSelectedValuesByFilter())
        val all = count(emptyMap())
        val narrowed = count(adapter.getSelectedValuesByFilter())
        assertTrue("$narrowed of $all", narrowed in 1 until all)

        adapter.clearSelections()
        assertEquals(all, count(adapter.getSelectedValuesByFilter()))
    }
}
