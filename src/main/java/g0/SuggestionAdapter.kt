package g0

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
import com.calvifen.marmiton.androidApp.component.SearchAutocompleteEditText.SearchResultWrapper

/**
 * The search suggestions under the search field (search tab and results screen), the typed text
 * highlighted in each; a tap reports the suggestion's text.
 */
class SuggestionAdapter(
    context: Context,
    private val onSuggestionClick: (String) -> Unit,
) : SelectableListAdapter<SearchResultWrapper, SuggestionAdapter.SuggestionViewHolder>(context) {

    fun update(results: List<SearchResultWrapper>) = setItems(results)

    fun clearSearch() = clear()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder =
        SuggestionViewHolder(SearchAutocompleteItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class SuggestionViewHolder(private val binding: SearchAutocompleteItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SearchResultWrapper?) {
            item ?: return
            binding.root.text = SpannableString(item.result).apply {
                val start = item.result.indexOf(item.search, ignoreCase = true)
                if (start >= 0 && item.search.isNotEmpty()) {
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.defaultTextColor)),
                        start, start + item.search.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }
            binding.root.setOnClickListener { onSuggestionClick(item.result) }
        }
    }
}
