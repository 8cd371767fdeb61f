/*
 * Slides a floating action button down out of place to hide it and back up to show it, on top of
 * the shared two-state switching logic. onViewCreatedAnimation must run first. After the first
 * layout it measures the slide distance, sets the starting position and state, and can install a
 * random frame animation as the button's image. The show and hide hooks then start and stop that
 * frame animation, so it plays only while the button is out.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.DimensionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

public class FABAnimationFacade extends BooleanAnimationFacadeTemplate {

    /**
     * Slide distance in pixels: view height plus 50 dp. It stays 0 until the first layout
     * callback, so a switch before then moves nothing.
     */
    private float animationFABDelta;

    /**
     * Whether the button shows a frame animation that plays only while it is visible.
     */
    private boolean animatingFAB;

    public FABAnimationFacade(View floatingActionButton, boolean isFABAnimated) {
        this.viewReference = new WeakReference<>(floatingActionButton);
        this.animatingFAB = isFABAnimated;
    }

    public void onViewCreatedAnimation(final Context context, final boolean init) {
        View view = null;

        if (viewReference != null && viewReference.get() != null) {
            view = viewReference.get();
        }
        // The height is known only after layout, so the work goes into a one-shot global layout
        // listener that removes itself on its first call.
        if (view != null && view.getViewTreeObserver().isAlive()) {

            final View finalView = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            if (finalView.getViewTreeObserver().isAlive()) {
                                finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }

                            // Example: if 50 dp converts to 150 px, a 168 px tall button gets a
                            // delta of 318 px.
                            animationFABDelta = (finalView.getHeight() + DimensionUtil.convertDpToPx(context, ANIMATE_TRANSLATION_DELTA_Y));

                            ViewCompat.setElevation(finalView, 6);

                            // A button that does not start shown is moved one delta down and
                            // marked INVISIBLE, so the first show slides it up to translation 0.
                            if (!init) {
                                finalView.setTranslationY(animationFABDelta);
                                currentState = BooleanFacadeType.FACADE_STATE_INVISIBLE;
                            } else {
                                currentState = BooleanFacadeType.FACADE_STATE_VISIBLE;
                            }

                            // The three flags are OR-ed into one mask for AnimationDrawableUtil,
                            // which builds the drawable; it starts now only if the button starts
                            // visible.
                            if (animatingFAB && finalView instanceof ImageView && context != null) {
                                //ugly part for animation in FAB
                                AnimationDrawable animationDrawable = AnimationDrawableUtil
                                        .getInstance().
                                                createRandomAnimationDrawable(context,
                                                        ANIMATION_DRAWABLE_MIXER_56DP | ANIMATION_DRAWABLE_TOASTER_56DP | ANIMATION_DRAWABLE_KETTLE_56DP,
                                                        (ImageView) finalView);
                                ((ImageView) finalView).setImageDrawable(animationDrawable);

                                if (init) {
                                    animationDrawable.start();
                                }
                            }
                        }
                    });

        }

    }

    @Override
    protected ArrayList<Object> getSwitchVisibleAnimation(View view) {
        ViewPropertyAnimator a = view.animate();
        // Relative to the current translation: a show subtracts the delta and a hide adds it, so
        // the button alternates between offset delta and 0, over 300 ms with a decelerating curve.
        a.translationY(view.getTranslationY() - animationFABDelta);
        a.setDuration(300);
        a.setInterpolator(new DecelerateInterpolator(2));
        ArrayList<Object> animations = new ArrayList<>();
        animations.add(a);
        return animations;
    }

    @Override
    protected ArrayList<Object> getSwitchInvisibleAnimation(View view) {
        ViewPropertyAnimator a = view.animate();
        a.translationY(view.getTranslationY() + animationFABDelta);
        a.setDuration(300);
        a.setInterpolator(new DecelerateInterpolator(2));
        ArrayList<Object> animations = new ArrayList<>();
        animations.add(a);
        return animations;
    }

    @Override
    protected void hasSwitchToVisible(View view) {
        super.hasSwitchToVisible(view);
        // Restarts the frame animation once the button is back in view, as its counterpart below
        // stops it once hidden; a null view from a collected reference fails the instanceof check.
        if (animatingFAB && view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();

            if (d != null && d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).start();
            }
        }
    }

    @Override
    protected void hasSwitchToInvisible(View view) {
        super.hasSwitchToInvisible(view);
        if (animatingFAB && view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();

            if (d != null && d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
        }
    }
}
