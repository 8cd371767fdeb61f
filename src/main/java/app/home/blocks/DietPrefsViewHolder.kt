/*
 * Binds a diet-preferences block: it shows a title with a default fallback and a summary, and
 * sends button presses to the callback given at construction.
 */
package app.home.blocks

import android.content.Context
import app.binding.DietPreferencesItemBinding
import com.calvifen.marmiton.activities.R
import home.HomeAdapter

class DietPrefsViewHolder(private val context: Context, private val binding: DietPreferencesItemBinding, private val onFillInPreferencesClicked: () -> Unit) : HomeAdapter.BaseHolder(binding.root) {

    /**
     * Items of another type, or with a null block, leave every view unchanged.
     */
    override fun bind(item: HomeAdapter.HomeItem?) {
        (item as? HomeAdapter.HomeItem.BlockItem.DietPrefsItem)?.block?.let { ctaBlock ->
            binding.dietPrefTitle.text = ctaBlock.title ?: context.getString(R.string.tvDietPref_default_title)
            binding.dietPrefContent.text = ctaBlock.summary
            binding.dietPrefsButton.setOnClickListener { onFillInPreferencesClicked() }
        }
    }
}
