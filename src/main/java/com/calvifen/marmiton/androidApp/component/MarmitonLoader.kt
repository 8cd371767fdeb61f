/*
 * Image view that shows the anim_loader frame animation; start() and stop() drive its playback.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import com.calvifen.marmiton.activities.R

class MarmitonLoader(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {
    /**
     * The cast throws if that drawable resource is not an AnimationDrawable.
     */
    val animationDrawable =
        AppCompatResources.getDrawable(context, R.drawable.anim_loader) as AnimationDrawable

    init {
        setImageDrawable(animationDrawable)
    }

    fun start() {
        animationDrawable.start()
    }

    fun stop() {
        animationDrawable.stop()
    }
}
