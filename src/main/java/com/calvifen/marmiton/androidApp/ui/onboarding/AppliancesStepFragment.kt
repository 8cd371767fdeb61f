/*
 * Shows a fixed list of nine kitchen appliances in a three-column grid where the user can pick
 * some. When the next button is tapped, it hands the picked items to the hosting
 * CompleteProfileActivity and asks it to advance. The grid's adapter is built lazily from the
 * fixed list the first time onViewCreated touches it. If the host is not a
 * CompleteProfileActivity, a tap stores nothing and does not advance.
 */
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
         * The order of this list is the order of cells in the grid, filled left to right three per
         * row, so nine entries make three full rows.
         */
        private val APPLIANCES: List<ProfileEntity.Equipment> = listOf(
            ProfileEntity.Equipment.OVEN,
            ProfileEntity.Equipment.MICROWAVE,
            ProfileEntity.Equipment.BURNER,
            ProfileEntity.Equipment.FRYER,
            ProfileEntity.Equipment.PRESSURE_COOKER,
            ProfileEntity.Equipment.PLANCHA,
            ProfileEntity.Equipment.FOOD_PROCESSOR,
            ProfileEntity.Equipment.WOK,
            ProfileEntity.Equipment.BARBECUE,
        )

        fun newInstance(): AppliancesStepFragment {
            return FragmentBuilder.of(AppliancesStepFragment())
                .build()
        }
    }

    /**
     * This is lazy because requireContext() needs an attached fragment. It is first touched in
     * onViewCreated and then kept for the life of the fragment instance, so the selection is held
     * by this adapter.
     */
    private val adapter by lazy { EquipmentAdapter(requireContext(), APPLIANCES) }

    private lateinit var binding: CompleteProfileEquipmentFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CompleteProfileEquipmentFragmentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rvEquipment.apply {
            layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
            adapter = this@AppliancesStepFragment.adapter
        }

        binding.btnNext.setOnClickListener { onContinueClick(it) }
    }

    /**
     * The host is cast safely, so a tap under any other activity is silently ignored.
     */
    private fun onContinueClick(view: View) {
        (activity as? CompleteProfileActivity)?.apply {
            // This is assigned before goToNextStep is called, so the value is already set when the
            // host advances.
            dietPreferences = adapter.getSelectedItems()
            goToNextStep()
        }
    }
}
