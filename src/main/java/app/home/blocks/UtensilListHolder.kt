/*
 * Shows a home-screen block of utensils as a horizontal carousel, with start-aligned snapping and
 * spacing set up once in the constructor. bind hides the title when the block has none and
 * replaces the adapter's utensils. It also sends one tracking event for the whole list each time
 * it runs. The private adapter draws each utensil's picture, underlined name, text and optional
 * brand line. On click it tracks the utensil and then calls the constructor callback.
 */
package app.home.blocks

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeEntity
import app.binding.HomeUtensilItemBinding
import app.binding.HomeUtensilsItemBinding
import app.list.HorizontalSpacingDecoration
import app.list.SelectableListAdapter
import app.ui.setPicture
import home.HomeAdapter
import snap.GravitySnapHelper
import tracking.AnalyticsDispatcher
import tracking.Screen

class UtensilListHolder(
        val context: Context,
        private val binding: HomeUtensilsItemBinding,
        private val onUtensilClicked: (RecipeEntity.UtensilEntity) -> Unit,
        val screen: Screen
) : HomeAdapter.BaseHolder(binding.root) {

    private val adapter by lazy { UtensilAdapter(context) }

    init {
        binding.rvList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val snapPager = GravitySnapHelper(Gravity.START)
        // Snapping is attached only when no fling listener is set yet, leaving an existing one in
        // place.
        if(binding.rvList.onFlingListener == null)
            snapPager.attachToRecyclerView(binding.rvList)

        binding.rvList.addItemDecoration(HorizontalSpacingDecoration(R.dimen.home_marginX))
        binding.rvList.adapter = adapter
    }

    override fun bind(item: HomeAdapter.HomeItem?) {
        (item as? HomeAdapter.HomeItem.BlockItem.UtensilsBlockItem)?.block?.let {
            binding.tvTitle.visibility = if(it.title != null) View.VISIBLE else View.GONE
            binding.tvTitle.text = it.title
            adapter.setItems(it.utensils)
            // This runs on every bind, so binding the same block again sends the event again.
            AnalyticsDispatcher.trackUtensils(it.utensils, screen)
        }
    }

    private inner class UtensilAdapter(context: Context) : SelectableListAdapter<RecipeEntity.UtensilEntity, UtensilAdapter.UtensilViewHolder>(context) {

        @SuppressLint("SetTextI18n")
        inner class UtensilViewHolder(private val binding: HomeUtensilItemBinding)
            : RecyclerView.ViewHolder(binding.root) {

            fun bindUtensil(entity: RecipeEntity.UtensilEntity?) {
                // A null entity leaves the recycled view showing its previous content.
                entity?.also {
                    binding.image.setPicture(it.picture,
                            placeholderColor = R.color.transparent
                    )
                    // The name goes through the underlined string resource as its format argument.
                    binding.name.text = context.getString(R.string.underlined, it.name)
                    binding.price.text = it.text
                    // With no brand name, the subtext is set to null and shows empty.
                    binding.subtext.text = it.brandName?.let {
                        context.getString(R.string.home_utensil_item_brand, it)
                    }
                    // The listener is set again on each bind, so a recycled view reports the
                    // utensil it now shows. Tracking happens before the callback.
                    binding.root.setOnClickListener { _ ->
                        AnalyticsDispatcher.trackUtensilClick(it, screen)
                        onUtensilClicked.invoke(it)
                    }
                }
            }
        }

        /**
         * The item is inflated without a parent, so its root layout attributes from the item
         * layout are not applied.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UtensilViewHolder = UtensilViewHolder(HomeUtensilItemBinding.inflate(LayoutInflater.from(context)))
        override fun onBindViewHolder(holder: UtensilViewHolder, position: Int) = holder.bindUtensil(getItem(position))
    }
}
