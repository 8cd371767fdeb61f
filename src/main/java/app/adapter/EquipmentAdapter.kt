/*
 * Shows kitchen equipment as selectable icon cards whose clicks only toggle selection, with no
 * callback. Unlike DietAdapter, its state round-trip covers both the item list and the selection.
 * saveState writes the items and the selected positions. restoreState replaces the items and
 * rebuilds the selection array from those positions. Positions are meaningful only against the
 * saved item order, so both values must come from the same saveState call.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import app.list.SelectableListAdapter
import app.ui.widgets.IconOptionView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity

class EquipmentAdapter(private val context: Context, data: List<ProfileEntity.Equipment>)
    : SelectableListAdapter<ProfileEntity.Equipment, EquipmentAdapter.EquipmentViewHolder>(context, data) {

    companion object {
        private const val STATE_SELECTIONS = "EquipmentAdapter.STATE_SELECTIONS"
        private const val STATE_DATA = "EquipmentAdapter.STATE_DATA"
    }

    // Returns true only when both the items and their selections were restored.
    fun restoreState(savedInstanceState: Bundle?): Boolean {
        // Stays false when no items were saved or no selections were saved; in the second case the
        // items are still replaced.
        var result = false
        val data = (savedInstanceState?.getSerializable(STATE_DATA) as? Array<ProfileEntity.Equipment>)?.toList()
        if (data != null) {
            setItems(data)
            val selections = savedInstanceState?.getIntArray(STATE_SELECTIONS)
            if (selections != null) {
                // Cleared first so entries left over from a longer previous list do not survive.
                getSelectionArray().clear()
                (0 until data.size).forEach({ getSelectionArray().put(it, selections.contains(it)) })
                result = true
            }
        }
        return result
    }

    fun saveState(outState: Bundle) {
        // Positions refer to the order of the item array saved on the next line.
        outState.putIntArray(STATE_SELECTIONS, getSelectedPositions().toIntArray())
        outState.putSerializable(STATE_DATA, getItems().toTypedArray())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EquipmentAdapter.EquipmentViewHolder =
        EquipmentViewHolder(IconOptionView(context, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)))

    override fun onBindViewHolder(holder: EquipmentViewHolder, position: Int) =
        holder.bind(getItem(position))

    inner class EquipmentViewHolder(private val view: IconOptionView) : RecyclerView.ViewHolder(view) {

        fun bind(data: ProfileEntity.Equipment?) {
            // An unlisted or null value leaves the recycled view's previous icon and text in
            // place.
            when (data) {
                ProfileEntity.Equipment.BARBECUE -> {
                    view.setIconResource(R.drawable.ic_equipment_barbecue)
                    view.setText(context.getString(R.string.profile_equipment_barbecue))
                }
                ProfileEntity.Equipment.BURNER -> {
                    view.setIconResource(R.drawable.ic_equipment_burner)
                    view.setText(context.getString(R.string.profile_equipment_burner))
                }
                ProfileEntity.Equipment.FOOD_PROCESSOR -> {
                    view.setIconResource(R.drawable.ic_equipment_food_processor)
                    view.setText(context.getString(R.string.profile_equipment_food_processor))
                }
                ProfileEntity.Equipment.FRYER -> {
                    view.setIconResource(R.drawable.ic_equipment_fryer)
                    view.setText(context.getString(R.string.profile_equipment_fryer))
                }
                ProfileEntity.Equipment.MICROWAVE -> {
                    view.setIconResource(R.drawable.ic_equipment_microwave)
                    view.setText(context.getString(R.string.profile_equipment_microwave))
                }
                ProfileEntity.Equipment.OVEN -> {
                    view.setIconResource(R.drawable.ic_equipment_oven)
                    view.setText(context.getString(R.string.profile_equipment_oven))
                }
                ProfileEntity.Equipment.PLANCHA -> {
                    view.setIconResource(R.drawable.ic_equipment_plancha)
                    view.setText(context.getString(R.string.profile_equipment_plancha))
                }
                ProfileEntity.Equipment.PRESSURE_COOKER -> {
                    view.setIconResource(R.drawable.ic_equipment_pressure_cooker)
                    view.setText(context.getString(R.string.profile_equipment_pressure_cooker))
                }
                ProfileEntity.Equipment.WOK -> {
                    view.setIconResource(R.drawable.ic_equipment_wok)
                    view.setText(context.getString(R.string.profile_equipment_wok))
                }
                else -> Unit
            }

            // Reflects the base adapter's stored selection so recycled views never keep a stale
            // highlight.
            view.isSelected = isSelected(adapterPosition)
            view.setOnClickListener({ onCardClick(this) })
        }

        // Toggles the clicked position in place and notifies no listener.
        private fun onCardClick(viewHolder: EquipmentViewHolder) =
                setSelected(viewHolder.adapterPosition, !isSelected(viewHolder.adapterPosition), false)
    }
}
