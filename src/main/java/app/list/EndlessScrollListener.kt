/*
 * Requests further pages of a list as the user scrolls close to its end. Each onScrolled call
 * compares the subclass's getTotalItemCount with the count it saw last time. A smaller count
 * restarts paging, and a larger one marks the pending load as finished. Once nothing is pending, a
 * last visible position within visibleThreshold of the end calls onLoadMore for the next page, and
 * no second request is made until the count grows.
 */
package app.list

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessScrollListener : RecyclerView.OnScrollListener {
    private val startingPageIndex = 1
    private var visibleThreshold = 5
    private var currentPage = 1
    private var previousTotalItemCount = 0
    /**
     * Starts true, so the first onScrolled with items only records the count instead of requesting
     * page 2.
     */
    private var loading = true
    private var layoutManager: RecyclerView.LayoutManager

    constructor(layoutManager: LinearLayoutManager) {
        this.layoutManager = layoutManager
    }

    constructor(layoutManager: GridLayoutManager) {
        this.layoutManager = layoutManager
        // Scales the look-ahead to whole rows: with 3 spans the threshold is 15 items.
        visibleThreshold = 5 * layoutManager.spanCount
    }

    /**
     * Returns the largest position in the array, seeding from the first entry; an empty array
     * gives 0.
     */
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0

        for (i in lastVisibleItemPositions.indices) {
            if (i == 0 || lastVisibleItemPositions[i] > maxSize) maxSize = lastVisibleItemPositions[i]
        }

        return maxSize
    }

    abstract fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView?)

    abstract fun getTotalItemCount(): Int

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = this.getTotalItemCount()
        var lastVisibleItemPosition = 0
        val layoutManager = layoutManager

        when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null)
                lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
            }

            is GridLayoutManager -> lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        }

        // The list shrank, so it was reset: start paging over
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = startingPageIndex
            this.previousTotalItemCount = totalItemCount

            // With an empty list, the next growth counts as the first page arriving rather than a
            // finished later load.
            if (totalItemCount == 0) {
                this.loading = true
            }
        }

        // New items arrived, so the previous load has finished
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // Example: threshold 5, 20 items, last visible 16: 21 > 20, so page 2 is requested and
        // loading stays set until the count exceeds 20.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    fun setVisibleThreshold(threshold: Int) {
        this.visibleThreshold = threshold
    }
}
