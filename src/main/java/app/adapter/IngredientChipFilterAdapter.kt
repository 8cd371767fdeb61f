/*
 * Shows a list of chips made of a text header, one chip per ingredient and an underlined clear
 * link, and reports taps through two listener properties. The item list is held by the
 * `SelectableListAdapter` base and changed through its `add`, `remove` and `getItems`. Each
 * `ChipItem` subtype maps to its own view type number, and `onCreateViewHolder` turns that number
 * into a holder. Only ingredient entries are saved to or read back from a `Bundle`, so the header
 * and clear entries must be added again after a restore.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.DefaultChipItemBinding
import app.list.SelectableListAdapter
import app.ui.applyFont
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity

class IngredientChipFilterAdapter(private val context: Context) : SelectableListAdapter<IngredientChipFilterAdapter.ChipItem, IngredientChipFilterAdapter.ChipViewHolder>(context) {
    companion object {
        private const val STATE_INGREDIENTS = "ProfileChipFilterIngredientAdapter.STATE_INGREDIENTS"
    }
    private var ingredients: List<IngredientLiteEntity> = emptyList()

    var onIngredientClickListener: ((IngredientLiteEntity) -> Unit)? = null
    var onClearListener: (() -> Unit)? = null

    /**
     * Returns the list of [IngredientLiteEntity] saved in [state] under [STATE_INGREDIENTS] key, if any
     */
    fun restoreIngredients(state: Bundle?): List<IngredientLiteEntity>? {
        // Returns null when `state` is null, when the key is absent or when the stored value is
        // not an `IngredientLiteEntity` array. It only reads the list and does not put it into the
        // adapter; the caller has to pass each entry to `addIngredient`.
        return (state?.getSerializable(STATE_INGREDIENTS) as? Array<IngredientLiteEntity>)?.toList()
    }

    /**
     * Save list of [IngredientLiteEntity] into [state] under [STATE_INGREDIENTS] key
     */
    fun saveIngredients(state: Bundle) {
        // Header and Clear entries are filtered out, so only the ingredients are written, in their
        // current list order.
        state.putSerializable(STATE_INGREDIENTS, getItems().filterIsInstance<ChipItem.Item>().map { it.ingredient }.toTypedArray())
    }

    fun addIngredient(ingredient: IngredientLiteEntity) {
        val item = ChipItem.Item(ingredient)
        // `Item` is a data class, so `contains` matches any existing entry whose ingredient is
        // equal. Adding the same ingredient twice leaves one chip.
        if (!getItems().contains(item))
            add(item)
    }

    fun getIngredients(): List<IngredientLiteEntity> {
        return getItems().filterIsInstance<ChipItem.Item>().map { it.ingredient }
    }

    fun removeIngredient(ingredient: IngredientLiteEntity) {
        // Builds a fresh `Item` and relies on data-class equality to find the matching entry, so
        // the exact instance passed to `addIngredient` is not needed.
        remove(ChipItem.Item(ingredient))
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // Header is 1, Clear is 3 and any other entry (an ingredient) is 2. `onCreateViewHolder`
        // must use the same numbers.
        return when (item) {
            is ChipItem.Header -> 1
            is ChipItem.Clear -> 3
            else -> 2
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        return when (viewType) {
            // Header and clear rows are plain `TextView`s created in code, and they get all their
            // styling in `bind`. Ingredient rows are inflated from the chip layout.
            1 -> {
                HeaderViewHolder(
                    TextView(context)
                )
            }
            3 -> {
                ClearViewHolder(
                    TextView(context)
                )
            }
            else -> {
                IngredientViewHolder(
                    DefaultChipItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

        }
    }
    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val item = getItem(position)
        // A null item at this position binds nothing, so the holder keeps whatever it last showed.
        holder.bind(item ?: return)
    }

    /**
     * Inner so that a tap can reach the adapter's `onIngredientClickListener`.
     */
    inner class IngredientViewHolder(private val binding: DefaultChipItemBinding) : ChipViewHolder(binding.root) {
        override fun bind(item: ChipItem) {
            if (item is ChipItem.Item) {
                binding.textView.text = item.ingredient.name
                // The listener is set again on each bind, so a recycled view reports the
                // ingredient it shows now.
                binding.root.setOnClickListener { onIngredientClick(item, it) }
            }
        }
        private fun onIngredientClick(item: ChipItem.Item, view: View) {
            onIngredientClickListener?.invoke(item.ingredient)
        }
    }
    /**
     * Not inner, because it only formats text and needs no adapter state.
     */
    class HeaderViewHolder(private val textView: TextView) : ChipViewHolder(textView) {
        override fun bind(item: ChipItem) {
            if (item is ChipItem.Header) {
                textView.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.defaultTextColorLight))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.default_text_size).toFloat())
                    // Half the chip spacing on the left and on the right, with no vertical
                    // padding.
                    setPadding(
                        context.resources.getDimensionPixelSize(R.dimen.chips_default_spacing) / 2,
                        0,
                        context.resources.getDimensionPixelSize(R.dimen.chips_default_spacing) / 2,
                        0
                    )
                    text =
                        item.text.applyFont(context, R.font.open_sans_regular)
                }
            }
        }
    }
    /**
     * Inner so that a tap can reach the adapter's `onClearListener`.
     */
    inner class ClearViewHolder(private val textView: TextView) : ChipViewHolder(textView) {
        override fun bind(item: ChipItem) {
            if (item is ChipItem.Clear) {
                textView.apply {
                    val ctx = context
                    setTextColor(ContextCompat.getColor(ctx, R.color.defaultTextColorCorail))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, ctx.resources.getDimensionPixelSize(
                            R.dimen.default_text_size
                        ).toFloat()
                    )
                    setPadding(
                        ctx.resources.getDimensionPixelSize(R.dimen.chips_default_spacing) / 2, 0,
                        ctx.resources.getDimensionPixelSize(R.dimen.chips_default_spacing) / 2, 0
                    )
                    val spannable = item.text.applyFont(
                        ctx,
                        R.font.open_sans_regular
                    )
                    // Underlines the whole text, from 0 to its length.
                    spannable.setSpan(UnderlineSpan(), 0, spannable.length, 18)
                    text = spannable
                    setOnClickListener { onClearClick(it) }
                }
            }
        }
        private fun onClearClick(view: View) {
            onClearListener?.invoke()
        }

    }

    sealed class ChipItem {
        data class Clear(val text: String) : ChipItem()
        data class Header(val text: String) : ChipItem()
        data class Item(val ingredient: IngredientLiteEntity) : ChipItem()
    }

    abstract class ChipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: ChipItem)
    }

}
