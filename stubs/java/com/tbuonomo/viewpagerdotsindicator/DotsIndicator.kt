// Stand-in for the dotsindicator library (com.tbuonomo:dotsindicator, not served by the registry): a row of dots, one per
// page of the attached ViewPager2, the current page's dot drawn opaque.
package com.tbuonomo.viewpagerdotsindicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2

open class BaseDotsIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager2(viewPager2: ViewPager2) {
        val adapter = viewPager2.adapter ?: return
        // The dots are added once per page count; a page change (which ViewPager2 reports during its first layout, too
        // late for views added then to be laid out) only recolours them.
        fun refresh() {
            if (childCount != adapter.itemCount) {
                removeAllViews()
                val size = (8 * resources.displayMetrics.density).toInt()
                repeat(adapter.itemCount) {
                    addView(View(context).apply { background = GradientDrawable().apply { shape = GradientDrawable.OVAL } },
                        LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
                }
            }
            for (page in 0 until childCount) {
                (getChildAt(page).background as GradientDrawable)
                    .setColor(if (page == viewPager2.currentItem) Color.DKGRAY else Color.LTGRAY)
            }
        }
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = refresh()
        })
        refresh()
    }
}

class DotsIndicator(context: Context, attrs: AttributeSet?) : BaseDotsIndicator(context, attrs)

class SpringDotsIndicator(context: Context, attrs: AttributeSet?) : BaseDotsIndicator(context, attrs)
