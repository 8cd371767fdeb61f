/*
 * A bottom sheet that lists (value, label) pairs and reports the value of a tapped row before
 * dismissing itself. The inner adapter holds the pairs, and each view holder binds one label and a
 * click handler. The public methods edit the adapter's list after construction.
 */
package app.ui.widgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.BottomSheetPickerBinding
import app.list.InsetDividerDecoration
import app.list.SelectableListAdapter
import com.calvifen.marmiton.activities.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class OptionPickerDialog<T>(
    context: Context,
    options: List<Pair<T, String>>,
    val onOptionClicked: (T) -> Unit
) : BottomSheetDialog(context) {

    private var binding = BottomSheetPickerBinding.inflate(layoutInflater)
    /**
     * Lazy, but first used in init, so it is created while the dialog is being built.
     */
    private val adapter: OptionAdapter by lazy {
        OptionAdapter(context)
    }

    init {
        setContentView(binding.root)

        binding.items.layoutManager = LinearLayoutManager(context)
        binding.items.addItemDecoration(
            InsetDividerDecoration(
                context = context,
                insetRes = R.dimen.bottom_sheet_picker_item_paddingX
            )
        )

        adapter.setItems(options)
        binding.items.adapter = adapter
        // Opens fully expanded instead of at the sheet's peek height.
        this.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }


    /**
     * Removes options whose value equals the given one, comparing only the pair's first element.
     */
    fun selectByValue(value: T) {
        val itemsCount = adapter.itemCount
        for (i in 0..itemsCount) {
            if (adapter.getItem(i)?.first == value)
                adapter.removeAt(i)
        }
    }

    fun replaceOption(itemOne: Pair<T, String>, itemTwo: Pair<T, String>) {
        // Toggles which of two options is listed. If itemOne is present, it is swapped for
        // itemTwo; otherwise itemTwo is removed and itemOne is added.
        val pickerIndexOfGender = adapter.indexOf(itemOne)
        if (pickerIndexOfGender != -1) {
            adapter.remove(itemOne)
            adapter.add(itemTwo)
        } else {
            adapter.remove(itemTwo)
            adapter.add(itemOne)
        }
    }


    private inner class OptionAdapter(context: Context) :
        SelectableListAdapter<Pair<T, String>, OptionViewHolder>(context) {

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            holder.bind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            return getInflater().inflate(R.layout.bottom_sheet_picker_item, parent, false)
                .let(::OptionViewHolder)
        }
    }

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A null item leaves the row unbound, and the label is set only when the inflated row is a
         * TextView.
         */
        fun bind(item: Pair<T, String>?) = with(itemView) {
            item?.let {
                (itemView as? TextView)?.text = it.second
                setOnClickListener { _ ->
                    onOptionClicked(it.first)
                    dismiss()
                }
            }
        }

    }
}
