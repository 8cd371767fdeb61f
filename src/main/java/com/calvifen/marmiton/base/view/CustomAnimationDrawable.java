/*
 * Frame animation that notifies a listener when its last frame is selected, passing that frame's
 * drawable.
 */
package com.calvifen.marmiton.base.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class CustomAnimationDrawable extends AnimationDrawable {

    public interface AnimationDrawableListener {
        void onAnimationFinished(Drawable drawable);
    }

    private AnimationDrawableListener animationFinishListener;

    private boolean finished = false;

    @Override
    public boolean selectDrawable(int index) {
        boolean result = super.selectDrawable(index);

        // The index != 0 test means a single-frame animation never notifies. finished is never
        // reset, so each instance notifies at most once, even if restarted.
        if (index != 0 && index == getNumberOfFrames() - 1 && !finished) {
            finished = true;
            if (animationFinishListener != null) {
                animationFinishListener.onAnimationFinished(getFrame(index));
            }
        }

        return result;
    }

    public void setListener(AnimationDrawableListener animationFinishListener) {
        this.animationFinishListener = animationFinishListener;
    }
}
