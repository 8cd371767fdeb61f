/*
 * Shows one collapsible row per search filter, wrapping the filter with the ids of its chosen
 * values and an expanded flag. Each row hosts a nested chip list. Toggling a chip edits that row's
 * selected ids, rebinds the row and sends the whole current selection, grouped by filter, to
 * onSelectionChangedListener. Tapping a row's title flips expanded, records the position in
 * expandedPosition and rebinds; the rebind at that position then posts onHeaderClickListener once
 * and clears the field. The public methods let a caller read selections and expanded rows, clear
 * or remove selections, and open rows from outside.
 */
package com.calvifen.marmiton.androidApp.ui.search.filter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.search.filter.FilterAdapter
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.google.android.flexbox.FlexboxLayoutManager
import app.binding.SearchFilterPickerItemBinding
import app.list.FlexDividerDecoration
import app.list.SelectableListAdapter

class SearchFilterPickerAdapter(context: Context) : SelectableListAdapter<SearchFilterPickerAdapter.SearchFilterPickerWrapper, SearchFilterPickerAdapter.PickerViewHolder>(context) {

    var onHeaderClickListener: ((View) -> Unit)? = null

    /**
     * Gets the full map from getSelectedValuesByFilter after each chip toggle, not just the value
     * that changed.
     */
    var onSelectionChangedListener: ((Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>>) -> Unit)? = null

    // position of the header just toggled, scrolled to after its rebind
    var expandedPosition: Int? = null

    /**
     * For each wrapper, keeps the filter's values whose id is in selected, then drops filters with
     * nothing picked. E.g. filter A with values x, y, z and selected [y, q] gives A to [y]: q
     * matches no value and is ignored, and a filter whose list ends up empty is left out. Values
     * come out in the filter's own order, not selection order. If two wrappers hold equal filters,
     * associate keeps the later one.
     */
    fun getSelectedValuesByFilter(): Map<SearchRecipeFilterEntity, List<SearchRecipeFilterEntity.FilterValueEntity>> {
        return getItems().associate { pickerWrapper ->
            pickerWrapper.filter to pickerWrapper.filter.values
                .filter {
                    pickerWrapper.selected.contains(it.id)
                }
        }.filterValues { it.isNotEmpty() }
    }

    fun deselectValue(value: Pair<SearchRecipeFilterEntity, SearchRecipeFilterEntity.FilterValueEntity>) {
        // Only the first wrapper whose filter equals the pair's first element is touched. If none
        // matches, indexOfFirst gives -1 and nothing happens. The row is notified even if the id
        // was not selected.
        getItems().indexOfFirst { it.filter == value.first }.takeIf { it >= 0 }?.let {
            getItems()[it].selected.remove(value.second.id)
            notifyItemChanged(it)
        }
    }

