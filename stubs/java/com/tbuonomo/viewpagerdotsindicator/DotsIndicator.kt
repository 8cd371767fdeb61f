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
        fun refresh() {
            removeAllViews()
            val size = (8 * resources.displayMetrics.density).toInt()
            repeat(adapter.itemCount) { page ->
                addView(View(context).apply {
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(if (page == viewPager2.currentItem) Color.DKGRAY else Color.LTGRAY)
                    }
                }, LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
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
