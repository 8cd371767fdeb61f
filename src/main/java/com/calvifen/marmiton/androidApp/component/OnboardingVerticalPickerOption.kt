/*
 * Onboarding picker option that inflates its vertical layout and exposes its card, icon and text
 * views to OptionCardLayout through the three overrides. The binding property is initialized
 * before the constructor body runs, so bindAttributes sees inflated views.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import app.binding.OnboardingVerticalPickerOptionBinding
import app.ui.widgets.OptionCardLayout

class OnboardingVerticalPickerOption : OptionCardLayout {

    private val binding: OnboardingVerticalPickerOptionBinding =
        OnboardingVerticalPickerOptionBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        bindAttributes(attrs)
    }

    override fun getCardView(): MaterialCardView {
        return binding.cardView
    }

    override fun getIvIcon(): ImageView {
        return binding.icon
    }

    override fun getTvText(): TextView {
        return binding.text
    }
}
