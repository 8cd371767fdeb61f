/*
 * Keeps its own copy of the items alongside a selection map keyed by position and a cache of ad
 * views keyed by index. Mutators change the list and then send the matching notify call, so
 * RecyclerView stays in step. Selection entries follow positions: removeAt renumbers them, while
 * setItems drops them. Only the ad view cache is guarded by lock.
 */
package app.list

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import io.didomi.sdk.Log
import java.util.LinkedList
import java.util.WeakHashMap
import kotlin.jvm.JvmOverloads

abstract class SelectableListAdapter<T, H : RecyclerView.ViewHolder>(
    private val context: Context,
    list: List<T>?
) : RecyclerView.Adapter<H>() {
    private val inflater = LayoutInflater.from(context)
    private val selectedItems = SparseBooleanArray()
    /**
     * Filled by putAdView and emptied by destroyAds, each under lock.
     */
    private val adViews = WeakHashMap<Int, View>()
    private val lock = Any()
    /**
     * The given list is copied, so later changes on either side don't reach the other; null starts
     * empty.
     */
    // Subclasses read it both as a property and through getItems(), hence the getter's JVM name.
    @get:JvmName("items") protected val items: MutableList<T> = if (list == null) ArrayList() else ArrayList(list)

    protected constructor(context: Context) : this(context, null)

    fun add(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addAll(elem: List<T>) {
        val size = items.size

        items.addAll(elem)
        // Notifies from the old size: 3 existing items plus 2 new ones reports positions 3 and 4.
        notifyItemRangeInserted(size, elem.size)
    }

    fun insertAt(index: Int, item: T) {
        items.add(index, item)
        notifyItemInserted(index)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun destroyAds() {
        Log.d("Clearing ${adViews.size} ads from cache for home")

        synchronized(lock) {
            adViews
                .values
                .forEach {
                    // Only AdView entries are destroyed; other views are just dropped from the
                    // cache.
                    if (it is AdView) it.destroy()
                }

            adViews.clear()
        }
    }

    fun getAdView(index: Int): View? {
        synchronized(lock) {
            return adViews[index]
        }
    }

    /**
     * Compares with == (equals) over positions 0 until itemCount; a null item or no match gives
     * -1.
     */
    fun indexOf(item: T?): Int {
        item?.let {
            for (i in 0 until itemCount) {
                if (it == getItem(i)) {
                    return i
                }
            }
        }

        return -1
    }

    fun getSelectedItems(): List<T> {
        val list = LinkedList<T>()

        // Only keys stored as true count, since setSelected and setSelectedIndexes also store
        // false; results come in ascending position order.
        for (i in 0 until selectedItems.size()) {
            if (selectedItems[selectedItems.keyAt(i)]) {
                // Positions at or beyond the list size give null from getItem and are skipped.
                getItem(selectedItems.keyAt(i))?.let { list.add(it) }
            }
        }

        return list
    }

    fun getSelectedPositions(): List<Int> {
        val list = LinkedList<Int>()

        for (i in 0 until selectedItems.size()) {
            if (selectedItems[selectedItems.keyAt(i)]) {
                list.add(selectedItems.keyAt(i))
            }
        }

        return list
    }

    fun putAdView(index: Int, view: View) {
        synchronized(lock) {
            adViews[index] = view
        }
    }

    fun removeAt(index: Int) {
        items.removeAt(index)
        // Drops the removed position, then moves later keys down by one: with selections at 1 and
        // 4, removing 2 leaves 1 and 3.
        selectedItems.delete(index)
        val shifted = SparseBooleanArray()
        for (i in 0 until selectedItems.size()) {
            val key = selectedItems.keyAt(i)
            shifted.put(if (key > index) key - 1 else key, selectedItems.valueAt(i))
        }
        selectedItems.clear()
        for (i in 0 until shifted.size()) selectedItems.put(shifted.keyAt(i), shifted.valueAt(i))
        notifyItemRemoved(index)
    }

    open fun setItems(elem: List<T>) {
        selectedItems.clear()
        items.clear()
        items.addAll(elem)
        notifyDataSetChanged()
    }

    @JvmOverloads
    fun setSelected(index: Int, selected: Boolean, clearOthers: Boolean = false) {
        selectedItems.put(index, selected)
        notifyItemChanged(index)

        if (clearOthers) {
            (0..itemCount - 1)
                .filter { it != index }
                .forEach {
                    selectedItems.put(it, false)
                    notifyItemChanged(it)
                }
        }
    }

    fun setSelectedIndexes(selectedIndexes: List<Int>) {
        // Writes an entry for every current position, so requested indexes beyond the list are not
        // stored.
        items.iterator().withIndex().forEach {
            selectedItems.put(it.index, selectedIndexes.contains(it.index))
        }

        notifyDataSetChanged()
    }

    /**
     * Returns null for indexes at or past the end.
     */
    open fun getItem(index: Int): T? = if (index >= items.size) null else items[index]

    override fun getItemCount(): Int = items.size

    protected fun getContext(): Context = context

    protected fun getItems(): MutableList<T> = items

    protected fun getInflater(): LayoutInflater = inflater

    protected fun getSelectionArray(): SparseBooleanArray = selectedItems

    /**
     * Positions never stored read as false.
     */
    fun isSelected(index: Int): Boolean = selectedItems[index]

    fun remove(item: T) {
        // Removes the first equal item and renumbers selections as removeAt does.
        removeAt(items.indexOf(item))
    }
}
