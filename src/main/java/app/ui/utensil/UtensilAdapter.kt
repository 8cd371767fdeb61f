/*
 * Shows recipe utensils as cells of a selectable grid list, with getItem and getContext coming
 * from SelectableListAdapter. Each cell shows the formatted quantity and name, underlined when a
 * link exists, plus a subtext and an optional picture. Tapping a cell opens any link externally
 * and always records a recipe-screen analytics event.
 */
package app.ui.utensil

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.UtensilGridItemBinding
import app.list.SelectableListAdapter
import app.ui.formatUpToTwoDecimals
import app.ui.openExternalLink
import app.ui.setPicture
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import tracking.AnalyticsDispatcher
import tracking.Screen

internal class UtensilAdapter(context: Context) :
  SelectableListAdapter<RecipeEntity.UtensilEntity, UtensilAdapter.UtensilViewHolder>(context) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UtensilViewHolder {
    val binding = UtensilGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return UtensilViewHolder(binding)
  }

  override fun onBindViewHolder(holder: UtensilViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  inner class UtensilViewHolder(private val binding: UtensilGridItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(utensil: RecipeEntity.UtensilEntity?) {
      // A null item returns early, so the holder's views keep whatever they showed before.
      utensil ?: return

      // Quantity comes first, separated from the name by one space.
      val text = listOf(
        utensil.quantity.formatUpToTwoDecimals(),
        utensil.name,
      ).joinToString(" ")
      val spannable = SpannableString(text)
      // Utensils with a link are shown underlined
      if (utensil.url != null) {
        // The span runs from index 0 to the end, so the whole label is underlined.
        spannable.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
      }
      binding.tvText.text = spannable

      binding.tvSubtext.text = utensil.text

      // The picture is cleared first because holders are recycled, so a utensil without a picture
      // would otherwise show the previous one's.
      binding.ivPicture.setImageDrawable(null)
      utensil.picture?.let {
        binding.ivPicture.setPicture(it)
      }

      // The listener is set again on every bind so that it captures this utensil; the click is
      // tracked even when there is no link.
      binding.root.setOnClickListener {
        utensil.url?.let { getContext().openExternalLink(it) }
        AnalyticsDispatcher.trackUtensilClick(utensil, Screen.RECIPE)
      }
    }
  }
}
