/*
 * Reports whether a collapsing app bar is collapsed, and calls the callback only when that state
 * changes rather than on every scroll offset.
 */
package app.ui.widgets

import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class CollapsingToolbarOffsetListener(
    private val toolbar: Toolbar,
    private val collapsingToolbarLayout: CollapsingToolbarLayout,
    private val isCollapsedListener: (isCollapsed: Boolean) -> Unit
) : AppBarLayout.OnOffsetChangedListener {

    /**
     * Null until the first offset arrives, so the first callback always fires, whichever state it
     * reports.
     */
    private var isCollapsed: Boolean? = null

    override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        // The offset is negative when scrolled. With height 600 and offset -400, 200 is left,
        // which is not above trigger 150 plus toolbar 112, so the bar counts as collapsed.
        if (collapsingToolbarLayout.height + verticalOffset >
            collapsingToolbarLayout.scrimVisibleHeightTrigger + toolbar.height) { // state: NOT COLLAPSED
            if (isCollapsed == false) return
            isCollapsed = false
            isCollapsedListener(false)
        } else { // state: COLLAPSED
            if (isCollapsed == true) return
            isCollapsed = true
            isCollapsedListener(true)
        }
    }

}
