package com.calvifen.marmiton.androidApp.ui.cart.category_list

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.shared.logic.flymenu.FMCartIngredientEntity
import com.calvifen.marmiton.shared.logic.flymenu.FMProductEntity

/**
 * The store's products for the cart, by category: a header row per category, then a row per
 * ingredient with its chosen product (a tap opens the other products of the ingredient) and its
 * count, changed with the minus and plus buttons.
 */
class CategoryListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    sealed class CategoryListItem {
        data class CategoryHeaderItem(val title: String, val count: Int) : CategoryListItem()
        data class ProductItem(val product: FMProductEntity, val count: Int, val ingredient: FMCartIngredientEntity) : CategoryListItem()
    }

    private val items = mutableListOf<CategoryListItem>()
    private var onIngredientSelected: ((FMCartIngredientEntity) -> Unit)? = null
    private var onCountChanged: ((CategoryListItem.ProductItem, Int, Int) -> Unit)? = null

    private class HeaderHolder(val title: TextView) : RecyclerView.ViewHolder(title)
    private class ProductHolder(row: View, val text: TextView, val count: TextView, val minus: Button, val plus: Button) : RecyclerView.ViewHolder(row)

    fun submitItems(items: List<CategoryListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun updateItem(position: Int, item: CategoryListItem) {
        items[position] = item
        notifyItemChanged(position)
    }

    fun setOnIngredientSelected(listener: (FMCartIngredientEntity) -> Unit) {
        onIngredientSelected = listener
    }

    fun setOnCountChanged(listener: (CategoryListItem.ProductItem, Int, Int) -> Unit) {
        onCountChanged = listener
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is CategoryListItem.CategoryHeaderItem) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        fun text() = TextView(context).apply { setPadding(32, 16, 16, 16) }
        if (viewType == 0) return HeaderHolder(text().apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTypeface(typeface, Typeface.BOLD)
        })
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val holder = ProductHolder(row, text(), text(), Button(context).apply { text = "-" }, Button(context).apply { text = "+" })
        row.addView(holder.text, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        listOf(holder.minus, holder.count, holder.plus).forEach { row.addView(it) }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is CategoryListItem.CategoryHeaderItem -> (holder as HeaderHolder).title.text = "${item.title} (${item.count})"
            is CategoryListItem.ProductItem -> with(holder as ProductHolder) {
                text.text = "${item.ingredient.ingredient.name}\n${item.product.name} · ${"%.2f €".format(item.product.price)}"
                count.text = item.count.toString()
                text.setOnClickListener { onIngredientSelected?.invoke(item.ingredient) }
                minus.setOnClickListener { if (item.count > 0) onCountChanged?.invoke(item, item.count - 1, bindingAdapterPosition) }
                plus.setOnClickListener { onCountChanged?.invoke(item, item.count + 1, bindingAdapterPosition) }
            }
        }
    }
}
