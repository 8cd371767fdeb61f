package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.resources.PictureEntity
import app.binding.HorizontalPicturesBinding
import app.ui.PictureViews

class HorizontalPicturesLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var binding = HorizontalPicturesBinding.inflate(LayoutInflater.from(context), this)

    var addPictureClickedListener: (() -> Unit)? = null

    init {
        // Invisible rather than gone, so each hidden slot keeps its space and the constraints that
        // depend on it still hold.
        binding.addPicture1Layout.isInvisible = true
        binding.addPicture2Layout.isInvisible = true
        binding.picturesMoreText.isInvisible = true
        binding.picture1Icon.isInvisible = true
        binding.picture2Icon.isInvisible = true
        binding.picture3Icon.isInvisible = true
        binding.picture4Icon.isInvisible = true
    }

    fun bindRecipe(recipe: RecipeEntity, userRecipe: Boolean, showSliderPicture: (RecipeEntity, Int) -> Unit) {
        // Slider positions are offset by one for non-user recipes. For example, ivPicture3 opens
        // position 3 rather than 2. The "+N" text always opens position 0.
        val index = if (!userRecipe) 1 else 0
        binding.picture1Icon.setOnClickListener { showSliderPicture(recipe, index) }
        binding.picture2Icon.setOnClickListener { showSliderPicture(recipe, index + 1) }
        binding.picture3Icon.setOnClickListener { showSliderPicture(recipe, index + 2) }
        binding.picture4Icon.setOnClickListener { showSliderPicture(recipe, index + 3) }
        binding.picturesMoreText.setOnClickListener { showSliderPicture(recipe, 0) }
    }

    fun bindPictures(pictures: List<PictureEntity>, picturesSize: Int) {
        // Branches only turn views on; the starting state is what init set.
        when (pictures.size) {
            // An empty list hides the whole row so it takes no space.
            0 -> this.isGone = true
            1 -> {
                binding.addPicture1Layout.isVisible = true
                binding.picture1Icon.isVisible = true
            }
            2 -> {
                binding.addPicture2Layout.isVisible = true
                binding.picture1Icon.isVisible = true
                binding.picture2Icon.isVisible = true
                // Anchors the second add slot to the start of the first empty thumbnail position.
                // Reassigning layoutParams requests a new layout; params that are not
                // ConstraintLayout ones are left unchanged.
                val layoutParams = binding.addPicture2Layout.layoutParams
                val params = layoutParams as? LayoutParams
                params?.startToStart = binding.picture3Icon.id
                binding.addPicture2Layout.layoutParams = layoutParams
            }
            3 -> {
                binding.addPicture2Layout.isVisible = true
                binding.addPictureText.isGone = true
                binding.picture1Icon.isVisible = true
                binding.picture2Icon.isVisible = true
                binding.picture3Icon.isVisible = true
                val layoutParams = binding.addPicture2Layout.layoutParams
                val params = layoutParams as? LayoutParams
                params?.startToStart = binding.picture4Icon.id
                binding.addPicture2Layout.layoutParams = layoutParams
            }
            4 -> {
                binding.picture1Icon.isVisible = true
                binding.picture2Icon.isVisible = true
                binding.picture3Icon.isVisible = true
                binding.picture4Icon.isVisible = true
            }
            else -> {
                // With five or more pictures the fourth slot shows the remaining count instead
                binding.picture1Icon.isVisible = true
                binding.picture2Icon.isVisible = true
                binding.picture3Icon.isVisible = true
                binding.picturesMoreText.isVisible = true
                // picturesSize is the total count and can exceed the list size. Three thumbnails
                // are shown, so 8 pictures gives "+5".
                binding.picturesMoreText.text = "+${picturesSize - 3}"
            }
        }
        for ((index, picture) in pictures.withIndex()) {
            when (index) {
                0 -> PictureViews.setPictureWithCorners(
                    binding.picture1Icon,
                    picture,
                    R.dimen.horizontal_picture_corner_radius,
                    R.drawable.rounded_placeholder
                )
                1 -> PictureViews.setPictureWithCorners(
                    binding.picture2Icon,
                    picture,
                    R.dimen.horizontal_picture_corner_radius,
                    R.drawable.rounded_placeholder
                )
                2 -> PictureViews.setPictureWithCorners(
                    binding.picture3Icon,
                    picture,
                    R.dimen.horizontal_picture_corner_radius,
                    R.drawable.rounded_placeholder
                )
                // With five or more pictures the "+N" text fills the fourth slot, so that picture
                // is not loaded. Entries past index 3 are never drawn.
                3 -> if (pictures.size < 5) {
                    PictureViews.setPictureWithCorners(
                        binding.picture4Icon,
                        picture,
                        R.dimen.horizontal_picture_corner_radius
                    )
                }
            }
        }
        // Both add slots share one callback, read at click time, so the listener can be assigned
        // after binding.
        binding.addPicture1Layout.setOnClickListener {
            addPictureClickedListener?.invoke()
        }
        binding.addPicture2Layout.setOnClickListener {
            addPictureClickedListener?.invoke()
        }
    }
}
