/*
 * Shows filter values as cards in a RecyclerView, highlighting the selected ones, and reports taps
 * through a callback. Each row is bound with the base adapter's isSelected(position). A tap passes
 * the item and the opposite of that state to selectionListener. The adapter itself neither changes
 * the selection nor rebinds rows on a tap, so colors update only after whoever handles the
 * callback does both.
 */
package app.search.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchFilterValueItemBinding
import app.list.SelectableListAdapter
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity.FilterValueEntity

class FilterAdapter(context: Context) :
    SelectableListAdapter<SearchRecipeFilterEntity.FilterValueEntity, FilterAdapter.FilterViewHolder>(context) {

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(getItem(position), isSelected(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = SearchFilterValueItemBinding.inflate(layoutInflater, parent, false)
        return FilterViewHolder(binding)
    }

    /**
     * While null, taps do nothing.
     */
    var selectionListener: ((FilterValueEntity, Boolean) -> Unit)? = null
    inner class FilterViewHolder(private val binding: SearchFilterValueItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * A null item leaves the recycled view's previous text, colors and click listener in
         * place.
         */
        fun bind(item: FilterValueEntity?, isSelected: Boolean) {
            item?.also{
                binding.tvText.text = item.title
                binding.tvText.setTextColor(
                    ContextCompat.getColor(getContext(), if(isSelected) R.color.filterSelectedColor else R.color.defaultTextColor)
                )
                binding.cvCard.strokeColor = ContextCompat.getColor(getContext(),
                    if(isSelected) R.color.filterSelectedColor else android.R.color.transparent)
                // The selection state is captured at bind time, so a card bound as selected
                // reports false when tapped, until it is rebound.
                binding.cvCard.setOnClickListener { v ->
                    itemClicked(item, isSelected)
                }
            }
        }

        private fun itemClicked(item: FilterValueEntity, isCurrentlySelected: Boolean) {
            selectionListener?.invoke(item, !isCurrentlySelected)
        }
    }
}
