/*
 * Draws vertical-list dividers from R.drawable.divider_line, optionally inset on the left and
 * right by insetRes pixels, and adds no divider offset below the last item.
 */
package app.list

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.calvifen.marmiton.activities.R

class InsetDividerDecoration(
    context: Context,
    @DimenRes private val insetRes: Int?
) : DividerItemDecoration(context, DividerItemDecoration.VERTICAL) {

    /**
     * Declared above init because init reads it through divider; the drawable is loaded on first
     * access.
     */
    private val lazyDrawable = lazy {
        ContextCompat.getDrawable(context, R.drawable.divider_line)
    }

    init {
        // The same inset applies to the left and right, while the top and bottom stay 0; without
        // insetRes the plain drawable is used.
        this.insetRes?.let {
            setDrawable(InsetDrawable(
                divider,
                context.resources.getDimensionPixelSize(it),
                0,
                context.resources.getDimensionPixelSize(it),
                0
            ))
        } ?: run {
            divider?.let { setDrawable(it) }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        (parent.adapter?.let { adapter ->
            parent.getChildAdapterPosition(view).let { position ->
                if (position != adapter.itemCount - 1) {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }
        })
    }

    private val divider: Drawable?
        get() = lazyDrawable.value
}
