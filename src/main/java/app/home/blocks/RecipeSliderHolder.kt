/*
 * Shows a recipe block as a horizontal slider whose setup depends on the device. On tablets, items
 * snap to the start edge, are spaced by a decoration and have a capped width. On other devices,
 * each item fills the width, the list pages one item at a time and a page indicator follows it.
 * The init block chooses this setup once. bind sets the title, the click handler with tracking,
 * and the recipes. The inner adapter sizes each item view whenever it is attached, using the same
 * tablet check and, on tablets, the current orientation.
 */
package app.home.blocks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.component.RecipeSummaryItem
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import app.binding.HomeRecipesSliderItemBinding
import app.list.HorizontalSpacingDecoration
import app.list.SelectableListAdapter
import app.ui.OrientationUtils
import home.HomeAdapter
import snap.GravitySnapHelper
import tracking.AnalyticsDispatcher
import tracking.Screen

class RecipeSliderHolder(
        val context: Context,
        private val binding: HomeRecipesSliderItemBinding,
        val onRecipeClicked: (RecipeSummaryEntity) -> Unit,
        var screen: Screen
) : HomeAdapter.BaseHolder(binding.root) {

    companion object

    /**
     * maxWidth is null when the context is not an Activity. Otherwise a 1000 px wide display gives
     * 400.
     */
    private val adapter by lazy {
        // item width on tablets: 40% of the display width, when an activity is available
        val maxWidth = (context as? Activity)?.windowManager?.defaultDisplay?.width?.let { (it * 0.4f).toInt() }
        RecipeSliderAdapter(context, onRecipeClicked, maxWidth)
    }

    /**
     * Both helpers are lazy, so only the one used by the chosen branch is ever created.
     */
    private val snapHelper by lazy { PagerSnapHelper() }
    private val gravitySnapHelper by lazy { GravitySnapHelper(Gravity.START) }

    init {
        binding.slider.let { list ->
            list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = adapter
        }

        if(OrientationUtils.isTablet(context)) {
            binding.indicator.visibility = View.GONE
            // Attached only when no fling listener is set yet, leaving an existing one in place.
            if(binding.slider.onFlingListener == null)
                gravitySnapHelper.attachToRecyclerView(binding.slider)
            binding.slider.addItemDecoration(HorizontalSpacingDecoration(R.dimen.home_marginX))
        }
        else {
            // The indicator is given the same pager helper, so it tracks the page that snapping
            // settles on.
            snapHelper.attachToRecyclerView(binding.slider)
            binding.indicator.visibility = View.VISIBLE
            binding.indicator.attachToRecyclerView(binding.slider, snapHelper)
            // The observer lets the indicator follow changes to the adapter's item count.
            adapter.registerAdapterDataObserver(binding.indicator.adapterDataObserver)
        }
    }

    override fun bind(item: HomeAdapter.HomeItem?) {
        if (item is HomeAdapter.HomeItem.BlockItem.RecipesSliderBlockItem) {
            val block = item.block
            val screen = item.screen
            binding.title.visibility = if (block.title != null) View.VISIBLE else View.GONE
            binding.title.text = block.title
            // The item views read the adapter's onRecipeClicked at click time, so this replacement
            // also reaches views that are already bound.
            adapter.onRecipeClicked = {
                onRecipeClicked(it)
                block.trackingTag?.let { tag ->
                    AnalyticsDispatcher.trackRecipeBlockClick(screen, it, tag, block.title, block.recipes.indexOf(it))
                }
            }
            adapter.setItems(block.recipes)
        }
    }

    inner class RecipeSliderAdapter(
            context: Context,
            var onRecipeClicked: (RecipeSummaryEntity) -> Unit,
            private val itemWidth: Int?
    ) : SelectableListAdapter<RecipeSummaryEntity, RecipeSliderAdapter.SliderItemHolder>(context) {

        inner class SliderItemHolder(val item: RecipeSummaryItem)
            : RecyclerView.ViewHolder(item) {

            fun bind(entity: RecipeSummaryEntity?) {
                entity?.let {
                    // onRecipeClicked here resolves to the adapter's var. screen is the holder's
                    // constructor property, while the tracking in bind uses the screen carried by
                    // the item.
                    item.bind(it, onItemClick = { onRecipeClicked(it) }, screen = screen)
                }
            }
        }

        /**
         * Sizing runs on every attach, not once at creation, so recycled views follow the current
         * device type and orientation. On tablets, the width is itemWidth, or MATCH_PARENT when it
         * is null, and the picture ratio is 16:9 in landscape and 4:3 in portrait. Otherwise the
         * item fills the width, has home_marginX on both sides and uses a 19:16 picture.
         */
        override fun onViewAttachedToWindow(holder: SliderItemHolder) {
            super.onViewAttachedToWindow(holder)
            // The params are edited and assigned back, which makes the view request a new layout
            // with them.
            holder.item.layoutParams = (holder.item.layoutParams as? RecyclerView.LayoutParams)?.also {
                if(OrientationUtils.isTablet(context)) {
                    it.width = itemWidth ?: ViewGroup.LayoutParams.MATCH_PARENT
                    (holder.item.binding.pictureImage.layoutParams as? ConstraintLayout.LayoutParams)?.also { layout ->
                        layout.dimensionRatio = if(OrientationUtils.isLandscape(context.resources)) "16:9" else "4:3"
                    }
                }
                else {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    context.resources.getDimensionPixelSize(R.dimen.home_marginX).let { margin ->
                        it.marginStart = margin
                        it.marginEnd = margin
                    }
                    (holder.item.binding.pictureImage.layoutParams as? ConstraintLayout.LayoutParams)?.also { layout ->
                        layout.dimensionRatio = "19:16"
                    }
                }
            }
        }

        /**
         * The item view is built in code rather than inflated against the parent.
         */
        @SuppressLint("InflateParams")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                SliderItemHolder(RecipeSummaryItem(context))

        override fun onBindViewHolder(holder: SliderItemHolder, position: Int) =
                holder.bind(getItem(position))
    }
}
