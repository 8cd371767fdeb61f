/*
 * Base for the view animation helpers: it offers setters for a view's visibility and text that do
 * nothing on a null view, and a callback through which a facade reports that its animation setup
 * is complete.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.view.View;
import android.widget.TextView;

public class AnimationFacade {

    protected void setVisibilityOfView(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void setTextOfView(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public interface AnimationCallback {
        void setupAnimationComplete(AnimationFacade animationFacade);
    }
}
