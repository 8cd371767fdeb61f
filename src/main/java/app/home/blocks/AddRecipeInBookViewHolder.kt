/*
 * Binds an add-recipe-in-book block: it shows the block's own title, or a default string when that
 * title is null, and sends taps on the card to the callback given at construction.
 */
package app.home.blocks

import android.content.Context
import app.binding.HomeAddRecipeInBookItemBinding
import com.calvifen.marmiton.activities.R
import home.HomeAdapter

class AddRecipeInBookViewHolder(private val context: Context, private val binding: HomeAddRecipeInBookItemBinding, private val onAddRecipeInBookClicked: () -> Unit) : HomeAdapter.BaseHolder(binding.root) {

    /**
     * Items of another type, or with a null block, leave the views untouched.
     */
    override fun bind(item: HomeAdapter.HomeItem?) {
        (item as? HomeAdapter.HomeItem.BlockItem.AddRecipeInBookItem)?.block?.let { ctaBlock ->
            ctaBlock.title?.let {
                binding.title.text = it
            } ?: kotlin.run {
                binding.title.text = context.getString(R.string.home_add_recipe_in_book_default_title)
            }
            binding.addRecipeCard.setOnClickListener { onAddRecipeInBookClicked() }
        }
    }
}
