/*
 * Hides a search button by sliding it to the right while fading it out, and shows it by sliding it
 * back while fading it in, using the shared two-state switching logic. onViewCreatedAnimation,
 * called first, waits for the first layout, takes the slide distance from the button's width,
 * places the button and sets its starting state.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.calvifen.marmiton.base.helper.DimensionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchButtonAnimationFacade extends BooleanAnimationFacadeTemplate {

    /**
     * Slide distance in pixels: width plus 10 dp, and 0 until the first layout callback.
     */
    private float animationFABDelta;

    public SearchButtonAnimationFacade(View searchButton) {
        this.viewReference = new WeakReference<>(searchButton);
    }

    public void onViewCreatedAnimation(final Context context, final boolean init) {
        View view = null;

        if (viewReference != null && viewReference.get() != null) {
            view = viewReference.get();
        }

        if (view != null && view.getViewTreeObserver().isAlive()) {

            final View finalView = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            if (finalView.getViewTreeObserver().isAlive()) {
                                finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            animationFABDelta = (finalView.getWidth() + DimensionUtil.convertDpToPx(context, ANIMATE_TRANSLATION_DELTA_X));

                            // A button that starts hidden is moved one delta to the right and
                            // marked INVISIBLE, so the first show slides it back to translation 0.
                            if (!init) {
                                finalView.setTranslationX(animationFABDelta);
                                currentState = BooleanFacadeType.FACADE_STATE_INVISIBLE;
                            } else {
                                currentState = BooleanFacadeType.FACADE_STATE_VISIBLE;
                            }
                        }
                    });

        }

    }

    @Override
    protected ArrayList<Object> getSwitchVisibleAnimation(View view) {
        ViewPropertyAnimator a = view.animate();
        // Relative to the current offset: a show moves left by the delta to full opacity, and a
        // hide moves right by the delta to alpha 0, each over 300 ms with a decelerating curve.
        a.translationX(view.getTranslationX() - animationFABDelta);
        a.setDuration(300);
        a.setInterpolator(new DecelerateInterpolator(2));
        a.alpha(1);
        ArrayList<Object> animations = new ArrayList<>();
        animations.add(a);
        return animations;
    }

    @Override
    protected ArrayList<Object> getSwitchInvisibleAnimation(View view) {
        ViewPropertyAnimator a = view.animate();
        a.translationX(view.getTranslationX() + animationFABDelta);
        a.setDuration(300);
        a.setInterpolator(new DecelerateInterpolator(2));
        a.alpha(0);
        ArrayList<Object> animations = new ArrayList<>();
        animations.add(a);
        return animations;
    }
}
