/*
 * Shows a picker with two counts, seeded from the host CompleteProfileActivity's householdSize and
 * cookingLevel properties. On next, it writes the picker's counts back to those same properties
 * and advances. Those properties are the only shared state, so coming back to this step shows the
 * last stored values.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import v.ResultFragment
import app.binding.CompleteProfileHomeInfoBinding
import app.ui.FragmentBuilder

class PeopleStepFragment : ResultFragment() {

    companion object {
        fun newInstance(): PeopleStepFragment {
            return FragmentBuilder.of(PeopleStepFragment())
                .build()
        }
    }

    private lateinit var binding: CompleteProfileHomeInfoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CompleteProfileHomeInfoBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? CompleteProfileActivity)?.apply {
            // Seeding happens only when the host is a CompleteProfileActivity; otherwise the
            // picker keeps whatever values it starts with.
            binding.homeInfoPicker.adultCount = householdSize
            binding.homeInfoPicker.childrenCount = cookingLevel
        }

        binding.nextButton.setOnClickListener { onContinueClick(it) }
    }

    private fun onContinueClick(view: View) {
        (activity as? CompleteProfileActivity)?.apply {
            // This uses the same property-to-picker pairing as onViewCreated, so opening and
            // continuing without edits leaves both properties unchanged.
            householdSize = binding.homeInfoPicker.adultCount
            cookingLevel = binding.homeInfoPicker.childrenCount

            goToNextStep()
        }
    }
}
