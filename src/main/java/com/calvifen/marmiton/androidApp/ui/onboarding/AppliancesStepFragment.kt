package com.calvifen.marmiton.androidApp.ui.onboarding

import app.adapter.EquipmentAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import v.ResultFragment
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity
import app.binding.CompleteProfileEquipmentFragmentBinding
import app.ui.FragmentBuilder

class AppliancesStepFragment : ResultFragment() {

    companion object {
        /**
         * Display order of the grid; with 3 columns these 9 entries fill exactly three rows.
         */
        private val APPLIANCES: List<ProfileEntity.ApplianceType> = listOf(
            ProfileEntity.ApplianceType.OVEN,
            ProfileEntity.ApplianceType.MICROWAVE,
            ProfileEntity.ApplianceType.BURNER,
            ProfileEntity.ApplianceType.FRYER,
            ProfileEntity.ApplianceType.PRESSURE_COOKER,
            ProfileEntity.ApplianceType.PLANCHA,
            ProfileEntity.ApplianceType.FOOD_PROCESSOR,
            ProfileEntity.ApplianceType.WOK,
            ProfileEntity.ApplianceType.BARBECUE,
        )

        fun newInstance(): AppliancesStepFragment {
            return FragmentBuilder.newBuilder(AppliancesStepFragment())
                .build() as AppliancesStepFragment
        }
    }

    /**
     * Lazy because requireContext() throws before the fragment is attached; first touched in
     * onViewCreated, and the same instance holds the selection read on continue.
     */
    private val adapter by lazy { EquipmentAdapter(requireContext(), APPLIANCES) }

    private lateinit var binding: CompleteProfileEquipmentFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CompleteProfileEquipmentFragmentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.equipmentList.apply {
            layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
            adapter = this@AppliancesStepFragment.adapter
        }

        binding.nextButton.setOnClickListener { onContinueClick(it) }
    }

    private fun onContinueClick(view: View) {
        (activity as? CompleteProfileActivity)?.apply {
            setDietPreferences(adapter.getSelected())
            goToNextStep()
        }
    }
}
