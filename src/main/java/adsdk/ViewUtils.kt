/*
 * Locates views in a hierarchy and measures them in window coordinates, returning bounds as
 * four-element arrays of x, y, width and height. Each method only reads the views' current layout
 * and parent links and changes nothing.
 */
package adsdk

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    @JvmStatic
    fun <V : View> findViewOfType(view: View, ofClass: Class<V>): V? {
        // The passed view is checked first, so it wins over any matching descendant.
        if (ofClass.isAssignableFrom(view.javaClass)) return ofClass.cast(view)
        if (view !is ViewGroup) return null

        val viewGroup = view

        // Depth-first search in child index order: the first match in the earliest subtree is
        // returned, and non-ViewGroup children end their branch at once.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            val descendant = findViewOfType(child, ofClass)
            if (descendant != null) return descendant
        }
        return null
    }

    @JvmStatic
    fun getRelativeBounds(view: View, otherView: View): IntArray {
        // Both positions are window coordinates, so their difference is the offset of view from
        // otherView: view at (120, 400) and otherView at (20, 150) give x 100, y 250.
        val viewXY = IntArray(2)
        view.getLocationInWindow(viewXY)
        val otherViewXY = IntArray(2)
        otherView.getLocationInWindow(otherViewXY)

        // x,y,width,height
        return intArrayOf(
            viewXY[0] - otherViewXY[0],
            viewXY[1] - otherViewXY[1],
            view.width,
            view.height
        )
    }

    @JvmStatic
    fun getBoundsWithOffset(view: View, yOffset: Int): IntArray {
        val viewXY = IntArray(2)
        view.getLocationInWindow(viewXY)
        // A view at window y 250 with yOffset 50 reports y 200; x, width and height are unchanged.
        return intArrayOf(viewXY[0], viewXY[1] - yOffset, view.width, view.height)
    }

    @JvmStatic
    fun getChildIndex(view: View): Int {
        var index: Int
        val parent = view.parent
        index = -1

        // The result stays -1 when the view has no parent, the parent is not a ViewGroup, or
        // indexOfChild does not find it.
        if (parent != null && parent is ViewGroup) {
            index = parent.indexOfChild(view)
        }
        return index
    }
}
