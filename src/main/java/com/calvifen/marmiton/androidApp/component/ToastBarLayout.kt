/*
 * Shows a text message in a rounded bar and hides it when a timer runs out, when the close icon is
 * clicked, or when a given lifecycle owner pauses, stops or is destroyed. Each show cancels the
 * previous timer and moves the lifecycle observer to the new owner, so only the latest message
 * controls hiding. The timer runs as a coroutine in a MainScope, so hiding happens on the main
 * thread.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.binding.ToastBarBinding
import com.calvifen.marmiton.activities.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Toast-like bar that shows a message and hides itself after a delay, when its close button is
 * clicked, or when the lifecycle owner is paused, stopped or destroyed.
 */

class ToastBarLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val binding = ToastBarBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Timer of the latest message, kept so the next show can cancel it before it hides the new
     * message.
     */
    private var timerJob: Job? = null
    /**
     * Observer and owner from the last show are kept together so the observer can be removed from
     * the right lifecycle. Hiding does not remove it; only the next show does.
     */
    private var lifecycleObserver: LifecycleEventObserver? = null
    private var lifecycleObserverOwner: LifecycleOwner? = null

    init {
        binding.root.background =
            AppCompatResources.getDrawable(context, R.drawable.bg_rounded_toast)
        // dotsindicator's View.setPaddingVertical(10)
        binding.root.setPadding(binding.root.paddingLeft, 10, binding.root.paddingRight, 10)
    }

    fun show(lifecycleOwner: LifecycleOwner, message: String, duration: Long, onClick: (() -> Unit)? = null) {
        showMessage(lifecycleOwner, SpannableStringBuilder(message), duration, onClick)
    }

    private fun showMessage(
        lifecycleOwner: LifecycleOwner,
        message: SpannableStringBuilder,
        duration: Long,
        onClick: (() -> Unit)?
    ) {
        setVisibility(true)
        // The whole bar is clickable. With a null onClick, a click on the bar does nothing.
        setOnClickListener { onClick?.invoke() }
        binding.tvToast.text = message
        // Cancelling first keeps an earlier timer from hiding this message early. For example, a
        // 3000 ms show followed 1000 ms later by another 3000 ms show hides the bar 4000 ms after
        // the first call.
        timerJob?.cancel()
        // delay takes duration in milliseconds. The flow emits once, so collect hides the bar a
        // single time and then cancels this coroutine.
        val job = MainScope().launch {
            flow {
                delay(duration)
                emit(true)
            }.collect {
                setVisibility(false)
                cancel()                                        //we don't need any more this scope
            }
        }
        timerJob = job
        // Detaches the previous message's observer before registering one for this owner, so a
        // pause of an old owner cannot hide this message.
        lifecycleObserver?.let { lifecycleObserverOwner?.lifecycle?.removeObserver(it) }
        lifecycleObserverOwner = lifecycleOwner
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    // Each of these events both hides the bar and cancels this call's job. Other
                    // events are ignored, including those replayed when the observer is added.
                    Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY -> {
                        setVisibility(false)
                        job.cancel()
                    }
                    else -> Unit
                }
            }.also { lifecycleObserver = it })
        // The close icon hides the bar and stops the timer, but it leaves the lifecycle observer
        // registered.
        this.binding.ivToastClose.setOnClickListener {
            setVisibility(false)
            job.cancel()
        }
        job.start()
    }

    private fun setVisibility(visible: Boolean) {
        binding.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object
}
