/*
 * Renders a mixed list of header labels, diet chips and a clear chip, each one a ProfileItem
 * subtype. getItemViewType maps the subtype to a view type constant, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder passes the item to that holder's bind, which casts it to
 * its own subtype and ignores any other. A tap on a diet chip sends that diet to
 * onDietClickListener, and a tap on the clear chip calls onClearClickListener. Both listeners
 * start as null, and while either is null its taps do nothing. Headers and the clear chip are
 * plain TextViews created in code and styled on each bind.
 */
package app.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.DefaultChipItemBinding
import app.list.SelectableListAdapter
import app.ui.applyFont
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.profile.ProfileEntity

class ProfileAdapter(private val context: Context)
    : SelectableListAdapter<ProfileAdapter.ProfileItem, ProfileAdapter.BaseProfileViewHolder>(context) {

    /**
     * The property is read inside the click lambda, so setting it after rows are bound still takes
     * effect.
     */
    var onDietClickListener: ((ProfileEntity.DietType) -> Unit)? = null

    var onClearClickListener: (() -> Unit)? = null

    /**
     * Item and a null item both fall to else and get VIEW_ITEM.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ProfileItem.Header -> VIEW_HEADER
        is ProfileItem.Clear -> VIEW_CLEAR
        else -> VIEW_ITEM
    }

    /**
     * The header and clear views get no layout params from the parent. Diet rows are inflated
     * against the parent without being attached.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseProfileViewHolder =
        when (viewType) {
            VIEW_HEADER -> HeaderViewHolder(
                    TextView(context)
            )
            VIEW_CLEAR -> ClearChipViewHolder(
                    TextView(context)
            )
            else -> DietViewHolder(
                DefaultChipItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }


    override fun onBindViewHolder(holder: BaseProfileViewHolder, position: Int) {
        // A null item exits early, leaving the holder as it was.
        holder.bind(getItem(position) ?: return)
    }

    /**
     * A shared base type lets one adapter hold all three holder kinds and call bind without
     * knowing which kind it has.
     */
    abstract class BaseProfileViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(item: ProfileItem)

    }

    inner class DietViewHolder(private val binding: DefaultChipItemBinding)
        : BaseProfileViewHolder(binding.root) {

        /**
         * Diet values not listed map to an empty label.
         */
        private fun dietLabel(diet: ProfileEntity.DietType): String {
            return when (diet) {
                ProfileEntity.DietType.ANYTHING -> context.getString(R.string.profile_diet_anything_title)
                ProfileEntity.DietType.GLUTENFREE -> context.getString(R.string.profile_diet_gluten_free_title)
                ProfileEntity.DietType.VEGAN -> context.getString(R.string.profile_diet_vegan_title)
                ProfileEntity.DietType.VEGETARIAN -> context.getString(R.string.profile_diet_vegetarian_title)
                ProfileEntity.DietType.PESCETARIAN -> context.getString(R.string.profile_diet_pescetarian_title)
                else -> ""
            }
        }

        /**
         * Any ProfileItem other than Item is ignored.
         */
        override fun bind(item: ProfileItem) {
            (item as? ProfileItem.Item)?.let {

                binding.textView.text = dietLabel(it.value)

                binding.root.setOnClickListener { _ ->
                    onDietClickListener?.invoke(it.value)
                }

            }
        }
    }

    /**
     * Not an inner class, since it needs no adapter members. Inside apply, context is the
     * TextView's own context.
     */
    class HeaderViewHolder(private val textView: TextView)
        : BaseProfileViewHolder(textView) {

        override fun bind(item: ProfileItem) {
            (item as? ProfileItem.Header)?.let {
                textView.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.defaultTextColorLight))
                    // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX
                    // to avoid scaling a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.default_text_size).toFloat())
                    // Horizontal padding is half of chips_default_spacing on each side, so 16px of
                    // spacing gives 8px left and 8px right, with no vertical padding.
                    setPadding(context.resources.getDimensionPixelSize(R.dimen.chips_default_spacing)/2, 0, context.resources.getDimensionPixelSize(R.dimen.chips_default_spacing)/2, 0)
                    text = it.text.applyFont(context, R.font.open_sans_regular)
                }
            }
        }
    }

    /**
     * Declared inner so that it can reach the adapter's onClearClickListener.
     */
    inner class ClearChipViewHolder(private val textView: TextView)
        : BaseProfileViewHolder(textView) {

        override fun bind(item: ProfileItem) {
            (item as? ProfileItem.Clear)?.let {
                textView.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.defaultTextColorCorail))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.default_text_size).toFloat())
                    setPadding(context.resources.getDimensionPixelSize(R.dimen.chips_default_spacing)/2, 0, context.resources.getDimensionPixelSize(R.dimen.chips_default_spacing)/2, 0)
                    // The underline spans the whole text, from index 0 to its length.
                    text = it.text.applyFont(context, R.font.open_sans_regular).apply {
                        setSpan(
                            UnderlineSpan(),
                            0,
                            length,
                            SpannableString.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    setOnClickListener {
                        onClearClickListener?.invoke()
                    }
                }
            }
        }
    }

    /**
     * As data classes, two items with the same value or text compare equal.
     */
    sealed class ProfileItem {
        data class Item(val value: ProfileEntity.DietType): ProfileItem()
        data class Header(val text: String): ProfileItem()
        data class Clear(val text: String): ProfileItem()
    }

    companion object {
        /**
         * The three constants only need to be distinct from each other.
         */
        private const val VIEW_HEADER = 1
        private const val VIEW_ITEM = 2
        private const val VIEW_CLEAR = 3
    }
}
