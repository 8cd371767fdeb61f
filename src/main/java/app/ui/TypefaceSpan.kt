/*
 * Swaps the text's typeface for the one this span holds, during both measuring and drawing, while
 * keeping the bold or italic style of the paint's current typeface.
 */
package app.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class TypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    companion object

    // Keeps the paint's current style (bold, italic) on the new typeface.
    private fun applyTypeface(paint: TextPaint) {
        val style = getTypefaceStyle(paint.typeface)
        paint.typeface = Typeface.create(typeface, style)
    }

    /**
     * A paint with no typeface counts as NORMAL style.
     */
    private fun getTypefaceStyle(typeface: Typeface?) =
        if (typeface != null) {
            typeface.style
        } else {
            Typeface.NORMAL
        }

    override fun updateDrawState(textPaint: TextPaint) = applyTypeface(textPaint)

    override fun updateMeasureState(textPaint: TextPaint) = applyTypeface(textPaint)
}
