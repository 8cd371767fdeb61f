/*
 * Adds dividers between flexbox items, drawn with an empty GradientDrawable whose intrinsic width
 * is 0 and whose height is the sizeRes dimension in pixels.
 */
package app.list

import android.content.Context
import android.graphics.drawable.GradientDrawable
import com.google.android.flexbox.FlexboxItemDecoration

class FlexDividerDecoration(context: Context, private val sizeRes: Int)
    : FlexboxItemDecoration(context) {

    init {
        setOrientation(FlexboxItemDecoration.BOTH)

        val drawable = GradientDrawable()
        drawable.setSize(0, context.resources.getDimensionPixelSize(sizeRes))
        setDrawable(drawable)
    }
}
