/*
 * Feeds a RecyclerView from one list of ListItem entries: an optional header at the top, recipe
 * rows, banner ads placed at a fixed step, and a trailing loader. The list lives in
 * SelectableListAdapter's items, and getItemViewType maps each entry to a view type that
 * onCreateViewHolder turns into a holder. The header holder is not inflated here, so
 * setHeaderHolder must be called before a header is shown, or creation throws. Selection mode
 * changes what a tap on a recipe row does. Ad holders reuse a view cached through getAdView and
 * putAdView, or else load a banner in the activity's lifecycleScope.
 */
package com.calvifen.marmiton.androidApp.ui.recipe

import app.ads2.AdLoader
import ads.AdType
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListBottomLoaderItemBinding
import app.binding.SearchAdItemBinding
import com.calvifen.marmiton.androidApp.component.RecipeSummaryItem
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import io.didomi.sdk.Log
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import app.list.SelectableListAdapter
import tracking.Screen

class RecipeAdapter(
    context: Context,
    var onRecipeClick: ((RecipeSummaryEntity) -> Unit)? = null,
    private val itemWidth: Int? = null,
) : SelectableListAdapter<RecipeAdapter.ListItem, RecipeAdapter.BaseViewHolder>(context) {

    /**
     * RecipeViewHolder reads this at bind time; it changes only through setSelectionMode, which
     * also clears the selection and rebinds all rows.
     */
    var selectionMode = false
        private set
    /**
     * One instance is reused, and setLoading removes every LoadingItem before adding, so at most
     * one loader sits at the end.
     */
    private val loadingItem = ListItem.LoadingItem()
    /**
     * ensureHeader and addRecipes put this at index 0, and onCreateViewHolder needs headerHolder
     * to display it.
     */
    var header: ListItem.HeaderItem? = null
    private var headerHolder : BaseViewHolder? = null

    /**
     * Starts at 1 and is never reset, so ad indexes keep growing across insertAds calls: two calls
     * placing two ads each give 1, 2, then 3, 4.
     */
    private var adCount = 1
    private var adOffset = 0

    /**
     * Counts only Recipe entries, leaving out the header, ads and loader.
     */
    fun recipeCount() = items.filterIsInstance<ListItem.Recipe>().size

    /**
     * Earlier ads are removed first, and then one ad is inserted every `step` items. adOffset is
     * reset on each call, so placement starts again from the top. Example: step 5, offset 0
     * and 12 items puts ads at 5 and 10, because the list grows to 14 and 15 is past it.
     */
    fun insertAds(step: Int) {
        items.removeAll { it is ListItem.Ad }
        adOffset = 0
        while(adOffset + step < items.size) {
            adOffset+= step
            insertAt(adOffset, ListItem.Ad(AdType.BANNER_SEARCH_DYNFEED, adCount))
            adCount++
        }
        Log.e("[ADS] replaceRecipes add wrapper")
    }

    fun setHeaderHolder(holder: BaseViewHolder?) {
        headerHolder = holder
    }

    /**
     * Applied at attach, so every recycled holder of every type gets the fixed width; reassigning
     * layoutParams makes the view lay itself out again.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (itemWidth != null) {
            holder.item.layoutParams = holder.item.layoutParams.also {
                it.width = itemWidth
            }
        }
    }

    fun addRecipes(recipes: List<RecipeSummaryEntity>, screen: Screen) {
        // Replaces the whole list with the header, if any, followed by the recipes, so earlier ads
        // and the loader are dropped; setRecipes appends instead.
        setItems((header?.let { listOf(it) } ?: emptyList()) + recipes.map { ListItem.Recipe(it, screen) })
    }

    fun setLoading(show: Boolean) {
        items.filterIsInstance<ListItem.LoadingItem>().forEach {
            remove(it)
        }
        if (show) {
            add(loadingItem)
        }
    }

    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        // The selection is cleared in both directions, and the full notify rebinds every visible
        // row with the new mode.
        setSelectedIndexes(emptyList())
        notifyDataSetChanged()
    }

    /**
     * The -1 fallback makes onCreateViewHolder throw.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is ListItem.Recipe -> ITEM_RECIPE
        is ListItem.LoadingItem -> ITEM_LOADING
        is ListItem.HeaderItem -> ITEM_HEADER
        is ListItem.Ad -> ITEM_AD
        else -> -1
    }

    /**
     * Keeps the existing items and adds the recipes after them, after making sure the header is
     * first.
     */
    fun setRecipes(recipes: List<RecipeSummaryEntity>, screen: Screen) {
        ensureHeader()
        addAll(
            recipes.map { ListItem.Recipe(it, screen) }
        )
    }

    fun ensureHeader() {
        val header = header

        // Inserts only when the top entry is not a header, so repeated calls never duplicate it,
        // and another header already at the top stays.
        if (header != null && (items.isEmpty() || items.first() !is  ListItem.HeaderItem)) {
            insertAt(0, header)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        ITEM_RECIPE -> RecipeViewHolder(
            RecipeSummaryItem(parent.context)
        )
        ITEM_LOADING -> LoadingViewHolder(
            ListBottomLoaderItemBinding.inflate(LayoutInflater.from(parent.context))
        )
        // Every header position gets this one holder.
        ITEM_HEADER -> headerHolder ?: throw Exception("Missing header view holder")
        // Inflated against the parent without attaching, so the parent's layout params apply.
        ITEM_AD -> AdViewHolder(SearchAdItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> throw Exception("Unknown view type")
    }

    abstract class BaseViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        abstract fun bind(item: ListItem?)
    }

    inner class RecipeViewHolder(private val summaryItem: RecipeSummaryItem) : BaseViewHolder(summaryItem) {
        override fun bind(item: ListItem?) {
            (item as? ListItem.Recipe)?.let {
                summaryItem.bind(
                    it.recipe, selectionMode, isSelected(adapterPosition),
                    {
                        // The mode and adapterPosition are read at tap time, not at bind time.
                        if (selectionMode) {
                            setSelected(adapterPosition, !isSelected(adapterPosition), false)
                        } else {
                            onRecipeClick?.invoke(it)
                        }
                    },
                    screen = it.screen,
                )
            }
        }
    }

    inner class LoadingViewHolder(private val binding: ListBottomLoaderItemBinding) : BaseViewHolder(binding.root) {
        override fun bind(item: ListItem?) {
        }

    }

    inner class AdViewHolder(val binding: SearchAdItemBinding) : BaseViewHolder(binding.root) {
        override fun bind(item: ListItem?) {
            Log.e("[ADS] should load something")
            (item as? ListItem.Ad)?.let { itemAd ->
                binding.adContainer.removeAllViews()
                // A cached view is first detached from its old FrameLayout, since a View can have
                // only one parent.
                if (getAdView(adapterPosition) != null) {
                    (getAdView(adapterPosition)?.parent as? FrameLayout)?.removeAllViews()
                    binding.adContainer.addView(getAdView(adapterPosition))
                } else {
                    // Captured before the launch because the holder can be rebound to another
                    // position before the flow emits.
                    val boundPosition = adapterPosition
                    (getContext() as? AppCompatActivity)?.lifecycleScope?.launch {
                        mapOf("index" to itemAd.position)
                        // A non-null position is sent as the "index" parameter, and a null one
                        // sends no parameters. catch swallows load errors, so the flow then
                        // completes without an ad.
                        AdLoader.loadBanner(binding.adContainer, itemAd.adType, itemAd.position?.let { mapOf("index" to it) } ?: emptyMap()).catch {
                            Log.e("[ADS] ERROR LOADING AD")
                        }.collect {
                            Log.e("[ADS] VIEW IS OK")
                            // The loaded view is cached under the position held at bind time,
                            // so a later bind at that position can reuse it.
                            putAdView(boundPosition, it)
                            // If the holder now shows another row, the view is taken out of this
                            // container so it cannot appear in the wrong place.
                            if (adapterPosition != boundPosition) {
                                binding.adContainer.removeView(it)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Ad.position carries the adCount value. LoadingItem is not a data class, so its equality is
     * identity. Concrete headers subclass HeaderItem.
     */
    sealed class ListItem {
        data class Ad(val adType: AdType, val position: Int?) : ListItem()

        class LoadingItem : ListItem()

        abstract class HeaderItem : ListItem()

        data class Recipe(val recipe: RecipeSummaryEntity, val screen: Screen) : ListItem()
    }

    companion object {
        /**
         * These ids link getItemViewType to the branches of onCreateViewHolder.
         */
        private const val ITEM_RECIPE = 1
        private const val ITEM_LOADING = 2
        private const val ITEM_HEADER = 3
        private const val ITEM_AD = 4
    }
}
