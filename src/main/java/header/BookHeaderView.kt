package header

import android.content.Context
import android.view.View
import app.binding.FavoritesBookRecipesHeaderBinding
import app.ui.setPicture
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.recipe.RecipeAdapter

/**
 * Shows a [BookHeaderItem]: title, picture, recipe count, and the tools button that opens the
 * book's menu.
 */
class BookHeaderView(
    private val context: Context,
    private val binding: FavoritesBookRecipesHeaderBinding
) : RecipeAdapter.BaseViewHolder(binding.root) {

    fun setOnMenuClick(onClick: () -> Unit) {
        binding.ivTools.setOnClickListener { onClick() }
    }

    override fun bind(item: RecipeAdapter.ListItem?) {
        val header = item as? BookHeaderItem ?: return
        binding.tvTitle.text = header.title.orEmpty()
        binding.civHeaderPicture.setPicture(header.picture)
        val count = header.recipesCount
        binding.tvCount.visibility = if (count == null) View.INVISIBLE else View.VISIBLE
        if (count != null) {
            binding.tvCount.text = if (count == 0)
                context.getString(R.string.favorites_book_item_count_zero)
            else
                context.resources.getQuantityString(R.plurals.favorites_book_item_count, count, count)
        }
    }
}
