package snap

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest the list's start (Gravity.START) or end (Gravity.END) edge to that edge
 * of a horizontal list; other gravities snap to the centre like LinearSnapHelper.
 */
class GravitySnapHelper(private val gravity: Int) : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        if (!layoutManager.canScrollHorizontally() || !snapsToAnEdge()) return super.calculateDistanceToFinalSnap(layoutManager, targetView) ?: intArrayOf(0, 0)
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        val distance = if (gravity == Gravity.START) helper.getDecoratedStart(targetView) - helper.startAfterPadding
        else helper.getDecoratedEnd(targetView) - helper.endAfterPadding
        return intArrayOf(distance, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!layoutManager.canScrollHorizontally() || !snapsToAnEdge()) return super.findSnapView(layoutManager)
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        val edge = if (gravity == Gravity.START) helper.startAfterPadding else helper.endAfterPadding
        return (0 until layoutManager.childCount).mapNotNull { layoutManager.getChildAt(it) }.minByOrNull {
            Math.abs((if (gravity == Gravity.START) helper.getDecoratedStart(it) else helper.getDecoratedEnd(it)) - edge)
        }
    }

    private fun snapsToAnEdge() = gravity == Gravity.START || gravity == Gravity.END
}
