/*
 * Lets the user choose one of three cooking skill levels, then passes the choice to the hosting
 * CompleteProfileActivity. Card clicks go through small handlers into selectLevel, which records
 * the level, marks only that card as selected and turns on the next button. onNextClicked copies
 * the recorded level into the host's profileSettings and advances the host's step sequence.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.CompleteProfileSkillBinding
import app.ui.FragmentBuilder
import v.ResultFragment
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity

class SkillLevelFragment : ResultFragment() {
    companion object {
        fun newInstance(): SkillLevelFragment {
            return FragmentBuilder.of(SkillLevelFragment()).build()
        }
    }

    private lateinit var binding: CompleteProfileSkillBinding

    /**
     * Holds the last level clicked, or null until a card is tapped.
     */
    private var selectedLevel: ProfileEntity.Skills? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CompleteProfileSkillBinding.inflate(layoutInflater)
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.beginnerOption.getCardView().setOnClickListener(::onBeginnerClicked)
        binding.intermediateOption.getCardView().setOnClickListener(::onIntermediateClicked)
        binding.chefOption.getCardView().setOnClickListener(::onChefClicked)

        binding.nextButton.setOnClickListener(::onNextClicked)
    }

    /**
     * Clearing all three flags before setting one keeps only one card selected; null leaves all
     * cleared and disables next.
     */
    private fun selectLevel(level: ProfileEntity.Skills?) {
        selectedLevel = level

        // Reset all selections
        binding.beginnerOption.isSelected = false
        binding.intermediateOption.isSelected = false
        binding.chefOption.isSelected = false

        // Update selected state
        when (level) {
            ProfileEntity.Skills.BEGINNER -> binding.beginnerOption.isSelected = true
            ProfileEntity.Skills.INTERMEDIATE -> binding.intermediateOption.isSelected = true
            ProfileEntity.Skills.CHEF -> binding.chefOption.isSelected = true
            null -> {}
        }
        // The button is enabled only once a non-null level has been chosen here.
        binding.nextButton.isEnabled = level != null
    }

    /**
     * Unlike the goal step, there is no null check here: whatever selectedLevel holds is assigned,
     * and nothing happens if the host is a different activity.
     */
    private fun onNextClicked(view: View) {
        (activity as? CompleteProfileActivity)?.apply {
            profileSettings = selectedLevel
            goToNextStep()
        }
    }

    private fun onBeginnerClicked(view: View) {
        selectLevel(ProfileEntity.Skills.BEGINNER)
    }

    private fun onIntermediateClicked(view: View) {
        selectLevel(ProfileEntity.Skills.INTERMEDIATE)
    }

    private fun onChefClicked(view: View) {
        selectLevel(ProfileEntity.Skills.CHEF)
    }
}
