/*
 * Row of five star icons followed by a rating label. The constructor reads optional XML attributes
 * for star size, label text size and label colour, falls back to dimension and colour resources,
 * and applies them to the inflated views. setRating then redraws the stars in half-star steps and
 * shows or hides the label.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import com.calvifen.marmiton.activities.R
import app.binding.RatingStarsBinding
import app.ui.formatWholeOrOneDecimal

class RatingStarsLayout : LinearLayout {

    private val binding: RatingStarsBinding =
        RatingStarsBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // The TypedArray is recycled in the finally block even if a lookup throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingStarsLayout)
        try {
            // Both values are in pixels; the attribute overrides the resource default only when it
            // is set in XML.
            val starSize = typedArray.getDimensionPixelSize(
                R.styleable.RatingStarsLayout_ratingStarSize,
                context.resources.getDimensionPixelSize(R.dimen.rating_star_icon_size)
            )
            val starTextSize = typedArray.getDimensionPixelSize(
                R.styleable.RatingStarsLayout_ratingTextSize,
                context.resources.getDimensionPixelSize(R.dimen.default_text_size)
            )
            val starTextColor =
                typedArray.getColor(
                    R.styleable.RatingStarsLayout_ratingTextColor,
                    getColor(context, R.color.defaultTextColor)
                )
            binding.star1.layoutParams.apply {
                width = starSize
                height = starSize
                // Reassigning layoutParams, rather than only mutating them, makes the view request
                // a new layout at the new size.
                binding.star1.layoutParams = this
            }
            binding.star2.layoutParams.apply {
                width = starSize
                height = starSize
                binding.star2.layoutParams = this
            }
            binding.star3.layoutParams.apply {
                width = starSize
                height = starSize
                binding.star3.layoutParams = this
            }
            binding.star4.layoutParams.apply {
                width = starSize
                height = starSize
                binding.star4.layoutParams = this
            }
            binding.star5.layoutParams.apply {
                width = starSize
                height = starSize
                binding.star5.layoutParams = this
            }
            // The pixel unit is needed because getDimensionPixelSize already converted the value,
            // and the default scaled unit would scale it a second time.
            binding.ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, starTextSize.toFloat())
            binding.ratingText.setTextColor(starTextColor)
        } finally {
            typedArray.recycle()
        }
    }

    fun setRating(@FloatRange(from = 0.0, to = 5.0) rating: Float?) {
        // All stars are reset first so a reused view keeps nothing from an earlier rating. Null or
        // out-of-range values leave all five empty and hide the label.
        binding.star1.setImageDrawable(getDrawable(context, R.drawable.ic_star_empty))
        binding.star2.setImageDrawable(getDrawable(context, R.drawable.ic_star_empty))
        binding.star3.setImageDrawable(getDrawable(context, R.drawable.ic_star_empty))
        binding.star4.setImageDrawable(getDrawable(context, R.drawable.ic_star_empty))
        binding.star5.setImageDrawable(getDrawable(context, R.drawable.ic_star_empty))

        if (rating != null && rating >= 0 && rating <= 5) {
            binding.ratingText.visibility = View.VISIBLE
            binding.ratingText.text = context.getString(R.string.rating_stars_rating, rating.formatWholeOrOneDecimal())
            // Star n turns half once the rating exceeds n minus 0.75 and full once it exceeds n
            // minus 0.25, and the bounds are exclusive. Example: 3.6 gives stars 1 to 3 full
            // (above 2.75), star 4 half (above 3.25 but not 3.75) and star 5 empty. Exactly 0.25
            // leaves star 1 empty.
            if (rating > 0.25) binding.star1.setImageDrawable(getDrawable(context, R.drawable.ic_star_half))
            if (rating > 0.75) binding.star1.setImageDrawable(getDrawable(context, R.drawable.ic_star_full))
            if (rating > 1.25) binding.star2.setImageDrawable(getDrawable(context, R.drawable.ic_star_half))
            if (rating > 1.75) binding.star2.setImageDrawable(getDrawable(context, R.drawable.ic_star_full))
            if (rating > 2.25) binding.star3.setImageDrawable(getDrawable(context, R.drawable.ic_star_half))
            if (rating > 2.75) binding.star3.setImageDrawable(getDrawable(context, R.drawable.ic_star_full))
            if (rating > 3.25) binding.star4.setImageDrawable(getDrawable(context, R.drawable.ic_star_half))
            if (rating > 3.75) binding.star4.setImageDrawable(getDrawable(context, R.drawable.ic_star_full))
            if (rating > 4.25) binding.star5.setImageDrawable(getDrawable(context, R.drawable.ic_star_half))
            if (rating > 4.75) binding.star5.setImageDrawable(getDrawable(context, R.drawable.ic_star_full))
        } else {
            binding.ratingText.visibility = View.GONE
        }
    }
}
