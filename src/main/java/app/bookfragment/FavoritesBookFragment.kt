/*
 * Shows the user's favourite books in a grid that loads 20 books per page. The presenter is
 * fetched on attach, and its work is cancelled on detach. reloadPage asks it for a page: page 1
 * replaces the adapter's list and later pages append to it. Later pages come from the endless
 * scroll listener. Pull-to-refresh and the return from a book's recipes screen force a fresh page
 * 1. The column count depends on orientation and device, and non-book rows span the full width.
 */
package app.bookfragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FavoritesBookFragmentBinding
import app.core.PresenterLocator
import v.ResultFragment
import app.list.EndlessScrollListener
import app.list.GridSpacingDecoration
import app.book.BookPresenter
import app.ui.OrientationUtils
import app.ui.ErrorDialogs
import app.ui.FragmentBuilder
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.androidApp.ui.favorites.book.BookRecipesActivity
import com.calvifen.marmiton.shared.logic.book.BookEntity

/**
 * Displays the list of the user's favorite books in a grid.
 */
class FavoritesBookFragment : ResultFragment() {
    /**
     * This is null before onAttach and after onDetach, so calls made through ?. do nothing then.
     */
    private var loader: BookPresenter? = null

    private lateinit var binding: FavoritesBookFragmentBinding
    private lateinit var layoutManager: GridLayoutManager
    /**
     * The adapter is lazy because requireContext only works once the fragment is attached.
     */
    private val adapter by lazy {
        BookListAdapter(requireContext(), this::onBookClick)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loader = PresenterLocator.bookPresenter
    }

    override fun onDetach() {
        // Pending work is cancelled before the reference is dropped.
        loader?.cancelScope()
        loader = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FavoritesBookFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun computeSpanCount() : Int {
        // Portrait gives 2 columns, a landscape tablet gives 3, and a landscape phone gives 4.
        return if (!OrientationUtils.isLandscape(resources)) 2 else if (OrientationUtils.isTablet(requireContext())) 3 else 4
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Use a grid layout
        val layoutManager = GridLayoutManager(requireContext(), computeSpanCount(), RecyclerView.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // A Book takes one cell. The marker, the footer or a null item take spanCount
                // cells, which is the full row (for example, 4 on a landscape phone).
                override fun getSpanSize(position: Int): Int {
                    val items = adapter.getItem(position)
                    return if (items is BookListAdapter.Item.Book) 1 else spanCount
                }
            }
        }
        // The field is kept so that onConfigurationChanged can update the span count later.
        this.layoutManager = layoutManager
        binding.bookList.layoutManager = layoutManager

        // Setup scroll listener
        val endlessScrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                reloadPage(page, false)
            }
            // Only books are counted, so the marker and footer do not shift the load-more
            // threshold.
            override fun getTotalItemCount(): Int {
                return adapter.bookCount
            }
        }
        binding.bookList.addOnScrollListener(endlessScrollListener)

        val spacing = resources.getDimensionPixelSize(R.dimen.grid_default_spacing)
        binding.bookList.addItemDecoration(GridSpacingDecoration(layoutManager, spacing))


        // Attach the adapter
        binding.bookList.adapter = adapter

        // Pull to refresh reloads the first page
        binding.refreshLayout.setOnRefreshListener {
            onRefresh()
        }

        // The first page is loaded without forcing a refresh.
        reloadPage(1, false)
    }

    private fun onRefresh() {
        reloadPage(1, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // This needs onViewCreated to have run, because layoutManager is lateinit.
        layoutManager.spanCount = computeSpanCount()
    }


    private fun reloadPage(page: Int, refresh: Boolean) {
        // The list must start with the marker before results arrive.
        adapter.ensureEndMarker()
        loader?.collectPage(
                null,
                page = page,
                pagesize = 20,
                forceRefresh = refresh,
                onStateChange = { isLoading ->
                    if (isLoading) {
                        // During pull-to-refresh the refresh spinner already shows progress, so no
                        // footer is added.
                        if (!binding.refreshLayout.isRefreshing) {
                            adapter.setLoading(true)
                        }
                    } else {
                        // When loading ends, both the footer and the refresh spinner are cleared.
                        adapter.setLoading(false)
                        binding.refreshLayout.isRefreshing = false
                    }
                },
                onDataLoaded = { pageList ->
                    if (page == 1) {
                        // Page 1 replaces the list and any other page appends. Null data counts as
                        // an empty list.
                        adapter.setBooks(pageList.data ?: emptyList())
                    } else {
                        adapter.appendBooks(pageList.data ?: emptyList())
                    }
                },
                onError = {
                    ErrorDialogs.showErrorToast(requireContext(), it,
                            getString(R.string.error_favorites_book_default))
                }
        )
    }

    private fun onBookClick(book: BookEntity) {
        // Opens the recipes screen for this book. The trailing lambda given to startForResult
        // reloads page 1 with the refresh forced.
        startForResult(
               BookRecipesActivity.createIntent(requireContext(), book),
               REQUEST_CODE_REFRESH
        ) {
            reloadPage(1, true)
        }
    }

    companion object {
        /**
         * A string key serves as the request code passed to startForResult.
         */
        private const val REQUEST_CODE_REFRESH =
                "FavoritesBookFragment.REQUEST_CODE_REFRESH"

        /* Create a new instance of this page fragment */
        fun newInstance(): FavoritesBookFragment {
            // The fragment is built through FragmentBuilder without adding any arguments.
            return FragmentBuilder.of(FavoritesBookFragment()).build()
        }
    }
}
