/*
 * Landscape recipe card that follows the same binding flow as the list item but has no selection,
 * video badge or aspect-ratio handling. bind sets the rounded picture, tag, title and rating, logs
 * a sponsored display, and installs a click handler on the binding root. That handler logs a
 * sponsored click and then forwards the recipe to the optional callback.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.RecipeSummaryLandscapeItemBinding
import app.ui.setPictureWithCorners
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import tracking.AnalyticsDispatcher
import tracking.Screen

class RecipeSummaryLandscapeItem(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private val binding = RecipeSummaryLandscapeItemBinding.inflate(LayoutInflater.from(context), this)

    fun bind(
        recipe: RecipeSummaryEntity,
        onItemClick: ((RecipeSummaryEntity) -> Unit)?,
        screen: Screen
    ) {
        binding.pictureImage.setPictureWithCorners(
                picture = recipe.picture,
                cornerDrawableRes = R.dimen.recipe_list_item_corner_radius,
                placeHolder = R.drawable.recipe_item_placeholder,
        )

        // Visibility is worked out from the recipe itself with the same rule used for the text
        // below, so the tag shows exactly when it has a sponsored label or a non-blank tag.
        binding.tag.visibility = if (recipe.sponsored || !recipe.tag.isNullOrBlank()) View.VISIBLE else View.GONE
        binding.tag.text =
                if (recipe.sponsored) {
                    context?.getString(R.string.recipe_item_sponsored_tag)
                } else {
                    recipe.tag?.takeIf { it.isNotBlank() }
                }

        binding.title.text = recipe.title
        with(binding.ratingStars) {
            setRating(recipe.rating)
        }

        // This uses landscape-specific count strings: 0 selects the "none" text and any other
        // count is formatted into the string.
        binding.ratingCount.text = when (recipe.ratingCount) {
            0 -> context?.getString(R.string.recipe_landscape_rating_count_none)
            else -> context?.getString(R.string.recipe_landscape_rating_count, recipe.ratingCount)
        }

        // This logs on every bind call, including repeated binds of the same recipe.
        AnalyticsDispatcher.trackSponsoredBrandDisplay(recipe, screen)
        // Setting the listener replaces any previous one, so clicks always report the last bound
        // recipe.
        binding.root.setOnClickListener {
            AnalyticsDispatcher.trackSponsoredBrandClick(recipe, screen)
            onItemClick?.invoke(recipe)
        }
    }
}
