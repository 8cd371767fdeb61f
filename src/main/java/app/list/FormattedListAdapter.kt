/*
 * Shows each item as a chip whose text comes from formatter and reports taps through
 * onItemClickListener. Holders are inner classes, so they reach the adapter's formatter and read
 * the listener as it is at the moment of the tap.
 */
package app.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.DefaultChipItemBinding

class FormattedListAdapter<T>(context: Context, val formatter: (T?) -> String)
    : SelectableListAdapter<T, FormattedListAdapter<T>.TextViewHolder>(context) {
    var onItemClickListener: ((T?) -> Unit)? = null

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val binding = DefaultChipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TextViewHolder(binding)
    }

    inner class TextViewHolder(private val binding: DefaultChipItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null items are left unbound, so a recycled holder keeps the text and click listener of
         * the item it showed before.
         */
        fun bind(item: T?) {
            item?.let {
                binding.textView.text = formatter(it)

                binding.root.setOnClickListener {
                    onItemClickListener?.invoke(item)
                }
            }
        }
    }
}
