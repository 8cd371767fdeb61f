/*
 * Spaces grid items evenly by giving each item half the spacing on both sides and the full spacing
 * below, with half the spacing as side padding on the RecyclerView itself.
 */
package app.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val layoutManager: GridLayoutManager,
    private val spacing: Int,
    viewTypesOnly: List<Int> = emptyList(),
) : RecyclerView.ItemDecoration() {

    private val viewTypes = viewTypesOnly

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // NO_POSITION (-1) skips views without an adapter position; an empty viewTypes list
        // applies spacing to every view type.
        if (position >= 0
            && (viewTypes.isEmpty() || viewTypes.contains(parent.adapter?.getItemViewType(position)))
        ) {
            val layoutParams = view.layoutParams

            if (layoutParams is GridLayoutManager.LayoutParams) {
                // With spacing 16, neighbours sit 8 + 8 = 16 apart and outer items sit 8 + 8 = 16
                // from the edges.
                parent.setPadding(spacing / 2, 0, spacing / 2, 0)
                outRect.left = spacing / 2
                outRect.right = spacing / 2
                outRect.bottom = spacing
            }
        }
    }
}
