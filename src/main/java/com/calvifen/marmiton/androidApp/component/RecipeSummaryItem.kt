/*
 * Fills an inflated recipe card from a RecipeSummaryEntity. It sets the rounded picture or a
 * no-picture icon, a tag label, the title, the rating, a video badge, a selection overlay and an
 * optional picture aspect ratio. Every call to bind resets all of these, so a reused view shows no
 * state left over from an earlier recipe. The only exception is the aspect ratio, which stays as
 * it was when none is given. Each bind logs a sponsored display, and each click logs a sponsored
 * click before passing the recipe to the caller's callback.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.RecipeSummaryItemBinding
import app.ui.setPictureWithCorners
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import tracking.AnalyticsDispatcher
import tracking.Screen

class RecipeSummaryItem(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    val binding = RecipeSummaryItemBinding.inflate(LayoutInflater.from(context), this)

    fun bind(
        recipe: RecipeSummaryEntity,
        isSelected: Boolean = false,
        isChecked: Boolean = false,
        onItemClick: ((RecipeSummaryEntity) -> Unit)? = null,
        screen: Screen,
        dimensionRatio: String? = null
    ) {
        with(binding) {
            pictureImage.setPictureWithCorners(
                picture = recipe.picture,
                cornerDrawableRes = R.dimen.recipe_list_item_corner_radius,
                placeHolder = R.drawable.recipe_item_placeholder,
            )

            noPictureImage.visibility = if (recipe.picture == null) View.VISIBLE else View.GONE

            // The sponsored label takes precedence over the recipe's own tag, and a blank tag
            // becomes null.
            tag.text = if (recipe.sponsored) {
                context?.getString(R.string.recipe_item_sponsored_tag)
            } else {
                recipe.tag?.takeIf { it.isNotBlank() }
            }
            // A null text leaves the TextView empty, so the tag is hidden when there is neither a
            // sponsored label nor a non-blank tag.
            tag.visibility = if (tag.text.isNotBlank()) View.VISIBLE else View.GONE

            title.text = recipe.title

            ratingStars.setRating(recipe.rating)
            // A count of 0 uses the dedicated "none" string; any other count, e.g. 12, is
            // formatted into the count string.
            ratingCount.text = when (recipe.ratingCount) {
                0 -> context?.getString(R.string.rating_stars_rating_count_none)
                else -> context?.getString(R.string.rating_stars_rating_count, recipe.ratingCount)
            }

            videoImage.visibility = if (recipe.hasVideo) View.VISIBLE else View.GONE

            // When selected, the checkbox shows the isChecked state and the picture is tinted.
            // Otherwise the tint is reset to transparent and the checkbox becomes INVISIBLE, so it
            // still keeps its space in the layout.
            if (isSelected) {
                binding.selectedCheckBox.visibility = View.VISIBLE
                binding.selectedCheckBox.isChecked = isChecked

                binding.pictureImage.setColorFilter(ContextCompat.getColor(context, R.color.itemSelectedForeground))
            } else {
                binding.pictureImage.setColorFilter(ContextCompat.getColor(context, R.color.transparent))
                binding.selectedCheckBox.visibility = View.INVISIBLE
            }

            // The ratio is only applied when one is given and the picture's layout params are
            // ConstraintLayout params; otherwise the previous ratio stays.
            dimensionRatio?.let {
                (binding.pictureImage.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    this.dimensionRatio = it
                }
            }

            // This runs on every bind, so binding the same recipe again logs another display.
            AnalyticsDispatcher.trackSponsoredBrandDisplay(recipe, screen)

            // This replaces any earlier listener on the whole item, so the callback and analytics
            // always refer to the most recently bound recipe.
            setOnClickListener {
                AnalyticsDispatcher.trackSponsoredBrandClick(recipe, screen)
                onItemClick?.invoke(recipe)
            }
        }
    }
}
