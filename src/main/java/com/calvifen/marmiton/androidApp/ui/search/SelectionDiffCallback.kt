/*
 * Tells the AsyncListDiffer in SelectionAdapter which rows match and whether they changed.
 */
package com.calvifen.marmiton.androidApp.ui.search

import androidx.recyclerview.widget.DiffUtil

class SelectionDiffCallback : DiffUtil.ItemCallback<SelectionAdapter.ListItem>() {
    override fun areItemsTheSame(
        oldItem: SelectionAdapter.ListItem,
        newItem: SelectionAdapter.ListItem
    ): Boolean = when {
        // A fresh HeaderItem is built on every submit and HeaderItem has no equals, so header
        // pairs are matched by type. Selections match by id.
        oldItem is SelectionAdapter.ListItem.HeaderItem
            && newItem is SelectionAdapter.ListItem.HeaderItem -> true
        oldItem is SelectionAdapter.ListItem.Selection
            && newItem is SelectionAdapter.ListItem.Selection ->
            oldItem.selection.id == newItem.selection.id
        else -> false
    }

    override fun areContentsTheSame(
        oldItem: SelectionAdapter.ListItem,
        newItem: SelectionAdapter.ListItem
    ): Boolean = when {
        oldItem is SelectionAdapter.ListItem.HeaderItem
            && newItem is SelectionAdapter.ListItem.HeaderItem -> true
        // Selection rows with the same id are redrawn only when the entities differ by equals.
        oldItem is SelectionAdapter.ListItem.Selection
            && newItem is SelectionAdapter.ListItem.Selection ->
            oldItem.selection == newItem.selection
        else -> false
    }
}
