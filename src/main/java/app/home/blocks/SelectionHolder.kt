/*
 * Shows a single recipe selection block. bind sets the title, falling back to a default string
 * when the block has none. It then passes the selection, its catch phrase and the click callback
 * to the embedded item view, and ignores other item types.
 */
package app.home.blocks

import android.content.Context
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import app.binding.HomeSelectionItemBinding
import home.HomeAdapter

class SelectionHolder(
        private val context: Context,
        private val binding: HomeSelectionItemBinding,
        private val onSelectionClicked: (RecipeSelectionEntity) -> Unit
) : HomeAdapter.BaseHolder(binding.root) {

    override fun bind(item: HomeAdapter.HomeItem?) {
        (item as? HomeAdapter.HomeItem.BlockItem.SelectionBlockItem)?.block?.let { selection ->
            binding.tvTitle.text = selection.title ?: context.getString(R.string.home_selection_default_title)
            binding.selectionItem.bind(selection.selection, selection.catchPhrase, onSelectionClicked)
        }
    }
}
