package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The veil over the recipe page while its action buttons are open: it grows from the main
 * button's centre (ripple in) and shrinks back into it (ripple out).
 */
public class RecipeOverlayView extends View {
    private static final long DURATION = 300;
    private float centerX;
    private float centerY;

    public RecipeOverlayView(Context context) {
        super(context);
    }

    public RecipeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterView(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /** Shows the veil, growing from the centre; the listener hears when it is done. */
    public void startRippleInAnimation(Animation.AnimationListener listener) {
        setVisibility(VISIBLE);
        startAnimation(ripple(0f, 1f, listener, false));
    }

    /** Hides the veil, shrinking into the centre. */
    public void startRippleOutAnimation(Animation.AnimationListener listener) {
        startAnimation(ripple(1f, 0f, listener, true));
    }

    private Animation ripple(float from, float to, final Animation.AnimationListener listener, final boolean hideAtEnd) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(from, to, from, to, Animation.ABSOLUTE, centerX - getLeft(), Animation.ABSOLUTE, centerY - getTop()));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAtEnd) setVisibility(INVISIBLE);
                if (listener != null) listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        return set;
    }
}
