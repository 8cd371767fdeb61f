package storesui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.shared.logic.flymenu.FMStoreEntity

/** The stores found, nearest first, one row each (name, address, distance, products it has); a tap picks it. */
class StoresAdapter(private val context: Context, private val onClick: (FMStoreEntity) -> Unit) : RecyclerView.Adapter<StoresAdapter.ViewHolder>() {
    private var stores: List<FMStoreEntity> = emptyList()
    private var inStore = false

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setStores(stores: List<FMStoreEntity>, inStore: Boolean) {
        this.stores = stores
        this.inStore = inStore
        notifyDataSetChanged()
    }

    fun clear() = setStores(emptyList(), inStore)

    override fun getItemCount() = stores.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val store = stores[position]
        // In store: where to pick the order up; for a delivery, how far the store is.
        val where = if (inStore) store.address else "%.1f km".format(store.distance)
        holder.text.text = "${store.name}\n$where\n${store.availableCount}/${store.totalCount}"
        holder.text.setOnClickListener { onClick(store) }
    }
}
