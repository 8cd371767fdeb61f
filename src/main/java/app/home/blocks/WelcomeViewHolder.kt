/*
 * Binds a welcome block to a home list row, showing its title and catch phrase only when each is
 * present and hiding the whole row when both are missing.
 */
package app.home.blocks

import android.view.View
import app.binding.HomeWelcomeItemBinding
import home.HomeAdapter.BaseHolder
import home.HomeAdapter.HomeItem

class WelcomeViewHolder(private val binding: HomeWelcomeItemBinding) : BaseHolder(binding.root) {
    override fun bind(item: HomeItem?) {
        // If the item is not a welcome block, the views are left untouched, so a recycled row
        // keeps whatever state it had before.
        val welcomeBlock = (item as? HomeItem.BlockItem.WelcomeBlockItem)?.block ?: return

        binding.titleText.visibility = if (welcomeBlock.title == null) View.GONE else View.VISIBLE
        binding.titleText.text = welcomeBlock.title

        binding.catchPhraseText.visibility = if (welcomeBlock.catchPhrase == null) View.GONE else View.VISIBLE
        binding.catchPhraseText.text = welcomeBlock.catchPhrase

        // For example, a title with a null catch phrase shows the row with only the title, while
        // both null hides the root.
        binding.root.visibility = when {
            welcomeBlock.catchPhrase == null && welcomeBlock.title == null -> View.GONE
            else -> View.VISIBLE
        }
    }
}
