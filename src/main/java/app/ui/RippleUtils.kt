/*
 * Gives views a ripple foreground clipped to rounded corners: a rounded-rectangle shape is built
 * from per-corner radii and wrapped, with the ripple colour resource, in a RippleDrawable.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import androidx.core.content.ContextCompat
import com.calvifen.marmiton.activities.R

private fun createRoundedBackground(
        color: Int,
        @Suppress("SameParameterValue") topLeft: Int,
        topRight: Int,
        bottomRight: Int,
        bottomLeft: Int
    ): Drawable {
        // RoundRectShape takes an x and y radius per corner, clockwise from top-left, so each
        // value is repeated; radius 8 gives eight 8s.
        val radius = floatArrayOf(
                topLeft.toFloat(), topLeft.toFloat(),
                topRight.toFloat(), topRight.toFloat(),
                bottomRight.toFloat(), bottomRight.toFloat(),
                bottomLeft.toFloat(), bottomLeft.toFloat()
        )

        val shape = RoundRectShape(radius, null, null)
        val d = ShapeDrawable(shape)
        d.paint.color = color
        return d
    }

    /**
     * Radii are in pixels: setRippleRadius(12) rounds every corner by 12 px.
     */
    fun View.setRippleRadius(radius: Int) = setRippleCorners(radius, radius, radius, radius)

    fun View.setRippleCorners(
        topLeft: Int = 0,
        topRight: Int = 0,
        bottomRight: Int = 0,
        bottomLeft: Int = 0
    ) {
        val rippleColor = ContextCompat.getColor(context, R.color.rippleEffect)
        val rippleColorStateList = ColorStateList.valueOf(rippleColor)
        val contentDrawable = createRoundedBackground(rippleColor, topLeft, topRight, bottomRight, bottomLeft)
        // As the mask, the shape confines the ripple to the rounded corners; any existing
        // foreground is replaced.
        foreground = RippleDrawable(rippleColorStateList, null, contentDrawable)
    }
