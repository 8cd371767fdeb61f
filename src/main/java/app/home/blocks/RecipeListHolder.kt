/*
 * Shows a home-screen block of recipes as a horizontal carousel with an optional title. The
 * constructor sets up the list once: layout manager, start-aligned snapping, spacing and adapter.
 * bind fills the list from either a recipes-list block or a suggestions block. A suggestions block
 * is rebuilt as a RecipesList, so both kinds go through the same code. Each bind replaces the
 * adapter's items and its click handler, so clicks always refer to the block bound last.
 */
package app.home.blocks

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter
import com.calvifen.marmiton.shared.logic.home.HomeBlockEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import app.binding.HomeRecipesListItemBinding
import app.list.HorizontalSpacingDecoration
import home.HomeAdapter
import snap.GravitySnapHelper
import tracking.AnalyticsDispatcher

class RecipeListHolder(
        val context: Context,
        private val binding: HomeRecipesListItemBinding,
        private val onRecipeClicked: (RecipeSummaryEntity) -> Unit
) : HomeAdapter.BaseHolder(binding.root) {

    /**
     * Created on first use. Each item is given the width of the home_carousel_item_width
     * dimension, in pixels.
     */
    private val adapter by lazy {
        RecipeAdapter(context, onRecipeClicked::invoke, context.resources.getDimensionPixelSize(R.dimen.home_carousel_item_width))
    }

    init {
        binding.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val snapPager = GravitySnapHelper(Gravity.START)
        // Snapping is attached only when the list has no fling listener yet, so an existing one is
        // left in place.
        if(binding.list.onFlingListener == null)
            snapPager.attachToRecyclerView(binding.list)

        // The decoration is handed the dimension resource id, not a pixel value.
        binding.list.addItemDecoration(HorizontalSpacingDecoration(R.dimen.home_marginX))
        binding.list.adapter = adapter
    }

    override fun bind(item: HomeAdapter.HomeItem?) {
        // A list block, or the suggestions block ("for you") drawn the same way.
        val block = when (item) {
            is HomeAdapter.HomeItem.BlockItem.RecipesListBlockItem -> item.block
            is HomeAdapter.HomeItem.BlockItem.RecipesSuggestionsBlockItem -> item.block.run { HomeBlockEntity.RecipesList(title, trackingTag, recipes) }
            else -> null
        }
        // Any other item type gives a null block here, so the holder keeps whatever it showed
        // before.
        if (item is HomeAdapter.HomeItem.BlockItem && block != null) {
            val screen = item.screen
            binding.title.visibility = if(block.title != null) View.VISIBLE else View.GONE
            binding.title.text = block.title
            // Each recipe is wrapped together with the screen carried by the bound item.
            adapter.setItems(block.recipes.map { RecipeAdapter.ListItem.Recipe(it, screen) })
            // The handler first forwards to the constructor callback, then tracks the click only
            // when the block has a tracking tag. The position sent is the recipe's first index in
            // the block, so the third recipe gives 2, and a recipe not in the list gives -1.
            adapter.onRecipeClick = {
                onRecipeClicked(it)
                block.trackingTag?.let { tag ->
                    AnalyticsDispatcher.trackRecipeBlockClick(screen, it, tag, block.title, block.recipes.indexOf(it))
                }
            }
        }
    }
}
