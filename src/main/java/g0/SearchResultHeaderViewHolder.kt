package g0

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.shared.logic.recipe.RecipeRepository.RecipeSortOrder
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity
import app.binding.DefaultChipItemBinding
import app.binding.SearchResultHeaderBinding

/**
 * Shared header of the search results: result count, filter button with the number of selected
 * values, the sort dropdown and one removable chip per selected filter value.
 */
class SearchResultHeaderViewHolder(
    private val context: Context,
    private val binding: SearchResultHeaderBinding
) : RecipeAdapter.BaseViewHolder(binding.root) {

    private val sortOrders = listOf(RecipeSortOrder.PERTINENCE, RecipeSortOrder.RATING, RecipeSortOrder.REVIEWS_COUNT)
    private var onSortChanged: ((RecipeSortOrder) -> Unit)? = null
    private var onFilterRemoved: ((Pair<SearchRecipeFilterEntity, FilterValueEntity>) -> Unit)? = null
    private val chips = ChipAdapter()
    private var sort: RecipeSortOrder? = null

    init {
        binding.sortSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            listOf(R.string.search_sort_pertinence, R.string.search_sort_rating, R.string.search_sort_reviews).map { context.getString(it) }
        )
        binding.sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner reports its first selection and those set by bind later, posted; only a
                // sort other than the bound state's is a user change.
                if (sort != null && sortOrders[position] != sort) onSortChanged?.invoke(sortOrders[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        binding.filtersList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.filtersList.adapter = chips
    }

    fun setOnFilterClick(listener: () -> Unit) {
        binding.filterButtonLayout.setOnClickListener { listener() }
    }

    fun setOnSortChanged(listener: (RecipeSortOrder) -> Unit) {
        onSortChanged = listener
    }

    fun setOnFilterRemoved(listener: (Pair<SearchRecipeFilterEntity, FilterValueEntity>) -> Unit) {
        onFilterRemoved = listener
    }

    override fun bind(item: RecipeAdapter.ListItem?) {
        val state = item as? SearchResultsState ?: return
        sort = state.sort
        binding.resultsCount.text = if (state.loading) "" else
            context.resources.getQuantityString(R.plurals.search_results_count, state.count, state.count)
        val selected = state.filters.flatMap { (filter, values) -> values.map { filter to it } }
        binding.pinFilterCount.text = selected.size.toString()
        binding.pinFilterCount.visibility = if (selected.isEmpty()) View.GONE else View.VISIBLE
        chips.items = selected
        binding.filtersList.visibility = if (selected.isEmpty()) View.GONE else View.VISIBLE
        val position = sortOrders.indexOf(state.sort)
        if (position >= 0 && binding.sortSpinner.selectedItemPosition != position) binding.sortSpinner.setSelection(position, false)
    }

    private inner class ChipAdapter : RecyclerView.Adapter<ChipAdapter.ChipHolder>() {
        var items: List<Pair<SearchRecipeFilterEntity, FilterValueEntity>> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChipHolder(DefaultChipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ChipHolder, position: Int) {
            val chip = items[position]
            holder.chip.textView.text = chip.second.title
            holder.chip.closeIcon.setOnClickListener { onFilterRemoved?.invoke(chip) }
        }

        inner class ChipHolder(val chip: DefaultChipItemBinding) : RecyclerView.ViewHolder(chip.root)
    }
}
