package app.attrs

import com.calvifen.marmiton.activities.R

/**
 * The custom views' attribute sets (res/values/attrs.xml); each view reads its attributes by index
 * in the order declared there.
 */
object StyleableIds {
    val tabsComponent: IntArray get() = R.styleable.TabsComponent
    val ratingStars: IntArray get() = R.styleable.RatingStarsLayout
    val optionCardAttrs: IntArray get() = R.styleable.OptionCardLayout
}
