/*
 * Shows diet choices in a RecyclerView as selectable icon cards and reports each toggle to an
 * optional listener. Each view holder maps a DietType to an icon and title, mirrors the selection
 * held by SelectableListAdapter, and flips it on click before calling selectionListener. saveState
 * writes the selected diets to a Bundle; restoreState only reads them back and does not apply
 * them, so the caller has to reapply the returned list.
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

class DietAdapter(private val context: Context, data: List<ProfileEntity.DietType>) :
    SelectableListAdapter<ProfileEntity.DietType, DietAdapter.DietViewHolder>(context, data) {

    /**
     * Called after every card click with the clicked diet and its selection state as read after
     * the toggle; when null, clicks still change the selection.
     */
    var selectionListener: ((ProfileEntity.DietType, Boolean) -> Unit)? = null

    companion object {
        private const val STATE_SELECTED_DIETS = "DietAdapter.STATE_SELECTED_DIETS"
    }

    /**
     * Each card wraps its content horizontally and fills the parent's height.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DietViewHolder =
        DietViewHolder(IconOptionView(context, ViewGroup.LayoutParams(WRAP_CONTENT, MATCH_PARENT)))

    override fun onBindViewHolder(holder: DietViewHolder, position: Int) =
        holder.bind(getItem(position))

    // Returns the saved selected diets, or null when none were saved.
    fun restoreState(savedInstanceState: Bundle?) =
        (savedInstanceState?.getSerializable(STATE_SELECTED_DIETS) as? Array<ProfileEntity.DietType>)?.toList()

    /**
     * Stores the selected diets as an array so they go into the Bundle through putSerializable
     * under the key restoreState reads.
     */
    fun saveState(outState: Bundle) =
        outState.putSerializable(STATE_SELECTED_DIETS, getSelectedItems().toTypedArray())

    inner class DietViewHolder(private val view: IconOptionView) : RecyclerView.ViewHolder(view) {

        fun bind(diet: ProfileEntity.DietType?) {
            // A null or unlisted diet changes neither icon nor text, so a recycled holder keeps
            // whatever it showed last.
            when (diet) {
                ProfileEntity.DietType.VEGETARIAN -> {
                    view.setIconResource(R.drawable.ic_diet_vegetarian, false)
                    view.setText(context.getString(R.string.profile_diet_vegetarian_title))
                }
                ProfileEntity.DietType.PESCETARIAN -> {
                    view.setIconResource(R.drawable.ic_diet_pescetarian, false)
                    view.setText(context.getString(R.string.profile_diet_pescetarian_title))
                }
                ProfileEntity.DietType.VEGAN -> {
                    view.setIconResource(R.drawable.ic_diet_vegan, false)
                    view.setText(context.getString(R.string.profile_diet_vegan_title))
                }
                ProfileEntity.DietType.GLUTENFREE -> {
                    view.setIconResource(R.drawable.ic_diet_gluten_free, false)
                    view.setText(context.getString(R.string.profile_diet_gluten_free_title))
                }
                ProfileEntity.DietType.ANYTHING -> {
                    view.setIconResource(R.drawable.ic_diet_anything, false)
                    view.setText(context.getString(R.string.profile_diet_anything_title))
                }
                else -> Unit
            }

            // Selection comes from the base adapter's state at bind time, so a rebind always
            // reflects the latest toggle.
            view.isSelected = isSelected(adapterPosition)
            view.setOnClickListener { onCardClick(this) }
        }

        private fun onCardClick(viewHolder: DietViewHolder) {
            val isSelected = isSelected(viewHolder.adapterPosition)

            // Writes the inverse of the current state for this position.
            setSelected(viewHolder.adapterPosition, !isSelected, false)

            // The state is read again after setSelected, so the listener gets what was stored
            // rather than an assumed value.
            selectionListener?.invoke(getItems()[viewHolder.adapterPosition], this@DietAdapter.isSelected(viewHolder.adapterPosition))
        }
    }
}
