/*
 * A bottom bar with a cancel text and a confirm text. Their click handlers call whatever callbacks
 * the listener properties hold at click time, so show() or reset() can swap callbacks without
 * rebinding views. A caller shows the bar with show() or showWithStringRes(). It can then dim and
 * detach the confirm action with setConfirmationEnabled(), replace both texts with a progress bar
 * through setLoading(), or append a count with setSelectionCount(). reset() hides the bar and
 * clears the callbacks and text.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.BottomConfirmationBarBinding
import com.calvifen.marmiton.activities.R

class BottomConfirmationBar(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    private val binding: BottomConfirmationBarBinding

    var onCancelClickedListener: (() -> Unit)? = null
    var onConfirmClickedListener: (() -> Unit)? = null
    /**
     * Assigning null shows the R.string.ok text on screen, while the field itself stays null.
     */
    var confirmationText: String? = null
        set(value) {
            field = value
            binding.tvConfirm.text = value ?: context.getString(R.string.ok)
        }

    init {
        binding =
            BottomConfirmationBarBinding.inflateInto(LayoutInflater.from(context), this)

        binding.tvCancel.setOnClickListener(::onCancelButtonClicked)
        binding.tvConfirm.setOnClickListener(::onConfirmButtonClicked)
    }

    fun reset() {
        visibility = View.GONE
        onCancelClickedListener = null
        onConfirmClickedListener = null
        confirmationText = null
    }

    fun show(
        confirmationText: String,
        onCancelClickedListener: () -> Unit,
        onConfirmClickedListener: () -> Unit,
    ) {
        this.confirmationText = confirmationText
        this.onCancelClickedListener = onCancelClickedListener
        this.onConfirmClickedListener = onConfirmClickedListener

        // Hides a progress bar left visible by setLoading(true); the visibility of the two texts
        // is not changed here.
        binding.pbBottomConfirmationBar.visibility = View.GONE

        visibility = View.VISIBLE
    }

    fun setConfirmationEnabled(enabled: Boolean) {
        if (enabled) {
            binding.tvConfirm.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.defaultTextColorCorail
                )
            )
            // Re-attaches a click handler after the disabled state removed it; it calls the same
            // onConfirmClickedListener as the handler set in init.
            binding.tvConfirm.setOnClickListener(::onConfirmTextClicked)
        } else {
            binding.tvConfirm.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.defaultTextColorLight
                )
            )
            // With no click listener the confirm text ignores taps, whatever
            // onConfirmClickedListener holds.
            binding.tvConfirm.setOnClickListener(null)
        }
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            binding.pbBottomConfirmationBar.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the space of both texts, so the bar's layout does
            // not shift while the progress bar shows.
            binding.tvConfirm.visibility = View.INVISIBLE
            binding.tvCancel.visibility = View.INVISIBLE
        } else {
            binding.pbBottomConfirmationBar.visibility = View.GONE
            binding.tvConfirm.visibility = View.VISIBLE
            binding.tvCancel.visibility = View.VISIBLE
        }
    }

    fun setSelectionCount(count: Int) {
        if (count > 0) {
            // Formats the bottom_confirmation_count string with the stored text and the count, for
            // example a count of 3. At 0 or below, the stored text is shown alone.
            val newText =
                context.getString(R.string.bottom_confirmation_count, confirmationText, count)
            binding.tvConfirm.setText(newText)
        } else {
            binding.tvConfirm.setText(confirmationText)
        }
    }

    private fun onCancelButtonClicked(view: View) {
        onCancelClickedListener?.invoke()
    }

    private fun onConfirmButtonClicked(view: View) {
        onConfirmClickedListener?.invoke()
    }

    private fun onConfirmTextClicked(view: View) {
        onConfirmClickedListener?.invoke()
    }

    fun showWithStringRes(
        @StringRes stringRes: Int,
        onCancelClickedListener: () -> Unit,
        onConfirmClickedListener: () -> Unit,
    ) {
        val confirmationString = context.getString(stringRes)

        // Delegates so both entry points set the text, callbacks and visibility the same way.
        show(
            confirmationString,
            onCancelClickedListener = onCancelClickedListener,
            onConfirmClickedListener = onConfirmClickedListener,
        )
    }
}
