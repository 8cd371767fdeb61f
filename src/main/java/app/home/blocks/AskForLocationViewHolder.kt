/*
 * Binds an ask-for-location block: it shows the block's title, or a default string when that title
 * is null, and sends presses on the location button to the callback given at construction.
 */
package app.home.blocks

import android.content.Context
import app.binding.HomeAskForLocationItemBinding
import com.calvifen.marmiton.activities.R
import home.HomeAdapter

class AskForLocationViewHolder(private val context: Context, private val binding: HomeAskForLocationItemBinding, private val onAskForLocationClicked: () -> Unit) : HomeAdapter.BaseHolder(binding.root) {

    /**
     * Items of another type, or with a null block, leave the earlier text and listener in place.
     */
    override fun bind(item: HomeAdapter.HomeItem?) {
        (item as? HomeAdapter.HomeItem.BlockItem.AskForLocationItem)?.block?.let { ctaBlock ->
            ctaBlock.title?.let {
                binding.title.text = it
            } ?: kotlin.run {
                binding.title.text = context.getString(R.string.home_ask_for_location_default_title)
            }
            binding.locationButton.setOnClickListener { onAskForLocationClicked() }
        }
    }
}
