/*
 * A selectable option row built from an inflated card layout. The icon, text and line count are
 * set from code, and the selected state drives the checkbox, its tint and the card border
 * together.
 */
package app.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.CardProfileItemBinding
import com.calvifen.marmiton.activities.R

class IconOptionView(
    context: Context, layout: ViewGroup.LayoutParams
) : ConstraintLayout(context) {
    /**
     * Inflated with this view as parent, so the card layout becomes its child.
     */
    private var binding = CardProfileItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        layoutParams = layout
    }


    fun setIconResource(@DrawableRes iconResId: Int, hasCircularBackground: Boolean = true) {
        // Without the circular background, the view's background is cleared, so the icon shows
        // alone.
        if (hasCircularBackground)
            binding.picture.setBackgroundResource(R.drawable.bg_corail2_rounded)
       else
            binding.picture.background = null


        binding.picture.setImageResource(iconResId)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        binding.checkBox.isChecked = selected

        binding.checkBox.buttonTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                if (selected) R.color.corail_1 else R.color.poivre_3
            )
        )

        // Unselected cards get zero stroke width, so the white stroke colour set for them is not
        // drawn.
        binding.card.strokeWidth =
            if (selected) context.resources.getDimensionPixelSize(R.dimen.card_stroke_width) else 0
        binding.card.strokeColor =
            ContextCompat.getColor(context, if (!selected) R.color.white else R.color.corail_1)

    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // Clicks are routed to the inner card, so a listener set on this view fires for taps on
        // the card rather than on this container.
        binding.card.setOnClickListener(listener)
    }

    fun setText(text: String) {
        binding.text.text = text
    }

    fun setTextLinesCount(linesCount: Int) {
        binding.text.setLines(linesCount)
    }
}
