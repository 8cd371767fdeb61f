package adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.shared.logic.flymenu.FMProductEntity

/** The products of one ingredient, one row each (name, packaging, price); a tap picks it. */
class ProductSelectionAdapter(private val context: Context) : RecyclerView.Adapter<ProductSelectionAdapter.ViewHolder>() {
    private var products: List<FMProductEntity> = emptyList()
    private var onProductSelected: ((FMProductEntity) -> Unit)? = null

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun updateProducts(products: List<FMProductEntity>) {
        this.products = products
        notifyDataSetChanged()
    }

    fun setOnProductSelectedListener(listener: (FMProductEntity) -> Unit) {
        onProductSelected = listener
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = products[position]
        holder.text.text = listOfNotNull(product.name, product.description, "%.2f €".format(product.price)).joinToString(" · ")
        holder.text.setOnClickListener { onProductSelected?.invoke(product) }
    }
}
