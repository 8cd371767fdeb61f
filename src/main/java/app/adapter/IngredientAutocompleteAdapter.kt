/*
 * Shows ingredient autocomplete results as a list in which each row holds the ingredient name with
 * the typed search text colored, and tapping a row passes that result's ingredient to the
 * onClickListener given to the constructor. The items come from SelectableListAdapter through
 * getItem. onCreateViewHolder inflates a row binding, and onBindViewHolder hands the item at the
 * position to the holder's bind, which builds the colored text and the click handler.
 */
package app.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.SearchAutocompleteItemBinding
import app.list.SelectableListAdapter
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.component.IngredientAutocompleteEditText
import com.calvifen.marmiton.shared.logic.ingredient.IngredientLiteEntity

class IngredientAutocompleteAdapter(
        private val context: Context,
        val onClickListener: (IngredientLiteEntity) -> Unit
): SelectableListAdapter<IngredientAutocompleteEditText.SearchResultWrapper, IngredientAutocompleteAdapter.IngredientViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngredientViewHolder {
        return IngredientViewHolder(
                SearchAutocompleteItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: IngredientViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class IngredientViewHolder(private val binding: SearchAutocompleteItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        /**
         * A null item leaves the row untouched, including its text and click listener.
         */
        fun bind(item: IngredientAutocompleteEditText.SearchResultWrapper?) {
            item?.let {
                binding.root.apply {
                    text = SpannableString(it.result.name).apply {
                        // Highlight the searched text inside the ingredient name
                        val startIndex = it.result.name.indexOf(it.search, ignoreCase = true)
                        // indexOf returns -1 when the search is absent, so no span is added. With
                        // ignoreCase, searching "tom" in "Tomate" gives 0, and the span covers
                        // indices 0 to 3, which is "Tom".
                        if (startIndex >= 0) {
                            // The color is resolved with the adapter's context, not the row's, and
                            // the span runs from the match start for exactly the length of the
                            // search string.
                            setSpan(
                                    ForegroundColorSpan(
                                            ContextCompat.getColor(this@IngredientAutocompleteAdapter.context, R.color.defaultTextColor)),
                                    startIndex,
                                    startIndex + it.search.length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }

                    }
                }

                // The listener is set again on every bind, so a recycled row reports the result it
                // currently shows.
                binding.root.setOnClickListener { _ ->
                    onClickListener.invoke(it.result)
                }
            }
        }
    }

}
