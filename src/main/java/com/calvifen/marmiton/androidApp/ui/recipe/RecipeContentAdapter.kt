/*
 * Displays a recipe as a scrolling list of ad rows, step rows and a closing rating card, using one
 * holder type for each kind of row. getItemViewType maps each Item subtype to a view-type
 * constant. onCreateViewHolder inflates the matching binding and hands the holder the recipe,
 * servings or callbacks it needs, and onBindViewHolder passes the item to that holder's bind. Each
 * holder checks the item's subtype itself and ignores any other. Ad loading, rating clicks and
 * picture requests are not handled here; they are forwarded to the lambdas given to the
 * constructor.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.StepByStepItemAdBinding
import app.binding.StepByStepItemBinding
import app.binding.StepByStepItemFinalBinding
import app.list.SelectableListAdapter
import app.text.format.formatFraction
import app.text.format.pickPluralText
import app.ui.setPicture
import com.calvifen.marmiton.shared.logic.ingredient.IngredientQuantityEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeStepEntity

/**
 * servings is the count the quantities are scaled to, from the recipe's defaultServingsCount; the
 * three lambdas are passed unchanged to the holders that call them.
 */
class RecipeContentAdapter(
        context: Context,
        private val recipe: RecipeEntity,
        private val servings: Int,
        private val onAdRequested: (FrameLayout, Map<String, String?>) -> Unit,
        private val onAddPictureClicked: () -> Unit,
        private val onRateRecipeClicked: (Int) -> Unit
) : SelectableListAdapter<RecipeContentAdapter.Item, RecipeContentAdapter.BaseHolder>(context) {

    sealed class Item {
        class AdsItem(val adsParams: Map<String, String?>): Item()
        class StepItem(val position: Int, val step: RecipeStepEntity): Item()
        class EndItem(): Item()
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Item.AdsItem -> VIEW_TYPE_AD
            is Item.EndItem -> VIEW_TYPE_END
            is Item.StepItem -> VIEW_TYPE_STEP
            // A null item yields -1, which matches no constant, so onCreateViewHolder falls to its
            // else branch and builds a StepHolder whose bind then does nothing.
            null -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return when (viewType) {
            VIEW_TYPE_AD -> {
                BaseHolder.AdsHolder(StepByStepItemAdBinding.inflate(LayoutInflater.from(getContext()), parent, false), onAdRequested)
            }
            VIEW_TYPE_END -> {
                BaseHolder.EndHolder(StepByStepItemFinalBinding.inflate(LayoutInflater.from(getContext()), parent, false), recipe, onAddPictureClicked, onRateRecipeClicked)
            }
            else -> {
                // Handles VIEW_TYPE_STEP and also any unknown value, including the -1 returned for
                // null items.
                BaseHolder.StepHolder(StepByStepItemBinding.inflate(LayoutInflater.from(getContext()), parent, false), recipe, servings)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The view type and the item are looked up separately, so every holder receives a nullable
     * item and must check its subtype before using it.
     */
    sealed class BaseHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(item: Item?)

        class StepHolder(
                private val binding: StepByStepItemBinding,
                private val recipe: RecipeEntity,
                private val servings: Int
        ) : BaseHolder(binding) {
            // Scales the stored quantity by servings / defaultServingsCount; for example, 200 in a
            // 4-serving recipe shown for 2 servings becomes 200 * 2 / 4 = 100. The number and the
            // unit, with the short unit preferred, are joined by a space. A missing quantity
            // leaves only the unit, and if both are missing the result is an empty string.
            private fun formatQuantity(entity: IngredientQuantityEntity, servings: Int, defaultServingsCount: Int): String {
                val quantity = entity.quantity?.toFloat()?.times(servings)?.div(defaultServingsCount)

                return listOfNotNull(
                        quantity?.let { formatFraction(it) },
                        (entity.shortUnit ?: entity.unit)?.let { it.pickPluralText(quantity, true) }
                ).joinToString(" ")
            }

            // Holders are recycled, so all four ingredient rows are hidden first and only the rows
            // with data are shown again; without this reset a step with fewer ingredients would
            // keep rows from the previous step. Numbering is offset: entry 0 fills
            // ingredientLayout2 and entry 3 fills ingredientLayout5.
            private fun bindIngredients(list: List<IngredientQuantityEntity>, servings: Int, defaultServingsCount: Int) {
                binding.ingredientLayout2.isGone = true
                binding.ingredientLayout3.isGone = true
                binding.ingredientLayout4.isGone = true
                binding.ingredientLayout5.isGone = true
                // The no-ingredient text shows only when the list is empty.
                binding.noIngredientText.isGone = list.isNotEmpty()

                // Each slot is filled when the list has at least its index + 1 entries; only the
                // first four entries are shown.
                if (list.size >= 1) {
                    binding.ingredientLayout2.isVisible = true
                    binding.ingredientImage1.setPicture(list[0].ingredient.picture)
                    binding.ingredientText1.text = formatQuantity(list[0], servings, defaultServingsCount)
                }
                if (list.size >= 2) {
                    binding.ingredientLayout3.isVisible = true
                    binding.ingredientImage2.setPicture(list[1].ingredient.picture)
                    binding.ingredientText2.text = formatQuantity(list[1], servings, defaultServingsCount)
                }
                if (list.size >= 3) {
                    binding.ingredientLayout4.isVisible = true
                    binding.ingredientImage3.setPicture(list[2].ingredient.picture)
                    binding.ingredientText3.text = formatQuantity(list[2], servings, defaultServingsCount)
                }
                if (list.size >= 4) {
                    binding.ingredientLayout5.isVisible = true
                    binding.ingredientImage4.setPicture(list[3].ingredient.picture)
                    binding.ingredientText4.text = formatQuantity(list[3], servings, defaultServingsCount)
                }
            }

            override fun bind(item: Item?) {
                if (item is Item.StepItem) {
                    bindIngredients(item.step.stepIngredients, servings, recipe.defaultServingsCount)
                    // Lets links inside the HTML step text respond to taps.
                    binding.stepText.movementMethod = LinkMovementMethod.getInstance()

                    binding.stepText.text = HtmlCompat.fromHtml(item.step.stepText, HtmlCompat.FROM_HTML_MODE_LEGACY)

                    // The picture card's visibility is set in both branches, so a recycled holder
                    // never keeps the previous step's picture.
                    item.step.picture.let {
                        if (it == null) {
                            binding.pictureCard.isGone = true
                        } else {
                            binding.pictureCard.isVisible = true
                            binding.pictureImage.setPicture(it)
                        }
                    }

                }
            }
        }

        class EndHolder(
                private val binding: StepByStepItemFinalBinding,
                private val recipe: RecipeEntity,
                private val onAddPictureClicked: () -> Unit,
                private val onRateRecipeClicked: (Int) -> Unit
        ) : BaseHolder(binding) {
            override fun bind(item: Item?) {
                if (item is Item.EndItem) {
                    // Expects at least one top picture, because first() throws
                    // NoSuchElementException on an empty list.
                    binding.ivStepByStepPictureEnd.setPicture(recipe.topPictures.first())
                    // Listeners are set again on each bind and replace the earlier ones; each star
                    // reports its own rating, from 1 to 5.
                    binding.ivRatingStar1.setOnClickListener { onRateRecipeClicked(1) }
                    binding.ivRatingStar2.setOnClickListener { onRateRecipeClicked(2) }
                    binding.ivRatingStar3.setOnClickListener { onRateRecipeClicked(3) }
                    binding.ivRatingStar4.setOnClickListener { onRateRecipeClicked(4) }
                    binding.ivRatingStar5.setOnClickListener { onRateRecipeClicked(5) }
                    binding.tvAddPictureRating.setOnClickListener { onAddPictureClicked() }
                }
            }
        }

        class AdsHolder(
                private val binding: StepByStepItemAdBinding,
                private val onAdRequested: (FrameLayout, Map<String, String?>) -> Unit
        ) : BaseHolder(binding) {
            override fun bind(item: Item?) {
                if (item is Item.AdsItem) {
                    // The ad is requested on every bind, so a recycled or rebound ad row calls
                    // onAdRequested again with its container.
                    onAdRequested(binding.bannerAdContainer, item.adsParams)
                }
            }
        }
    }

    companion object {
        // View types returned by getItemViewType
        private const val VIEW_TYPE_AD = 1
        private const val VIEW_TYPE_END = 2
        private const val VIEW_TYPE_STEP = 3
    }
}
