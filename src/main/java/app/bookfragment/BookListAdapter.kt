/*
 * Shows favourite books as a list that starts with an EndItem marker, then one Book item per
 * BookEntity, and ends with a LoadingItem while a page is loading. The sealed Item subtypes map to
 * integer view types, and each view type maps to its own view holder class. setBooks replaces the
 * whole list, appendBooks adds to the end, and setLoading toggles the footer. ensureEndMarker
 * keeps the marker at index 0. The marker and footer are single reused instances, and the checks
 * on them go by type. bookCount counts only Book items, so the paging code that calls it ignores
 * the markers.
 */
package app.bookfragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.FavoritesBookHeaderBinding
import app.binding.FavoritesBookItemBinding
import app.binding.ListBottomLoaderItemBinding
import app.list.SelectableListAdapter
import app.ui.setPictureWithCorners
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.book.BookEntity

/**
 * Adapter class for book list
 * @param context Context to use to interact with resources
 * @param onBookClick Callback invoked on book item click.
 */
class BookListAdapter(
        context: Context,
        onBookClick: ((BookEntity) -> Unit)?
) : SelectableListAdapter<BookListAdapter.Item, BookListAdapter.ItemViewHolder>(context) {

    var onBookClick: ((BookEntity) -> Unit)? = onBookClick
        private set

    /** Model item */
    sealed class Item {
        /** Displayed book item
         * @param book Data to display
         */
        data class Book(val book: BookEntity) : Item()

        /**
         * Loading footer
         */
        class LoadingItem : Item()

        /**
         * Marker item displayed at the top of the list
         */
        class EndItem : Item()
    }

    /**
     * Abstract super class for view holders
     */
    abstract class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Bind view to item
         * @param item Item to bind to
         */
        abstract fun bind(item: Item?)
    }

    /**
     * Book item view holder
     */
    inner class BookViewHolder(private val binding: FavoritesBookItemBinding) : ItemViewHolder(binding.root) {
        override fun bind(item: Item?) {
            // Non-book items, including null, leave the holder unchanged.
            if (item !is Item.Book) return
            val book = item.book
            binding.picture.setPictureWithCorners(book.picture, R.dimen.recipe_list_item_corner_radius)
            // The placeholder view is shown exactly when the book has no picture.
            binding.noPicture.visibility = if (book.picture != null) View.GONE else View.VISIBLE
            binding.title.text = book.title
            // A count of 0 uses its own string instead of the plural. A count of 3 picks the
            // plural for quantity 3 and formats 3 into it.
            binding.subtitle.text =
                    if (book.recipesCount == 0)
                        getContext().getString(R.string.favorites_book_item_count_zero)
                    else
                        getContext().resources.getQuantityString(
                                R.plurals.favorites_book_item_count,
                                book.recipesCount,
                                book.recipesCount
                        )
            // The listener is replaced on every bind, so a recycled holder reports the book it
            // currently shows. onBookClick is read when the click happens.
            binding.root.setOnClickListener {
                onBookClick?.invoke(book)
            }
        }
    }

    /**
     * Loading footer view holder
     */
    inner class LoadingViewHolder(private val binding: ListBottomLoaderItemBinding) : ItemViewHolder(binding.root) {
        /**
         * The loading footer carries no data, so there is nothing to bind.
         */
        override fun bind(item: Item?) {
        }
    }

    /**
     * Marker item view holder
     */
    inner class EndViewHolder(private val binding: FavoritesBookHeaderBinding) : ItemViewHolder(binding.root) {
        /**
         * The marker header is static and needs no binding.
         */
        override fun bind(item: Item?) {
        }
    }

    /**
     * These codes must match the cases in onCreateViewHolder. A null item maps to -1, which
     * onCreateViewHolder rejects by throwing.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Item.Book ->  1
            is Item.LoadingItem -> 2
            is Item.EndItem -> 3
            null -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            1 -> BookViewHolder(FavoritesBookItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            ))
            2 -> LoadingViewHolder(ListBottomLoaderItemBinding.inflate(
                    LayoutInflater.from(parent.context)
            ))
            3 -> EndViewHolder(FavoritesBookHeaderBinding.inflate(
                    LayoutInflater.from(parent.context)
            ))
            else -> throw Exception("Unknown view type")
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Markers are excluded from the count. For example, [EndItem, Book, Book, LoadingItem] gives
     * 2.
     */
    val bookCount: Int
        get() {
            return getItems().filterIsInstance<Item.Book>().size
        }

    /**
     * One instance of each marker is kept and reused across every list update.
     */
    private val endMarker = Item.EndItem()
    private val loadingMarker = Item.LoadingItem()

    fun ensureEndMarker() {
        // The marker is inserted only when the list is empty or does not already start with an
        // EndItem, so repeated calls never duplicate it.
        if (getItems().isEmpty() || getItems().first() !is Item.EndItem) {
            insertAt(0, endMarker)
        }
    }

    fun setBooks(data: List<BookEntity>) {
        // Replacing the whole list drops any loading footer and puts the marker first.
        setItems(listOf(endMarker) + data.map { Item.Book(it) })
    }

    fun appendBooks(data: List<BookEntity>) {
        // The marker is checked first so that appended books always follow it.
        ensureEndMarker()
        addAll(data.map { Item.Book(it) })
    }

    fun setLoading(isLoading: Boolean) {
        // filterIsInstance builds a separate list, so removing from the adapter does not change
        // the list being iterated. Every footer is removed before at most one is added back.
        getItems().filterIsInstance<Item.LoadingItem>().forEach {
            this.remove(it)
        }
        if (isLoading) {
            add(loadingMarker)
        }
    }

    companion object
}
