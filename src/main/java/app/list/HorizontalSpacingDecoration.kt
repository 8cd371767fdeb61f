/*
 * Spaces items in a horizontal row: neighbours each get half the spacing so that gaps add up to
 * the full amount, while the first and last items get the full spacing on their outer side.
 */
package app.list

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class HorizontalSpacingDecoration(@DimenRes private val spacingRes: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let { adapter ->
            val spacing = view.context.resources.getDimensionPixelSize(spacingRes)

            val position = parent.getChildAdapterPosition(view)
            // A single item, being both first and last, gets the full spacing on both sides.
            val left = if (position == 0) {
                spacing
            } else {
                spacing / 2
            }

            val right = if (position == adapter.itemCount - 1) {
                spacing
            } else {
                spacing / 2
            }

            outRect.right = right
            outRect.left = left
        }
    }
}
