// Stand-in for the Ogury SDK: its thumbnail ad for Google Ad Manager. load answers on the main thread,
// without a network, once Ogury.start has run; show puts a plain placeholder thumbnail ("Ad") in the
// chosen corner of the activity, unless that activity is on the blacklist.
package com.ogury.mobileads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.ogury.core.OguryError
import com.ogury.ed.OguryThumbnailAdListener
import com.ogury.ed.OguryThumbnailGravity
import com.ogury.sdk.Ogury

open class OguryThumbnailAdForGoogle(
    private val context: Context,
    val adUnitId: String,
    private val width: Int?,
    private val height: Int?
) {
    private var blackList: Set<Class<out Activity>> = emptySet()
    private var gravity = OguryThumbnailGravity.BOTTOM_RIGHT
    private var xOffset = 0
    private var yOffset = 0
    private var listener: OguryThumbnailAdListener? = null
    private var loaded = false

    fun setBlackListActivities(vararg activities: Class<out Activity>) {
        blackList = activities.toSet()
    }

    fun setPosition(gravity: OguryThumbnailGravity, xOffset: Int, yOffset: Int) {
        this.gravity = gravity
        this.xOffset = xOffset
        this.yOffset = yOffset
    }

    fun setListener(listener: OguryThumbnailAdListener) {
        this.listener = listener
    }

    fun isLoaded(): Boolean = loaded

    fun load() {
        Handler(Looper.getMainLooper()).post {
            if (!Ogury.isStarted()) {
                listener?.onAdError(OguryError(NOT_STARTED, "Ogury SDK is not started"))
            } else {
                loaded = true
                listener?.onAdLoaded()
            }
        }
    }

    fun show(activity: Activity) {
        if (!loaded) {
            listener?.onAdError(OguryError(NOT_LOADED, "The thumbnail ad is not loaded"))
            return
        }
        if (activity.javaClass in blackList) return
        val density = activity.resources.displayMetrics.density
        val thumbnail = TextView(activity).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
            setOnClickListener { listener?.onAdClicked() }
        }
        val params = FrameLayout.LayoutParams(
            ((width ?: DEFAULT_SIZE) * density).toInt(),
            ((height ?: DEFAULT_SIZE) * density).toInt(),
            gravity.gravity
        ).apply { setMargins((xOffset * density).toInt(), (yOffset * density).toInt(), (xOffset * density).toInt(), (yOffset * density).toInt()) }
        activity.findViewById<FrameLayout>(android.R.id.content).addView(thumbnail, params)
        loaded = false
        listener?.onAdDisplayed()
    }

    private companion object {
        const val DEFAULT_SIZE = 180
        const val NOT_STARTED = 2000
        const val NOT_LOADED = 2001
    }
}
