/*
 * Shows the `Skills` values as icon cards the user can select, and saves the items and the
 * selected positions in a `Bundle`. `saveState` writes both, and `restoreState` reads them back
 * into the list and the base class's selection array.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.SelectableListAdapter
import app.ui.widgets.IconOptionView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.Skills

class SkillsAdapter(private val context: Context, data: List<Skills>)
  : SelectableListAdapter<Skills, SkillsAdapter.SkillViewHolder>(context, data) {
  companion object {
    private const val STATE_DATA = "SkillsAdapter.STATE_DATA"
    private const val STATE_SELECTIONS = "SkillsAdapter.STATE_SELECTIONS"
  }

  /**
   * Returns true only when both the items and the selections were found. If only the items are
   * present, the list is still replaced but false is returned.
   */
  fun restoreState(savedState: Bundle?): Boolean {
    val skillsData = savedState?.getSerializable(STATE_DATA) as? Array<Skills>
    if (skillsData != null) {
      setItems(skillsData.toList())

      // rebuild the selection state for every restored position
      val selections = savedState?.getIntArray(STATE_SELECTIONS)
      if (selections != null) {
        getSelectionArray().clear()
        // Every restored index gets an explicit entry. For example, three skills with saved
        // selections [1] become 0→false, 1→true, 2→false.
        skillsData.indices.forEach { getSelectionArray().put(it, selections.contains(it)) }
        return true
      }
    }
    return false
  }

  fun saveState(currentState: Bundle) {
    currentState.putIntArray(STATE_SELECTIONS, getSelectedPositions().toIntArray())
    currentState.putSerializable(STATE_DATA, getItems().toTypedArray())
  }

  override fun onBindViewHolder(holder: SkillViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillViewHolder {
    val card = IconOptionView(context, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    return SkillViewHolder(card)
  }

  inner class SkillViewHolder(private val card: IconOptionView) : RecyclerView.ViewHolder(card) {
    fun bind(skill: Skills?) {
      // A null skill, or any value not listed here, leaves the card's icon and text as they were.
      when(skill) {
        Skills.BEGINNER -> {
          card.setIconResource(R.drawable.ic_skills_beginner)
          card.setText(context.getString(R.string.profile_skill_beginner))
        }
        Skills.CHEF -> {
          card.setIconResource(R.drawable.ic_skills_chef)
          card.setText(context.getString(R.string.profile_skill_chef))
        }
        Skills.INTERMEDIATE -> {
          card.setIconResource(R.drawable.ic_skills_intermediate)
          card.setText(context.getString(R.string.profile_skill_intermediate))
        }
        else -> Unit
      }
      // The selected look comes from the adapter's selection state, not from the card itself.
      card.isSelected = isSelected(adapterPosition)
    }
    init {
      card.apply {
        // Set once per holder, and `adapterPosition` is read at tap time, so the click follows
        // whichever item the holder currently shows.
        setOnClickListener { onCardClick(it) }
      }
    }
    private fun onCardClick(view: View) {
      setSelected(adapterPosition, true, true)
    }
  }
}
