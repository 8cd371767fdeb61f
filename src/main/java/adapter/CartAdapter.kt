package adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.formatInstantDate
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.CartEntity

/** The earlier menus (archived carts), one row each (date, number of recipes); a tap opens it. */
class CartAdapter(private val context: Context, private val onClick: (CartEntity) -> Unit) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {
    var carts: List<CartEntity> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = carts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cart = carts[position]
        holder.text.text = context.getString(R.string.profile_menu_date, cart.dateOfCreation.formatInstantDate()) + " · " +
            context.resources.getQuantityString(R.plurals.cart_recipes_count, cart.recipes.size, cart.recipes.size)
        holder.text.setOnClickListener { onClick(cart) }
    }
}
