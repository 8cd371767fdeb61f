/*
 * Base for option cards declared in XML. Subclasses supply the text, icon and card views.
 * bindAttributes fills them from the optionText and optionIcon attributes and applies the padding,
 * and setSelected toggles the card border.
 */
package app.ui.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.calvifen.marmiton.activities.R
import com.google.android.material.card.MaterialCardView

abstract class OptionCardLayout(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {


    /**
     * Calls the abstract getters, so a subclass must have its views ready before calling it.
     */
    protected fun bindAttributes(attrs: AttributeSet?) {
        val paddingX = context.resources.getDimensionPixelSize(R.dimen.onboarding_picker_option_paddingX)
        val paddingY = context.resources.getDimensionPixelSize(R.dimen.onboarding_picker_option_paddingY)
        // Lets children draw into the padding area instead of being clipped at it.
        clipToPadding = false
        setPadding(paddingX, paddingY, paddingX, paddingY)
        val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.OptionCardLayout)
        try {
            getTvText().text = a.getString(R.styleable.OptionCardLayout_optionText)
            getIvIcon().setImageDrawable(a.getDrawable(R.styleable.OptionCardLayout_optionIcon))
        } finally {
            // The TypedArray is recycled even if binding the text or icon throws.
            a.recycle()
        }
    }

    abstract fun getTvText(): TextView

    abstract fun getIvIcon(): ImageView

    abstract fun getCardView():  MaterialCardView

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        getCardView().strokeWidth = if (selected) context.resources.getDimensionPixelSize(R.dimen.card_stroke_width) else 0
        getCardView().strokeColor = ContextCompat.getColor(context, if (selected) R.color.corail_1 else R.color.white)
    }
}
