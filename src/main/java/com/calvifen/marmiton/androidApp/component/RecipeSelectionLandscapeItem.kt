/*
 * Landscape card for a recipe selection, filled by bind(). bind() sets the cornered picture with a
 * placeholder, an optional title, the recipe count text and the click handler.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeSelectionEntity
import app.binding.RecipeSelectionLandscapeItemBinding
import app.ui.setPictureWithCorners

class RecipeSelectionLandscapeItem : ConstraintLayout {

    private val binding = RecipeSelectionLandscapeItemBinding
        .inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun bind(
        selection: RecipeSelectionEntity,
        title: String?,
        onClick: ((RecipeSelectionEntity) -> Unit)?
    ) {
        binding.picture.setPictureWithCorners(
            selection.picture,
            R.dimen.recipe_list_item_corner_radius,
            R.drawable.recipe_item_placeholder
        )
        // A null title collapses the view so that it takes no space.
        binding.title.visibility = if (title != null) View.VISIBLE else View.GONE
        binding.title.text = title

        // Zero gets its own string because in many locales, English included, plural resources
        // never select a zero form.
        binding.recipeCount.text = if (selection.count == 0) {
            context.getString(R.string.selection_landscape_count_none)
        } else {
            context.resources.getQuantityString(
                R.plurals.selection_landscape_count,
                selection.count,
                selection.count
            )
        }

        // The listener is replaced on each bind, so a reused item reports only its latest
        // selection.
        binding.root.setOnClickListener {
            onClick?.invoke(selection)
        }
    }
}
