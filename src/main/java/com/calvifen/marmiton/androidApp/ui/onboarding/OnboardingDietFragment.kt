/*
 * Shows an onboarding step where the user picks any number of diets from a horizontally paged
 * carousel, then stores the choice on CompleteProfileActivity. A ViewPager2 hosts DietAdapter, and
 * pageChangeCallback updates the description text and both chevrons for whichever page becomes
 * current. The adapter reports every selection toggle through onSelectionChanged, which enables
 * the next button only while at least one diet is selected. Skip stores an empty list and continue
 * stores the selected diets; both then call goToNextStep.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.binding.CompleteProfileDietFragmentBinding
import app.binding.CompleteProfileDietItemBinding
import com.calvifen.marmiton.activities.R
import app.list.SelectableListAdapter
import v.ResultFragment
import app.ui.ConnectivityUtils
import app.ui.FragmentBuilder
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity.DietType

class OnboardingDietFragment : ResultFragment() {

    companion object {
        /**
         * The order of this list fixes the pager positions: position 0 is VEGETARIAN and position
         * 4 is ANYTHING.
         */
        private val diets = listOf(
            DietType.VEGETARIAN,
            DietType.PESCETARIAN,
            DietType.VEGAN,
            DietType.GLUTENFREE,
            DietType.ANYTHING,
        )

        fun newInstance() = FragmentBuilder.of(OnboardingDietFragment()).build()
    }

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read in
     * onViewCreated.
     */
    private val adapter by lazy { DietAdapter(requireContext(), diets) }
    private lateinit var binding: CompleteProfileDietFragmentBinding

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The pager is moved one page back and then returned, both without animation and with the
        // callback unregistered, so onPageSelected does not run. For example, 3 goes to 2 and back
        // to 3, 1 goes to 0 and back to 1, and 0 stays at 0. The chevrons are therefore recomputed
        // here by hand.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Re-select the current page without triggering the page callback
            val currentItem = binding.dietsPager.currentItem
            binding.dietsPager.unregisterOnPageChangeCallback(pageChangeCallback)
            binding.dietsPager.setCurrentItem(if(currentItem > 1) currentItem -1 else 0 , false)
            binding.dietsPager.setCurrentItem(currentItem, false)
            binding.dietsPager.registerOnPageChangeCallback(pageChangeCallback)

            // The left chevron shows only away from page 0, and both chevrons stay hidden while
            // ConnectivityUtils reports no connection.
            binding.chevronLeft.visibility = if (binding.dietsPager.currentItem != 0 && ConnectivityUtils.isConnected(requireContext())) View.VISIBLE else View.GONE
            // The right chevron hides from lastIndex - 1 of DietType.values() onward. With
            // lastIndex 5, it is hidden on positions 4 and 5.
            binding.chevronRight.visibility = if (binding.dietsPager.currentItem >= DietType.values().lastIndex - 1 || !ConnectivityUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater and no parent, so the layout's root is
        // returned unattached.
        binding = CompleteProfileDietFragmentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.dietsPager.adapter = adapter
        // Turning off clipping and padding the inner RecyclerView lets the neighbouring pages peek
        // in at both edges. MarginPageTransformer then adds the gap between pages.
        binding.dietsPager.clipToPadding = false
        binding.dietsPager.clipChildren = false
        // Keeps two pages on each side laid out, so the peeking neighbours are bound before they
        // scroll in.
        binding.dietsPager.offscreenPageLimit = 2
        val padding = resources.getDimensionPixelSize(R.dimen.onboarding_diet_padding)
        val spacing = resources.getDimensionPixelSize(R.dimen.onboarding_diet_spacingX)

        (binding.dietsPager.getChildAt(0) as RecyclerView).apply {
            clipToPadding = false
            setPadding(padding, 0, padding, 0)
        }
        binding.dietsPager.setPageTransformer(MarginPageTransformer(spacing))
        // The callback is registered before page 0 is selected, so it is already in place for the
        // first page's description and chevrons.
        binding.dietsPager.registerOnPageChangeCallback(pageChangeCallback)
        binding.dietsPager.setCurrentItem(0)

        binding.dietsIndicator.setViewPager2(binding.dietsPager)

        // The button only changes here, on item clicks. Until the first click, its enabled state
        // comes from the layout.
        adapter.onSelectionChanged = { selectedDiets ->
            binding.nextButton.isEnabled = selectedDiets.isNotEmpty()
        }

        binding.allDiets.setOnClickListener { onSkipClick(it) }
        binding.nextButton.setOnClickListener { onContinueClick(it) }
        binding.chevronLeft.setOnClickListener { onPreviousClick(it) }
        binding.chevronRight.setOnClickListener { onNextClick(it) }
    }

    /**
     * Discards any selection the user has made. Nothing happens if the host activity is not a
     * CompleteProfileActivity.
     */
    private fun onSkipClick(view: View) {
        (activity as? CompleteProfileActivity)?.run {
            lookingFor = emptyList()
            goToNextStep()
        }
    }

    private fun onContinueClick(view: View) {
        (activity as? CompleteProfileActivity)?.run {
            // Selection state lives in the adapter, so the order and content of the result come
            // from SelectableListAdapter.
            lookingFor = adapter.getSelectedItems()
            goToNextStep()
        }
    }

    private fun onPreviousClick(view: View) {
        if (binding.dietsPager.currentItem > 0) {
            binding.dietsPager.setCurrentItem(binding.dietsPager.currentItem - 1, true)
        }
    }

    private fun onNextClick(view: View) {
        // The upper bound comes from the DietType enum, not from the adapter's list.
        if (binding.dietsPager.currentItem < DietType.values().size - 1) {
            binding.dietsPager.setCurrentItem(binding.dietsPager.currentItem + 1, true)
        }
    }

    /**
     * Kept as a single property so that onConfigurationChanged can unregister and re-register the
     * same instance that onViewCreated added. binding is only read inside the callback, so
     * construction does not depend on it.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Any item not listed here sets the description to null, which clears it.
            binding.dietDescription.text = when (adapter.getItem(position)) {
                DietType.VEGETARIAN -> {
                    requireContext().getString(R.string.onboarding_diet_vegetarian_description)
                }
                DietType.PESCETARIAN -> {
                    requireContext().getString(R.string.onboarding_diet_pescetarian_description)
                }
                DietType.VEGAN -> {
                    requireContext().getString(R.string.onboarding_diet_vegan_description)
                }
                DietType.GLUTENFREE -> {
                    requireContext().getString(R.string.onboarding_diet_gluten_free_description)
                }
                DietType.ANYTHING -> {
                    requireContext().getString(R.string.onboarding_diet_anything_description)
                }
                else -> null
            }

            // Uses the same rules as onConfigurationChanged, but based on the newly selected
            // position.
            binding.chevronLeft.visibility = if (position == 0 || !ConnectivityUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
            binding.chevronRight.visibility = if (position >= DietType.values().lastIndex - 1 || !ConnectivityUtils.isConnected(requireContext())) View.GONE else View.VISIBLE
        }
    }

    /**
     * Selection is tracked by position inside SelectableListAdapter; this subclass only supplies
     * the views and the change notification.
     */
    private class DietAdapter(private val context: Context, data: List<DietType>) : SelectableListAdapter<DietType, DietAdapter.DietViewHolder>(context, data) {

        /**
         * Receives the complete current selection after every toggle, not only the item that
         * changed.
         */
        var onSelectionChanged: ((List<DietType>) -> Unit)? = null

        override fun onBindViewHolder(holder: DietViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DietViewHolder {
            return DietViewHolder(
                CompleteProfileDietItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        inner class DietViewHolder(private val binding: CompleteProfileDietItemBinding) : RecyclerView.ViewHolder(binding.root) {

            /**
             * The listener is set once per holder and reads adapterPosition at click time, so a
             * recycled holder acts on the item it currently shows.
             */
            init {
                binding.cvPictureFood.setOnClickListener { onItemClick(it) }
            }

            private fun onItemClick(view: View) {
                // Flips the selected flag at this position, then publishes the whole selection to
                // the fragment.
                setSelected(adapterPosition, !isSelected(adapterPosition), false)
                onSelectionChanged?.invoke(getSelectedItems())
            }

            fun bind(item: DietType?) {

                // The else branch leaves the image and title unchanged, so a recycled holder would
                // keep the previous item's content.
                when (item) {
                    DietType.VEGETARIAN -> {
                        binding.ivDietPicture.setImageResource(R.drawable.onboarding_diet_vegetarian)
                        binding.tvDietTitle.text = context.getString(R.string.onboarding_diet_vegetarian_title)
                    }
                    DietType.PESCETARIAN -> {
                        binding.ivDietPicture.setImageResource(R.drawable.onboarding_diet_pecetarian)
                        binding.tvDietTitle.text = context.getString(R.string.onboarding_diet_pescetarian_title)
                    }
                    DietType.VEGAN -> {
                        binding.ivDietPicture.setImageResource(R.drawable.onboarding_diet_vegan)
                        binding.tvDietTitle.text = context.getString(R.string.onboarding_diet_vegan_title)
                    }
                    DietType.GLUTENFREE -> {
                        binding.ivDietPicture.setImageResource(R.drawable.onboarding_diet_gluten_free)
                        binding.tvDietTitle.text = context.getString(R.string.onboarding_diet_gluten_free_title)
                    }
                    DietType.ANYTHING -> {
                        binding.ivDietPicture.setImageResource(R.drawable.onboarding_diet_anything)
                        binding.tvDietTitle.text = context.getString(R.string.onboarding_diet_anything_title)
                    }
                    else -> {
                    }
                }

                // Selected cards get a corail_1 stroke and checkbox tint. Unselected cards get a
                // white stroke and a poivre_3 tint.
                if (isSelected(adapterPosition)) {
                    binding.cbPicturesFood.isChecked = true
                    binding.cvPictureFood.setStrokeColor(ContextCompat.getColor(context, R.color.corail_1))
                    binding.cbPicturesFood.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.corail_1))
                } else {
                    binding.cbPicturesFood.isChecked = false
                    binding.cvPictureFood.setStrokeColor(ContextCompat.getColor(context, R.color.white))
                    binding.cbPicturesFood.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.poivre_3))
                }
            }
        }
    }
}
