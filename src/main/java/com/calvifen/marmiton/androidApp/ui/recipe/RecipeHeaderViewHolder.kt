package com.calvifen.marmiton.androidApp.ui.recipe

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.binding.RecipesListHeaderItemBinding
import com.calvifen.marmiton.activities.R
import images.loadPictureUrl

class RecipeHeaderViewHolder(
    private val context: Context,
    private val binding: RecipesListHeaderItemBinding
) : RecipeAdapter.BaseViewHolder(binding.root) {

    override fun bind(item: RecipeAdapter.ListItem?) {
        (item as? RecipesListHeaderItem)?.let { headerItem ->
            headerItem.count?.let { count ->
                binding.count.visibility = View.VISIBLE
                // With zero results the header fills the parent so the empty message takes the
                // whole list area. Otherwise it wraps its content.
                if (count == 0) {
                    binding.root.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    binding.count.text = context.getString(R.string.search_result_results_count_zero)
                } else {
                    binding.root.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    binding.count.text =
                        context.resources.getQuantityString(
                            R.plurals.search_result_results_count,
                            count,
                            count
                        )
                }
            } ?: run {
                // INVISIBLE, not GONE, keeps the space so the layout doesn't shift.
                binding.count.visibility = View.INVISIBLE
            }

            headerItem.picture?.let {
                binding.headerText.visibility = View.INVISIBLE
                binding.civHeaderPicture.loadPictureUrl(it)
            } ?: run {
                binding.headerText.visibility = View.VISIBLE
                // Without a picture, the first character of the title stands in for it. It is
                // empty when there is no title.
                binding.headerText.text = headerItem.title?.firstOrNull()?.toString().orEmpty()
            }

            headerItem.title?.let {
                binding.title.visibility = View.VISIBLE
                binding.title.text = it
            } ?: run {
                binding.title.visibility = View.INVISIBLE
            }
        }
    }

}
