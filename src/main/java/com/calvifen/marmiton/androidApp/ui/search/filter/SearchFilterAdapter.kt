/*
 * Feeds a RecyclerView with a flat mix of header rows and removable filter-value chips, each row a
 * ListItem. getItemViewType splits rows by subclass, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder passes the item to that holder's bind. Header rows are plain
 * TextViews styled in code on every bind, while value rows inflate a chip layout. Tapping a chip
 * reports its filter and value pair through onItemClickListener, then removes that row from the
 * list.
 */
package com.calvifen.marmiton.androidApp.ui.search.filter

import android.content.Context
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.search.SearchRecipeFilterEntity
import app.binding.DefaultChipItemBinding
import app.list.SelectableListAdapter
import app.ui.applyFont

class SearchFilterAdapter(context: Context) : SelectableListAdapter<SearchFilterAdapter.ListItem, SearchFilterAdapter.SearchFilterViewHolder>(context) {

    /**
     * Receives the filter and value of a tapped chip; it runs before remove(item), so at call time
     * the row has not yet been removed.
     */
    var onItemClickListener: ((Pair<SearchRecipeFilterEntity, SearchRecipeFilterEntity.FilterValueEntity>) -> Unit)? = null

    sealed class ListItem {
        class HeaderItem(val text: String) : ListItem() {
            /**
             * Equality and hash use only text, so two headers with the same text count as equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is HeaderItem) return false
                if (text != other.text) return false
                return true
            }

            override fun hashCode(): Int = text.hashCode()
            override fun toString(): String = "Header(text=$text)"
        }

        class ValueItem(val value: Pair<SearchRecipeFilterEntity, SearchRecipeFilterEntity.FilterValueEntity>) : ListItem() {
            /**
             * Two ValueItems are equal when their filter/value pairs are equal, comparing both
             * parts of the Pair.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ValueItem) return false
                if (value != other.value) return false
                return true
            }

            override fun hashCode(): Int = value.hashCode()
            override fun toString(): String = "Item(value=$value)"
        }
    }

    // 1 = header text, 2 = value chip
    override fun getItemViewType(position: Int): Int {
        // Anything that is not a HeaderItem, null included, gets the chip type.
        return if (getItem(position) is ListItem.HeaderItem) 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchFilterViewHolder {
        return when (viewType) {
            // Header rows need no layout file: a bare TextView is built with the adapter's context
            // and styled later in TextHolder.bind.
            1 -> TextHolder(
                TextView(getContext())
            )
            else -> ItemHolder(
                DefaultChipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: SearchFilterViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    abstract class SearchFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each subclass ignores items of the other kind, leaving its view unchanged.
         */
        abstract fun bind(item: ListItem?)
    }

    class TextHolder(private val textView: TextView) : SearchFilterViewHolder(textView) {
        override fun bind(item: ListItem?) {
            if (item is ListItem.HeaderItem) {
                textView.apply {
                    setTextColor(ContextCompat.getColor(getContext(), R.color.defaultTextColor))
                    // The size is set in raw pixels because getDimensionPixelSize has already
                    // converted the dimension to pixels.
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getContext().resources.getDimensionPixelSize(R.dimen.default_text_size).toFloat()
                    )
                    // Half the chip spacing on the left and right only, with no vertical padding.
                    setPadding(
                        getContext().resources.getDimensionPixelSize(R.dimen.chips_default_spacing) / 2,
                        0,
                        getContext().resources.getDimensionPixelSize(R.dimen.chips_default_spacing) / 2,
                        0
                    )
                    val string = item.text.applyFont(getContext(), R.font.open_sans_regular)
                    // The underline spans the whole string, from 0 to its length.
                    string.setSpan(UnderlineSpan(), 0, string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    text = string
                }
            }
        }
    }

    inner class ItemHolder(
        private val binding: DefaultChipItemBinding
    ) : SearchFilterViewHolder(binding.root) {

        override fun bind(item: ListItem?) {
            if (item is ListItem.ValueItem) {
                binding.textView.text = item.value.second.title
                // The click listener is replaced on every bind so it captures the item now shown,
                // not one from an earlier use of this recycled holder.
                binding.root.setOnClickListener {
                    this@SearchFilterAdapter.onItemClickListener?.invoke(item.value)
                    // Removal happens even when no listener is set.
                    remove(item)
                }
            }
        }
    }

    companion object
}