    /**
     * Rows that had nothing selected are neither changed nor notified.
     */
    fun clearSelections() {
        getItems().forEachIndexed { index, pickerWrapper ->
            if (pickerWrapper.selected.isNotEmpty()) {
                pickerWrapper.selected.clear()
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Only ever opens a row, never closes it, and notifies only when the flag actually changes.
     */
    fun expandItem(position: Int) {
        val item = getItems()[position]
        if (!item.expanded) {
            item.expanded = true
            notifyItemChanged(position)
        }
    }

    fun expandAll() {
        getItems().indices.forEach {
            expandItem(it)
        }
    }

    /**
     * Indexes come in list order, e.g. rows 0 and 2 expanded give [0, 2].
     */
    fun getExpandedPositions(): List<Int> {
        return getItems().mapIndexedNotNull { index, pickerWrapper ->
            if (pickerWrapper.expanded) index else null
        }
    }

    /**
     * selected is changed in place by chip toggles, deselectValue and clearSelections; expanded is
     * changed by header taps and expandItem.
     */
    class SearchFilterPickerWrapper(
        val filter: SearchRecipeFilterEntity,
        val selected: MutableList<String>,
        var expanded: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SearchFilterPickerWrapper) return false

            if (filter != other.filter) return false
            if (selected != other.selected) return false
            if (expanded != other.expanded) return false

            return true
        }

        /**
         * Both mutable fields feed the hash, so a wrapper's hashCode changes whenever its
         * selection or expanded state does. A hash-based collection holding it would then look in
         * the wrong bucket.
         */
        override fun hashCode(): Int {
            var result = filter.hashCode()
            result = 31 * result + selected.hashCode()
            result = 31 * result + expanded.hashCode()
            return result
        }

        override fun toString(): String {
            return "SearchFilterPickerWrapper(filter=$filter, selected=$selected, expanded=$expanded)"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        return PickerViewHolder(
            SearchFilterPickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class PickerViewHolder(
        private val binding: SearchFilterPickerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Created on first use, then reused for every item this recycled holder shows.
         */
        private val chipsAdapter: FilterAdapter by lazy {
            FilterAdapter(getContext())
        }

        /**
         * Added once at creation, because adding it in bind would stack another decoration on each
         * rebind.
         */
        init {
            binding.rvValues.addItemDecoration(
                FlexDividerDecoration(getContext(), R.dimen.chips_default_spacing)
            )
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: SearchFilterPickerWrapper?) {
            if (item != null) {
                binding.tvTitle.text = item.filter.title

                // The badge shows how many ids are selected and is hidden when there are none.
                if (item.selected.isEmpty()) {
                    binding.tvPinSelectedCount.visibility = View.GONE
                } else {
                    binding.tvPinSelectedCount.visibility = View.VISIBLE
                    binding.tvPinSelectedCount.text = item.selected.size.toString()
                }

                binding.rvValues.layoutManager = FlexboxLayoutManager(getContext())
                chipsAdapter.setItems(item.filter.values)
                // Turns stored ids into positions in the filter's value list. E.g. values [a, b,
                // c] with selected [c, a] give [0, 2]; ids with no matching value produce nothing.
                val selectedIndexes = item.filter.values.mapIndexed { index, value ->
                    if (item.selected.contains(value.id)) index else null
                }.filterNotNull()
                chipsAdapter.setSelectedIndexes(selectedIndexes)
                // Set again on each bind so it closes over the wrapper now bound. The contains
                // checks keep selected free of duplicates. The row is then rebound to refresh its
                // badge, and the caller gets the whole selection.
                chipsAdapter.selectionListener = { value, selected ->
                    if (selected && !item.selected.contains(value.id)) {
                        item.selected += value.id
                    }
                    if (!selected && item.selected.contains(value.id)) {
                        item.selected -= value.id
                    }
                    notifyItemChanged(adapterPosition)
                    onSelectionChangedListener?.invoke(getSelectedValuesByFilter())
                }
                binding.rvValues.adapter = chipsAdapter
                // The chevron is swapped at once for feedback; the rebind from notifyItemChanged
                // then shows or hides the chips.
                binding.clTitle.setOnClickListener {
                    item.expanded = !item.expanded
                    binding.ivChevron.setImageDrawable(
                        ContextCompat.getDrawable(
                            getContext(),
                            if (item.expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down
                        )
                    )
                    expandedPosition = adapterPosition
                    notifyItemChanged(adapterPosition)
                }
                binding.ivChevron.setImageDrawable(
                    ContextCompat.getDrawable(
                        getContext(),
                        if (item.expanded) R.drawable.ic_chevron_up else R.drawable.ic_chevron_down
                    )
                )
                binding.rvValues.visibility = if (item.expanded) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Only the rebind of the row whose title was just tapped fires the header
                // callback. post runs it on a later turn of the main thread rather than inside
                // bind. Clearing the field keeps later rebinds from firing it again.
                expandedPosition?.let { expandedPosition ->
                    if (expandedPosition == adapterPosition) {
                        binding.rvValues.post {
                            onHeaderClickListener?.invoke(binding.root)
                        }
                        this@SearchFilterPickerAdapter.expandedPosition = null
                    }
                }
            }
        }
    }
}
