/*
 * Binds a home block that holds one recipe, with an optional title above it, and passes recipe
 * clicks and the screen on to the nested recipe view.
 */
package app.home.blocks

import android.content.Context
import android.view.View
import app.binding.HomeRecipeItemBinding
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import home.HomeAdapter
import tracking.Screen

class RecipeListViewHolder(private val context: Context, private val binding: HomeRecipeItemBinding, val onRecipeClicked: ((RecipeSummaryEntity) -> Unit), private var screen: Screen)
    : HomeAdapter.BaseHolder(binding.root) {

    override fun bind(item: HomeAdapter.HomeItem?) {
        (item as? HomeAdapter.HomeItem.BlockItem.RecipeBlockItem)?.block?.let { recipeBlock ->
            binding.title.visibility  = recipeBlock.title?.let { View.VISIBLE } ?: View.GONE
            binding.title.text        = recipeBlock.title
            // The lambda forwards the clicked recipe to onRecipeClicked unchanged.
            binding.recipeItem.bind(recipeBlock.recipe, { onRecipeClicked(it) }, screen)
        }
    }
}
