/*
 * Binds the weekly recipes block, in which a date selector holds a recipe list for each date and
 * two recipe cards show the recipes of the selected date. The constructor sets the selector's
 * listener once. bind only sets the title and gives the selector its map from date to recipes, so
 * the cards change only when the selector calls that listener.
 */
package app.home.blocks

import android.content.Context
import android.view.View
import app.binding.HomeMarmitonWeekItemBinding
import app.ui.OrientationUtils
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import home.HomeAdapter
import tracking.AnalyticsDispatcher
import tracking.Screen

class WeekRecipesViewHolder(private val context: Context, val binding: HomeMarmitonWeekItemBinding, private val onRecipeClicked: ((RecipeSummaryEntity) -> Unit), screen: Screen) : HomeAdapter.BaseHolder(binding.root) {


  init {
    // The ratio is fixed once at construction. Tablets get 16:9 in landscape and 4:3 otherwise,
    // and other devices get 16:19.
    val aspectRatio = when {
      OrientationUtils.isTablet(context) ->
        if (OrientationUtils.isLandscape(context.resources))
          "16:9" else "4:3"
      else -> "16:19"
    }

    binding.ldlWeek.onDateSelectedListener = { weekRecipes: List<RecipeSummaryEntity>, pos: Int ->
        when {
          // Both cards are hidden so the recipes of the previously selected date do not stay
          // visible.
          weekRecipes.isEmpty() -> {
            // no recipes so we hide the two recipe_summary views by default
            binding.recipe1.visibility = View.GONE
            binding.recipe2.visibility = View.GONE
          }
          weekRecipes.size == 1 -> {
            // one recipe only we set it up on the first recipe_summary
            binding.recipe1.visibility = View.VISIBLE
            binding.recipe1.bind(weekRecipes[0], onItemClick = {
              AnalyticsDispatcher.trackWeeklyRecipeClick(it,pos*2, screen)
              onRecipeClicked(it)
            }, screen = screen, dimensionRatio = aspectRatio)
            binding.recipe2.visibility = View.GONE
          }
          else -> { // at least two recipes : we display them
            binding.recipe1.visibility = View.VISIBLE
            // Tracked indices are pos*2 and pos*2+1, so pos 3 reports 6 and 7. Any recipes past
            // the second are not shown.
            binding.recipe1.bind(weekRecipes[0], onItemClick = {
              AnalyticsDispatcher.trackWeeklyRecipeClick(it,pos*2, screen)
              onRecipeClicked(it)
            }, screen = screen, dimensionRatio = aspectRatio)
            binding.recipe2.visibility = View.VISIBLE
            binding.recipe2.bind(weekRecipes[1], onItemClick = {
              AnalyticsDispatcher.trackWeeklyRecipeClick(it,(pos*2)+1, screen)
              onRecipeClicked(it)
            }, screen = screen, dimensionRatio = aspectRatio)

          }
        }
    }
  }

  override fun bind(item: HomeAdapter.HomeItem?) {
    val homeMarmitonWeekBlock = (item as? HomeAdapter.HomeItem.BlockItem.MarmitonWeekItem)?.block ?: return

    binding.tvTitle.visibility = homeMarmitonWeekBlock.title?.let { View.VISIBLE } ?: View.GONE
    binding.tvTitle.text = homeMarmitonWeekBlock.title
    // If two entries share a date, associate keeps the recipes of the later one.
    binding.ldlWeek.weekRecipes = homeMarmitonWeekBlock.dates.associate { it.date to it.recipes }
  }
}
