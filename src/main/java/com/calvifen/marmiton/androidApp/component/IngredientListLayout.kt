/*
 * A ConstraintLayout that shows a recipe's ingredients in a list or a grid RecyclerView and scales
 * each quantity to a servings count the user changes with plus and minus buttons. bind has to run
 * first: it wires the buttons and switches to grid mode. setRecipe then sets the serving unit, the
 * base and chosen counts, and fills both adapters from the same grouped ingredients. Both adapters
 * read piecesCount and servingsCount from this layout through inner view holders. Each count
 * change notifies both adapters, so visible rows rebind with the rescaled quantities.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.IngredientGridHeaderItemBinding
import app.binding.IngredientGridItemBinding
import app.binding.IngredientListHeaderItemBinding
import app.binding.IngredientListItemBinding
import app.binding.IngredientListLayoutBinding
import app.list.SelectableListAdapter
import app.text.format.formatFraction
import app.text.format.pickPluralText
import app.ui.openExternalLink
import app.ui.setPicture
import app.ui.applyFont
import app.ui.joinSpannables
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientEntity
import com.calvifen.marmiton.shared.logic.ingredient.IngredientQuantityEntity
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import tracking.AnalyticsDispatcher
import java.util.UUID

class IngredientListLayout(context: Context, attrs: AttributeSet?) :
        ConstraintLayout(context, attrs) {

    /**
     * Inflated with this view as parent, so the bound views sit inside this layout.
     */
    private val binding = IngredientListLayoutBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Used for the servings label when the recipe gives no unit of its own; a null unit in a later
     * recipe keeps whatever unit was set before.
     */
    private var servingsUnit: String = context.getString(R.string.servings_default_unit)
    /**
     * servingsCount is the recipe's base count, the divisor of each quantity, while piecesCount is
     * the user's choice, the multiplier; both are 4 until setRecipe runs.
     */
    private var servingsCount: Int = 4
    private var piecesCount: Int = 4
    /**
     * Set from the recipe's sponsored flag; only the grid holder reads it, to decide whether the
     * ingredient complement is shown.
     */
    private var useAlternateUnit: Boolean = false

    /**
     * Each adapter is built on first access, which can be setRecipe, setPiecesCount or a mode
     * switch.
     */
    private val listAdapterLazy = lazy { ListIngredientAdapter(context) }
    private val gridAdapterLazy = lazy { GridIngredientAdapter(context) }

    private val listAdapter: ListIngredientAdapter
        get() = listAdapterLazy.value
    private val gridAdapter: GridIngredientAdapter
        get() = gridAdapterLazy.value

    /**
     * The minus button stops at 1, so piecesCount never goes below 1 through it; the plus button
     * has no upper bound, and analytics gets the count after it changes.
     */
    fun bind(spanCount: Int) {
        binding.ivMinus.setOnClickListener {
            if (piecesCount > 1) {
                setPiecesCount(piecesCount - 1)
                AnalyticsDispatcher.trackServingsClick(piecesCount)
            }
        }
        binding.ivPlus.setOnClickListener {
            setPiecesCount(piecesCount + 1)
            AnalyticsDispatcher.trackServingsClick(piecesCount)
        }

        // Grid is the starting mode; it reports gridAdapter's current ingredients, so an empty
        // list goes out if setRecipe has not run yet.
        setGridMode(spanCount)

        binding.btnList.setOnClickListener { showListMode() }
        // Each tap on the grid button builds a new GridLayoutManager and reports the ingredients
        // again.
        binding.btnGrid.setOnClickListener { setGridMode(spanCount) }
    }

    /**
     * servingsCount is assigned before setPiecesCount so the label and later rebinds use the new
     * base, and the user's choice resets to the recipe default.
     */
    fun setRecipe(recipe: RecipeEntity) {
        recipe.servingsUnit?.let { servingsUnit = it }

        servingsCount = recipe.defaultServingsCount
        setPiecesCount(recipe.defaultServingsCount)

        useAlternateUnit = recipe.sponsored

        // buildItems runs once per adapter, so the two adapters hold separate item objects with
        // different random ids.
        listAdapter.setItems(IngredientListItem.buildItems(recipe.ingredients))
        gridAdapter.setItems(IngredientListItem.buildItems(recipe.ingredients))
    }

    /**
     * The active mode's button gets the normal text color and the other the light one.
     */
    private fun showListMode() {
        binding.btnList.setColorFilter(ContextCompat.getColor(context, R.color.defaultTextColor))
        binding.btnGrid.setColorFilter(ContextCompat.getColor(context, R.color.defaultTextColorLight))
        binding.rvRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.rvRecyclerView.adapter = listAdapter
    }

    private fun setGridMode(spanCount: Int) {
        AnalyticsDispatcher.trackIngredients(gridAdapter.getIngredientEntities())
        binding.btnGrid.setColorFilter(ContextCompat.getColor(context, R.color.defaultTextColor))
        binding.btnList.setColorFilter(ContextCompat.getColor(context, R.color.defaultTextColorLight))
        binding.rvRecyclerView.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
                .apply {
                    // Group headers take the full row, ingredients one cell each
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // With spanCount 3, a header fills a row by itself and the ingredients
                            // after it fill rows of three; a position with no item also takes the
                            // full row.
                            return when (gridAdapter.getItem(position)) {
                                is IngredientListItem.GroupHeader -> spanCount
                                is IngredientListItem.Ingredient -> 1
                                null -> spanCount
                            }
                        }
                    }
                }
        binding.rvRecyclerView.adapter = gridAdapter
    }

    /**
     * The label joins the count and servingsUnit with one space, so 6 gives "6" followed by the
     * unit. Both adapters are notified, the hidden one too, so either shows current quantities
     * when it is displayed.
     */
    private fun setPiecesCount(pieces: Int) {
        piecesCount = pieces
        binding.tvPiecesCount.text = listOf(pieces.toString(), servingsUnit).joinToString(" ")
        listAdapter.notifyDataSetChanged()
        gridAdapter.notifyDataSetChanged()
    }

    fun getPiecesCount(): Int {
        return piecesCount
    }

    /**
     * Shared base of both adapters: it maps headers to view type 1 and ingredients to 2, gives
     * stable ids from the items, and passes each holder its item and selection state.
     */
    private abstract class IngredientAdapterBase(context: Context)
        : SelectableListAdapter<IngredientListItem, IngredientAdapterBase.IngredientViewHolder>(context) {

        private val headerViewType = 1
        private val ingredientViewType = 2

        protected fun getHeaderViewType(): Int {
            return headerViewType
        }

        init {
            setHasStableIds(true)
        }

        /**
         * Anything that is neither subclass falls back to the default type, which the subclasses'
         * onCreateViewHolder treats as an ingredient.
         */
        override fun getItemViewType(position: Int): Int {
            return when (getItem(position)) {
                is IngredientListItem.GroupHeader -> headerViewType
                is IngredientListItem.Ingredient -> ingredientViewType
                else -> super.getItemViewType(position)
            }
        }

        /**
         * A missing item gets id -1.
         */
        override fun getItemId(position: Int): Long {
            return getItem(position)?.id ?: -1
        }

        override fun onBindViewHolder(holder: IngredientViewHolder, position: Int) {
            // An item counts as selected when its position is among the adapter's selected
            // positions.
            holder.bindItem(getItem(position), position in getSelectedPositions())
        }

        abstract class IngredientViewHolder(itemBinding: ViewBinding)
            : RecyclerView.ViewHolder(itemBinding.root) {
            abstract fun bindItem(item: IngredientListItem?, selected: Boolean)
        }
    }

    private inner class ListIngredientAdapter(context: Context) : IngredientAdapterBase(context) {

        /**
         * Any view type other than the header type gets an ingredient holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngredientViewHolder {
            return when (viewType) {
                getHeaderViewType() -> {
                    ListHeaderViewHolder(IngredientListHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
                else -> {
                    ListIngredientViewHolder(IngredientListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
            }
        }

        inner class ListHeaderViewHolder(private val binding: IngredientListHeaderItemBinding)
            : IngredientAdapterBase.IngredientViewHolder(binding) {
            /**
             * The header layout's root is a text view. Items of other types leave the view
             * untouched.
             */
            override fun bindItem(item: IngredientListItem?, selected: Boolean) {
                if (item is IngredientListItem.GroupHeader) {
                    binding.root.text = item.title
                }
            }
        }

        inner class ListIngredientViewHolder(private val binding: IngredientListItemBinding)
            : IngredientAdapterBase.IngredientViewHolder(binding) {

            override fun bindItem(item: IngredientListItem?, selected: Boolean) {
                // With a quantity of 200, base 4 and piecesCount 6, this gives 200 × 6 / 4 = 300;
                // a null quantity stays null, and the unit and name are then pluralized with null.
                if (item is IngredientListItem.Ingredient) {
                    // Scale the recipe quantity to the selected number of servings
                    val quantity = item.ingredientQuantity.quantity?.times(this@IngredientListLayout.piecesCount)?.div(this@IngredientListLayout.servingsCount)

                    // The number and unit are set in semibold and the name and complement in
                    // regular; the short unit wins over the long one, null parts drop out, and the
                    // rest is joined with single spaces.
                    binding.quantity.text = listOfNotNull(
                            quantity?.let { formatFraction(it) }?.applyFont(context, R.font.open_sans_semibold),
                            (item.ingredientQuantity.shortUnit ?: item.ingredientQuantity.unit)?.let { it.pickPluralText(quantity, true) }?.applyFont(context, R.font.open_sans_semibold),
                            item.ingredientQuantity.ingredient.fullName.pickPluralText(quantity, true).applyFont(context, R.font.open_sans_regular),
                            item.ingredientQuantity.ingredient.complement?.let { it.pickPluralText(quantity, true) }?.applyFont(context, R.font.open_sans_regular))
                            .joinSpannables(" ")

                    val url = item.ingredientQuantity.ingredient.url
                    // INVISIBLE, not GONE, so the link icon still takes its space and rows line
                    // up.
                    binding.link.visibility = if (url != null) View.VISIBLE else View.INVISIBLE

                    if (url != null) {
                        binding.root.setOnClickListener {
                            context.openExternalLink(url)
                            AnalyticsDispatcher.trackIngredientClick(item.ingredientQuantity.ingredient)
                        }
                    } else {
                        // Holders are recycled, so the listener from an earlier linked ingredient
                        // has to be removed.
                        binding.root.setOnClickListener(null)
                    }
                }
            }
        }
    }

    private inner class GridIngredientAdapter(context: Context) : IngredientAdapterBase(context) {

        /**
         * Headers are dropped; the ingredients keep their adapter order.
         */
        fun getIngredientEntities(): List<IngredientEntity> {
            return getItems().filterIsInstance<IngredientListItem.Ingredient>().map { it.ingredientQuantity.ingredient }.toList()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngredientViewHolder {
            return when (viewType) {
                getHeaderViewType() -> {
                    GridHeaderViewHolder(IngredientGridHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
                else -> {
                    GridIngredientViewHolder(IngredientGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
            }
        }

        inner class GridHeaderViewHolder(private val binding: IngredientGridHeaderItemBinding)
            : IngredientAdapterBase.IngredientViewHolder(binding) {
            override fun bindItem(item: IngredientListItem?, selected: Boolean) {
                if (item is IngredientListItem.GroupHeader) {
                    binding.root.text = item.title
                }
            }
        }

        inner class GridIngredientViewHolder(private val binding: IngredientGridItemBinding)
            : IngredientAdapterBase.IngredientViewHolder(binding) {

            override fun bindItem(item: IngredientListItem?, selected: Boolean) {
                if (item is IngredientListItem.Ingredient) {
                    // Scale the recipe quantity to the selected number of servings
                    val quantity = item.ingredientQuantity.quantity?.times(this@IngredientListLayout.piecesCount)?.div(this@IngredientListLayout.servingsCount)

                    val quantityText = quantity?.let { formatFraction(it) }

                    // The quantity line is hidden entirely when there is no quantity; unlike the
                    // list, it uses plain text with no fonts.
                    if (quantity != null) {
                        binding.quantityText.visibility = View.VISIBLE
                        binding.quantityText.text = SpannableStringBuilder().append(
                                listOfNotNull(
                                        quantityText,
                                        (item.ingredientQuantity.shortUnit
                                                ?: item.ingredientQuantity.unit)?.let { it.pickPluralText(quantity, true) })
                                        .joinToString(separator = " ")
                        )
                    } else {
                        binding.quantityText.visibility = View.GONE
                    }

                    binding.ingredientText.text = SpannableStringBuilder().apply {
                        // When a unit is present the name is pluralized as for 1, since the unit
                        // carries the amount; without one the scaled quantity decides. The
                        // complement only appears when useAlternateUnit is set.
                        val text = listOfNotNull(item.ingredientQuantity.ingredient.name.pickPluralText(if (item.ingredientQuantity.unit != null) 1f else quantity, true),
                                item.ingredientQuantity.ingredient.complement?.takeIf { useAlternateUnit }?.let { it.pickPluralText(quantity, true) })
                                .joinToString(" ")
                        append(text)
                        if (item.ingredientQuantity.ingredient.url != null) {
                            // The underline spans the whole text and marks an ingredient that has
                            // a link.
                            setSpan(UnderlineSpan(), 0, length, 0)
                        }
                    }

                    if (item.ingredientQuantity.ingredient.url != null) {
                        binding.root.setOnClickListener {
                            context.openExternalLink(item.ingredientQuantity.ingredient.url!!)
                            AnalyticsDispatcher.trackIngredientClick(item.ingredientQuantity.ingredient)
                        }
                    } else {
                        // Cleared for the same reason as in the list holder: a recycled cell must
                        // not keep an old link.
                        binding.root.setOnClickListener(null)
                    }

                    val picture = item.ingredientQuantity.ingredient.picture
                    if (picture != null) {
                        binding.pictureImage.setPicture(picture, placeholderColor = R.drawable.rounded_placeholder)
                    } else {
                        // A recycled cell shows the placeholder, not the picture of its last ingredient.
                        binding.pictureImage.setPicture(null, placeholderColor = R.drawable.rounded_placeholder)
                    }
                }
            }
        }
    }

    /**
     * The id lives in the base constructor, not in the data classes' properties, so equals and
     * hashCode ignore it. Each construction draws a new random id, even for the same ingredient.
     */
    sealed class IngredientListItem(val id: Long) {
        companion object {
            // Ungrouped ingredients come first, then each named group preceded by its header
            fun buildItems(groups: List<RecipeEntity.IngredientGroupEntity>): List<IngredientListItem> {
                return groups.filter { it.name.isNullOrEmpty() }
                        .plus(groups.filter { !it.name.isNullOrEmpty() })
                        .map { group ->
                            listOfNotNull(
                                    group.name?.takeIf { it.isNotBlank() }?.let { GroupHeader(it) }
                            ).plus(group.ingredients.map { Ingredient(it) })
                        }.flatten()
            }
        }

        data class GroupHeader(val title: String) : IngredientListItem(UUID.randomUUID().hashCode().toLong())

        data class Ingredient(val ingredientQuantity: IngredientQuantityEntity) : IngredientListItem(UUID.randomUUID().hashCode().toLong())
    }
}
