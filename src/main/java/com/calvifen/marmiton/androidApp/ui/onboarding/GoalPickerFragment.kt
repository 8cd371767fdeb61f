/*
 * Lets the user pick one of four goals on option cards and passes the choice to the hosting
 * CompleteProfileActivity. Each card's click handler calls selectGoal, which stores the goal in
 * selectedGoal, marks only that card as selected and turns on the next button. onViewCreated wires
 * the listeners and then posts a sizing pass, so it runs after layout; that pass gives every
 * option label one text size and one width. onNextClicked reads selectedGoal, hands it to the host
 * and asks the host to advance.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import app.binding.LookingForBinding
import app.ui.FragmentBuilder
import v.ResultFragment
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import kotlin.math.roundToInt

class GoalPickerFragment : ResultFragment() {
    companion object {
        fun newInstance(): GoalPickerFragment {
            return FragmentBuilder.of(GoalPickerFragment()).build()
        }
    }

    /**
     * Assigned in onCreateView, so it must not be read before then.
     */
    private lateinit var binding: LookingForBinding

    /**
     * Stays null until a card is clicked, and onNextClicked ignores clicks while it is null.
     */
    private var selectedGoal: ProfileEntity.LookingFor? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LookingForBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.inspirationOption.getCardView().setOnClickListener(::onInspirationClicked)
        binding.organizationOption.getCardView().setOnClickListener(::onOrganizationClicked)
        binding.becomingChefOption.getCardView().setOnClickListener(::onBecomingChefClicked)
        binding.eatHealthierOption.getCardView().setOnClickListener(::onEatHealthierClicked)

        binding.nextButton.setOnClickListener(::onNextClicked)

        scheduleTextSizing()
    }

    private fun scheduleTextSizing() {
        // Posting defers the pass until after layout, so option and icon widths are measured
        // rather than 0; with zero widths the cap in syncOptionWidths would be zero or negative.
        binding.lookingForLayout.post(::syncOptionWidths)
    }

    // Gives all options the smallest text size among them and one shared label width.
    private fun syncOptionWidths() {
        val options = listOf(
            binding.inspirationOption,
            binding.organizationOption,
            binding.becomingChefOption,
            binding.eatHealthierOption
        )

        // Text sizes are in pixels, and the smallest one wins; for example, sizes of 42, 36 and 40
        // give 36.
        val textSize = options.minOf { it.getTvText().textSize }

        options.forEach { option ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A single preset size pins auto-size to that value (unit 0 is pixels), and the
                // toInt truncates it, so 36.7 becomes 36.
                option.getTvText().setAutoSizeTextTypeUniformWithPresetSizes(intArrayOf(textSize.toInt()), 0)
            } else {
                option.getTvText().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }

            // This first pass sets each label to its own text width at the shared size; the second
            // pass below overwrites it.
            val measuredTextWidth = TextPaint().apply { this.textSize = textSize }
                .measureText(option.getTvText().text.toString())

            option.getTvText().updateLayoutParams { width = measuredTextWidth.toInt() }
        }

        val finalWidth = options.map { option ->
            val textPaint = TextPaint().apply { this.textSize = textSize }
            // This adds 20% slack; text 200 px wide yields 240.
            val naturalTextWidth = textPaint.measureText(option.getTvText().text.toString()) * 1.2
            // The cap is 80% of the card width left after the icon; a 400 px card with an 80 px
            // icon gives 256, so the example above keeps 240.
            val maxAllowedWidth = (option.width - option.getIvIcon().width) * 0.8
            // The widest capped value across all options is then applied to every label, so the
            // labels line up.
            minOf(naturalTextWidth, maxAllowedWidth)
        }.maxOf { it }

        options.forEach { option ->
            option.getTvText().updateLayoutParams { width = finalWidth.roundToInt() }
        }
    }

    /**
     * Passing null clears every card and disables the next button.
     */
    private fun selectGoal(goal: ProfileEntity.LookingFor?) {
        selectedGoal = goal

        // Reset all selections
        binding.inspirationOption.isSelected = false
        binding.organizationOption.isSelected = false
        binding.becomingChefOption.isSelected = false
        binding.eatHealthierOption.isSelected = false

        // Update selected state
        when (goal) {
            ProfileEntity.LookingFor.INSPIRATION -> binding.inspirationOption.isSelected = true
            ProfileEntity.LookingFor.ORGANIZATION -> binding.organizationOption.isSelected = true
            ProfileEntity.LookingFor.BECOMING_CHEF -> binding.becomingChefOption.isSelected = true
            ProfileEntity.LookingFor.EAT_HEALTHIER -> binding.eatHealthierOption.isSelected = true
            null -> {}
        }
        binding.nextButton.isEnabled = goal != null
    }

    private fun onNextClicked(view: View) {
        // This guard stops the step from advancing with no goal; if the host is not
        // CompleteProfileActivity, the click does nothing.
        if (selectedGoal != null) {
            (activity as? CompleteProfileActivity)?.apply {
                profile = selectedGoal
                goToNextStep()
            }
        }
    }

    private fun onInspirationClicked(view: View) {
        selectGoal(ProfileEntity.LookingFor.INSPIRATION)
    }

    private fun onOrganizationClicked(view: View) {
        selectGoal(ProfileEntity.LookingFor.ORGANIZATION)
    }

    private fun onBecomingChefClicked(view: View) {
        selectGoal(ProfileEntity.LookingFor.BECOMING_CHEF)
    }

    private fun onEatHealthierClicked(view: View) {
        selectGoal(ProfileEntity.LookingFor.EAT_HEALTHIER)
    }
}
