/*
 * Adapts a list of recipe selections for a RecyclerView, always placing one header item before
 * them. submitSelections wraps entities in ListItem values and hands the list to an
 * AsyncListDiffer that uses SelectionDiffCallback; item count and item lookup both read the
 * differ's current list. Each position maps to a view type. That type picks either a header holder
 * that binds nothing or a selection holder that shows name and picture and reports picture taps
 * through onSelectionClick.
 */
package com.calvifen.marmiton.androidApp.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity

import app.binding.RecipeSelectionHeaderBinding
import app.binding.RecipeSelectionItemBinding
import app.ui.setPictureWithCorners

import app.list.SelectableListAdapter

class SelectionAdapter(context: Context) :
    SelectableListAdapter<SelectionAdapter.ListItem, SelectionAdapter.ItemViewHolder>(context) {

    /**
     * Selection is a data class, so it compares by its entity; HeaderItem is a plain class, so two
     * instances are never equal.
     */
    sealed class ListItem {
        data class Selection(val selection: RecipeSelectionEntity) : ListItem()
        class HeaderItem : ListItem()
    }

    /**
     * When unset, picture taps do nothing; SearchFragment assigns it to open the selection's
     * recipe list.
     */
    var onSelectionClick: ((RecipeSelectionEntity) -> Unit)? = null

    companion object {
        private const val ITEM = 0
        private const val HEADER = 1
    }

    private val differ = AsyncListDiffer(this, SelectionDiffCallback())

    /**
     * The map applies only to elem, so [a, b] becomes [HeaderItem, Selection(a), Selection(b)]
     * with a count of 3. An empty list still yields the header alone.
     */
    fun submitSelections(elem: List<RecipeSelectionEntity>) =
        differ.submitList(listOf<ListItem>(ListItem.HeaderItem()) + elem
            // headerItem always at first position
            .map { ListItem.Selection(it) })

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a Selection, in practice the header, gets HEADER.
        return if (getItem(position) is ListItem.Selection) {
            ITEM
        } else {
            HEADER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Every view type other than ITEM gets the header layout.
        return if (viewType == ITEM) {
            val viewBinding =
                RecipeSelectionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            SelectionViewHolder(viewBinding)
        } else {
            val viewBinding = RecipeSelectionHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            EmptyViewHolder(viewBinding)
        }
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItem(position: Int): ListItem = differ.currentList[position]

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    abstract inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: ListItem)
    }

    inner class EmptyViewHolder(private val binding: RecipeSelectionHeaderBinding) :
        ItemViewHolder(binding.root) {
        override fun bind(item: ListItem) {
            // empty
        }
    }

    inner class SelectionViewHolder(private val binding: RecipeSelectionItemBinding) :
        ItemViewHolder(binding.root) {
        override fun bind(item: ListItem) {
            // Items other than Selection leave the row unchanged.
            if (item is ListItem.Selection) {
                val selection = item.selection
                binding.text.text = selection.name
                binding.picture.setPictureWithCorners(
                    picture = selection.picture,
                    cornerDrawableRes = R.dimen.horizontal_picture_corner_radius,
                    placeHolder = R.drawable.recipe_item_placeholder
                )
                // Only the picture is clickable, not the whole row.
                binding.picture.setOnClickListener { onItemClicked(selection, it) }
                binding.picture.setColorFilter(ContextCompat.getColor(getContext(), R.color.black_30op))
            }
        }

        private fun onItemClicked(selection: RecipeSelectionEntity, view: View) {
            onSelectionClick?.invoke(selection)
        }
    }
}
