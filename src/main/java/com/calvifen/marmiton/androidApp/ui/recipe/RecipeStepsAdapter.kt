/*
 * Shows a recipe's steps as a checklist in which ticking a step also ticks every step before it.
 * Each StepEntityWrapper pairs a step with a mutable isChecked flag. After any toggle, toggleStep
 * has rewritten these flags so the checked steps form a prefix of the list, and
 * notifyDataSetChanged rebinds every row. StepViewHolder renders the title from its adapter
 * position, the HTML text, up to four ingredient pictures and the checked state, and it dims
 * checked steps.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.StepRecipeListItemBinding
import app.list.SelectableListAdapter
import app.ui.setPicture
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientQuantityEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeStepEntity

class RecipeStepsAdapter(context: Context)
    : SelectableListAdapter<RecipeStepsAdapter.StepEntityWrapper, RecipeStepsAdapter.StepViewHolder>(context) {

    /**
     * Click listeners are attached again on every bind and capture the position of this bind.
     */
    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        holder.bind(getItem(position))

        // Only the last row loses its divider; bind makes the divider visible again, so a recycled
        // holder used for another row gets it back.
        if (position == itemCount - 1) {
            // Last step! Hide unneeded stuff.
            holder.hideNumber()
        }

        holder.binding.stepRadio.setOnClickListener {
            toggleStep(position)
        }

        holder.binding.stepTitle.setOnClickListener {
            toggleStep(position)
        }
    }

    /**
     * Clicking an unchecked step checks it and every earlier step and unchecks the rest. Clicking
     * a checked step unchecks it and every later step, and earlier steps stay checked. Example
     * with five steps and steps 0..2 checked: clicking step 3 checks 0..3, and clicking step 1
     * leaves only step 0 checked.
     */
    private fun toggleStep(position: Int) {
        // Clicking the first step while it is checked clears the whole list.
        if (position == 0 && getItem(position)?.isChecked == true) {
            // Uncheck all
            items.forEach { it.isChecked = false }
            notifyDataSetChanged()
            return
        }

        // Index of the last step that should end up checked; -1 means none stays checked.
        val stepToTogglePosition = if (getItem(position)?.isChecked == true) position - 1 else position

        if (stepToTogglePosition >= 0) {
            (0..stepToTogglePosition).forEach {
                getItem(it)?.isChecked = true
            }
        }
        (stepToTogglePosition + 1 until itemCount).forEach {
            getItem(it)?.isChecked = false
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
        val binding = StepRecipeListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StepViewHolder(binding)
    }

    /**
     * Derives the id from the hashCode of the step id, or returns -1 when no item or id is found.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.stepEntity?.stepId?.hashCode()?.toLong() ?: -1
    }

    /**
     * toggleStep changes isChecked in place; because it is a data class property, it also takes
     * part in equals and hashCode.
     */
    data class StepEntityWrapper(val stepEntity: RecipeStepEntity, var isChecked: Boolean)

    /**
     * The view holder.
     */
    inner class StepViewHolder(val binding: StepRecipeListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set once per holder so links in the HTML step content respond to taps.
         */
        init {
            binding.stepContent.movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * Each branch sets all four picture views, so recycled holders hide the unused ones; a
         * list longer than four shows only its first four pictures.
         */
        private fun bindPictures(list: List<IngredientQuantityEntity>) {
            when (list.size) {
                0 -> {
                    binding.picture1.isGone = true
                    binding.picture2.isGone = true
                    binding.picture3.isGone = true
                    binding.picture4.isGone = true
                }
                1 -> {
                    binding.picture1.isVisible = true
                    binding.picture1.setPicture(list[0].ingredient.picture)

                    binding.picture2.isGone = true
                    binding.picture3.isGone = true
                    binding.picture4.isGone = true
                }
                2 -> {
                    binding.picture1.isVisible = true
                    binding.picture1.setPicture(list[0].ingredient.picture)
                    binding.picture2.isVisible = true
                    binding.picture2.setPicture(list[1].ingredient.picture)

                    binding.picture3.isGone = true
                    binding.picture4.isGone = true
                }
                3 -> {
                    binding.picture1.isVisible = true
                    binding.picture1.setPicture(list[0].ingredient.picture)
                    binding.picture2.isVisible = true
                    binding.picture2.setPicture(list[1].ingredient.picture)
                    binding.picture3.isVisible = true
                    binding.picture3.setPicture(list[2].ingredient.picture)

                    binding.picture4.isGone = true
                }
                else -> {
                    binding.picture1.isVisible = true
                    binding.picture1.setPicture(list[0].ingredient.picture)
                    binding.picture2.isVisible = true
                    binding.picture2.setPicture(list[1].ingredient.picture)
                    binding.picture3.isVisible = true
                    binding.picture3.setPicture(list[2].ingredient.picture)
                    binding.picture4.isVisible = true
                    binding.picture4.setPicture(list[3].ingredient.picture)
                }
            }
        }

        /**
         * A null item leaves the row showing whatever was last bound to it.
         */
        fun bind(item: StepEntityWrapper?) {
            if (item != null) {
                binding.vDividerStep.visibility = View.VISIBLE
                // Binding computed on adapter position
                binding.stepTitle.text = getContext().getString(R.string.recipe_step_title, this.adapterPosition + 1)
                binding.stepContent.text = HtmlCompat.fromHtml(item.stepEntity.stepText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                bindPictures(item.stepEntity.stepIngredients)
                setCheckedState(item.isChecked)
                // Checked steps are drawn at half opacity.
                setDimmed(item.isChecked)
            }
        }

        private fun setDimmed(dimmed: Boolean) {
            binding.container.alpha = if (dimmed) 0.5f else 1f
        }

        private fun setCheckedState(checked: Boolean) {
            binding.stepRadio.isChecked = checked
        }

        fun hideNumber() {
            binding.vDividerStep.visibility = View.INVISIBLE
        }
    }
}
