/*
 * Shows ProfileEntity.LookingFor options as IconOptionView cards, each with an icon and a label
 * chosen per option, and lets only one be selected: tapping a card calls setSelected with
 * clearOthers = true. saveState writes the item list and the selected positions into a Bundle, and
 * restoreState reads them back under the same keys, rebuilding both the items and the selection.
 * The initial data is handed to SelectableListAdapter at construction.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.SelectableListAdapter
import app.ui.widgets.IconOptionView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity

class LookingForAdapter(
        private val context: Context,
        data: List<ProfileEntity.LookingFor>
): SelectableListAdapter<ProfileEntity.LookingFor, LookingForAdapter.LookingForViewHolder>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LookingForViewHolder {
        // Cards are built in code rather than inflated, with wrap-content width and match-parent
        // height, and are not attached to the parent here.
        return LookingForViewHolder(
            IconOptionView(context, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)).apply {
                // Labels may wrap onto a second line.
                setTextLinesCount(2)
            }
        )
    }

    override fun onBindViewHolder(holder: LookingForViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Returns true only when both the item array and the selection array are found. For example,
     * four saved items with selections [2] mark position 2 true and positions 0, 1 and 3 false.
     */
    fun restoreState(savedInstanceState: Bundle?): Boolean {
        savedInstanceState?.getSerializable(STATE_DATA)?.let { data ->
            (data as? Array<ProfileEntity.LookingFor>)?.let { items ->
                setItems(items.toList())
                // If the selections are missing, the items have still been replaced, yet the
                // result is false.
                return savedInstanceState.getIntArray(STATE_SELECTIONS)?.let { selections ->
                    getSelectionArray().clear()
                    items.indices.forEach {
                        getSelectionArray().put(it, selections.contains(it))
                    }
                    true
                } ?: false
            } ?: false
        } ?: false
        // Reached when the Bundle is null, holds no STATE_DATA, or its value is not an array of
        // LookingFor.
        return false
    }

    fun saveState(outState: Bundle) {
        outState.putIntArray(STATE_SELECTIONS, getSelectedPositions().toIntArray())
        // The list is stored as an array, the form that restoreState casts back from.
        outState.putSerializable(STATE_DATA, getItems().toTypedArray())
    }

    inner class LookingForViewHolder(private val card : IconOptionView): RecyclerView.ViewHolder(card) {
        fun bind(lookingFor: ProfileEntity.LookingFor?) {
            // A null or unlisted value falls through to else and keeps the card's previous icon
            // and text.
            when (lookingFor) {
                ProfileEntity.LookingFor.EAT_HEALTHIER -> {
                    card.setIconResource(R.drawable.ic_looking_for_eat_healthier)
                    card.setText(context.getString(R.string.profile_looking_for_eat_healthier_title))
                }
                ProfileEntity.LookingFor.BECOMING_CHEF -> {
                    card.setIconResource(R.drawable.ic_looking_for_chef)
                    card.setText(context.getString(R.string.profile_looking_for_becoming_chef_title))
                }
                ProfileEntity.LookingFor.ORGANIZATION -> {
                    card.setIconResource(R.drawable.ic_looking_for_organization)
                    card.setText(context.getString(R.string.profile_looking_for_organization_title))
                }
                ProfileEntity.LookingFor.INSPIRATION -> {
                    card.setIconResource(R.drawable.ic_looking_for_inspiration)
                    card.setText(context.getString(R.string.profile_looking_for_inspiration_title))
                }
                else -> Unit
            }
            card.isSelected = isSelected(adapterPosition)
            card.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the card was bound.
                setSelected(adapterPosition, selected = true, clearOthers = true)
            }
        }
    }

    companion object {
        /**
         * Keys carry the class name as a prefix, keeping them apart from other entries in the same
         * Bundle.
         */
        private const val STATE_SELECTIONS = "LookingForAdapter.STATE_SELECTIONS"
        private const val STATE_DATA = "LookingForAdapter.STATE_DATA"
    }
}
