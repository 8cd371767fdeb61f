/*
 * Frame animation that, when started, posts a check delayed by the sum of all frame durations. If
 * still running, the check reports one finished cycle to the listener, but only while the parent
 * ImageView is alive and still shows this drawable. It then stops, and stop clears the listener
 * and every pending callback.
 */
package com.calvifen.marmiton.base.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class CycleAnimationDrawable extends CustomAnimationDrawable {

    public interface AnimationListener {
        void onAnimationEnd(CycleAnimationDrawable animatedDrawable, ImageView parentView);
    }

    private AnimationListener listener;
    private WeakReference<ImageView> parentWeakReference;

    private Handler handler;
    private boolean running;


    public CycleAnimationDrawable(AnimationListener l) {
        super();
        listener = l;
        // The Handler binds to the constructing thread's Looper, so the delayed check runs on that
        // thread.
        handler = new Handler();
    }

    @Override
    public void start() {
        super.start();
        running = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // setParent must have been called before this runs, since the reference is read
                // without a null check.
                ImageView imageView = parentWeakReference.get();

                if (listener != null && running && imageView != null) {
                    Drawable currentDrawable = imageView.getDrawable();
                    if (currentDrawable != null && currentDrawable == CycleAnimationDrawable.this) {
                        listener.onAnimationEnd(CycleAnimationDrawable.this, imageView);
                    }

                    // stop also nulls the listener, so a later start needs setListener again to be
                    // notified.
                    stop();
                }
            }
        };

        handler.postDelayed(runnable, getCycleDuration());
    }

    @Override
    public void stop() {
        running = false;
        listener = null;
        super.stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setListener(AnimationListener l){
        listener = l;
    }

    public void setParent(ImageView imageView){
        this.parentWeakReference = new WeakReference<>(imageView);
    }

    /**
     * Example: frames of 100, 100 and 200 ms give a 400 ms delay.
     */
    private int getCycleDuration() {
        int sum = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            sum += getDuration(i);
        }
        return sum;
    }
}
