package addressui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.SearchSuggestion.Place.PlacePrediction

/** The addresses predicted for the typed text, one row each; a tap submits that address. */
class AddressAdapter(private val context: Context, private val onClick: (String) -> Unit) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {
    private var suggestions: List<PlacePrediction> = emptyList()

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setSuggestions(suggestions: List<PlacePrediction>) {
        this.suggestions = suggestions
        notifyDataSetChanged()
    }

    fun firstSuggestion(): String? = suggestions.firstOrNull()?.label

    override fun getItemCount() = suggestions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val label = suggestions[position].label
        holder.text.text = label
        holder.text.setOnClickListener { onClick(label) }
    }
}
