/*
 * Runs short view animations: fades in and out with the legacy Animation API, elevation and
 * background color changes with ObjectAnimator and ValueAnimator, and relative translations with
 * ViewPropertyAnimator. The fade and elevation methods first make the view VISIBLE and clear any
 * running view animation, then attach or start a new one. The combined variants chain a fade and
 * an elevation change, starting the second stage from the first stage's end callback. Those
 * callbacks reach the view through a WeakReference, so a pending animation does not keep the view
 * in memory. The short overloads fill in ANIMATION_DURATION (300 ms) and no listener.
 */
package com.calvifen.marmiton.base.helper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;

public class AnimationUtil {

    /**
     * Durations in milliseconds, from 1000 down to 100. Only ANIMATION_DURATION is used inside
     * this class; the other values are for callers.
     */
    public static final int ANIMATION_DURATION_LONG_LONG = 1000;
    public static final int ANIMATION_DURATION_LONG = 500;
    public static final int ANIMATION_DURATION_MEDIUM = 400;
    public static final int ANIMATION_DURATION = 300;
    public static final int ANIMATION_DURATION_SHORT = 200;
    public static final int ANIMATION_DURATION_SHORT_SHORT = 100;

    /**
     * Alpha bounds for the AlphaAnimation fades: 1 is fully opaque and 0 is fully transparent.
     */
    public static final float VALUE_ALPHA_VISIBLE = 1.0f;
    public static final float VALUE_ALPHA_INVISIBLE = 0.0f;
    /**
     * Elevation levels passed to setElevation, which takes pixels, not dp. Every elevation
     * animation here starts or ends at GROUND and runs to or from TAB (4) or FAB (6).
     */
    public static final float VALUE_EVELEVATION_GROUND = 0.0f;
    public static final float VALUE_EVELEVATION_TAB = 4.0f;
    public static final float VALUE_EVELEVATION_FAB = 6.0f;

    /* * * * * * * * * * * * * *
     * FADE IN
     * * * * * * * * * * * * * */

    public static void animateFadeIn(final View view) {
        animateFadeIn(view, AnimationUtil.ANIMATION_DURATION, null);
    }
    public static void animateFadeIn(final View view, AnimationListener animationListener) {
        animateFadeIn(view, AnimationUtil.ANIMATION_DURATION, animationListener);
    }
    public static void animateFadeIn(final View view, int duration) {
        animateFadeIn(view, duration, null);
    }
    /**
     * Sets the view VISIBLE before fading so the alpha change can be seen, and clears the previous
     * animation so two fades do not overlap. setAnimation attaches the fade instead of starting it
     * at once. With no start time set, the fade begins on the view's next draw. A null view makes
     * this a no-op, and the caller's listener receives every callback of the fade.
     */
    public static void animateFadeIn(final View view, int duration, AnimationListener animationListener) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            final Animation animation = new AlphaAnimation(VALUE_ALPHA_INVISIBLE, VALUE_ALPHA_VISIBLE);
            // With the default factor, DecelerateInterpolator eases out: opacity rises quickly at
            // first and slows as it nears 1.
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(duration);
            if (animationListener != null) {
                animation.setAnimationListener(animationListener);
            }
            view.setAnimation(animation);
        }
    }

    /**
     * Fades the view in over 300 ms at elevation 0. Only when the fade ends does it raise the view
     * from 0 to VALUE_EVELEVATION_TAB over another 300 ms, so the shadow appears after the view is
     * fully opaque, about 600 ms in all.
     */
    public static void animateFadeInWithElevation(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            // Elevation is forced to ground first, so a view left raised by an earlier call does
            // not show its shadow during the fade.
            ViewCompat.setElevation(view, VALUE_EVELEVATION_GROUND);
            Animation animation = new AlphaAnimation(VALUE_ALPHA_INVISIBLE, VALUE_ALPHA_VISIBLE);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(ANIMATION_DURATION);
            // The end callback looks the view up through this weak reference. If the view has been
            // collected by then, the elevation step is skipped.
            final WeakReference<View> viewWeakReference = new WeakReference<>(view);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    final View view = viewWeakReference.get();
                    if (view != null) {
                        // ObjectAnimator resolves "elevation" to the view's setElevation setter,
                        // so the value is written frame by frame from GROUND to TAB.
                        ObjectAnimator noteEle = ObjectAnimator.ofFloat(view, "elevation", VALUE_EVELEVATION_GROUND, VALUE_EVELEVATION_TAB);
                        noteEle.setDuration(ANIMATION_DURATION);
                        noteEle.start();
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setAnimation(animation);
        }
    }

    public static void animateElevationTAB(final View view) {
        animateElevationTAB(view, null);
    }
    /**
     * Raises the view from 0 to 4 over 300 ms. Elevation is set to 0 first, so the animation never
     * jumps from a higher leftover value. The optional listener is added before start, so it also
     * gets onAnimationStart.
     */
    public static void animateElevationTAB(final View view, Animator.AnimatorListener animatorListener) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            ViewCompat.setElevation(view, VALUE_EVELEVATION_GROUND);
            ObjectAnimator noteEle = ObjectAnimator.ofFloat(view, "elevation", VALUE_EVELEVATION_GROUND, VALUE_EVELEVATION_TAB);
            noteEle.setDuration(ANIMATION_DURATION);
            if (animatorListener != null) {
                noteEle.addListener(animatorListener);
            }
            noteEle.start();
        }
    }

    /**
     * Works like animateElevationTAB, but rises to VALUE_EVELEVATION_FAB (6) and takes no
     * listener.
     */
    public static void animateElevationFAB(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            ViewCompat.setElevation(view, VALUE_EVELEVATION_GROUND);
            ObjectAnimator noteEle = ObjectAnimator.ofFloat(view, "elevation", VALUE_EVELEVATION_GROUND, VALUE_EVELEVATION_FAB);
            noteEle.setDuration(ANIMATION_DURATION);
            noteEle.start();
        }
    }

    /**
     * Base for listeners passed to the fade methods. Start and repeat are empty, so a subclass
     * only has to implement onAnimationEnd.
     */
    public static abstract class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    /**
     * The same idea for Animator callbacks: start, cancel and repeat are empty, and onAnimationEnd
     * is left to implement. Because it implements Animator.AnimatorListener, it can be passed to
     * the elevation, translation and color methods.
     */
    public static abstract class AnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /* * * * * * * * * * * * * *
     * FADE OUT
     * * * * * * * * * * * * * */

    public static void animateFadeOut(final View view) {
        animateFadeOut(view, AnimationUtil.ANIMATION_DURATION, null);
    }
    public static void animateFadeOut(final View view, AnimationListener animationListener) {
        animateFadeOut(view, AnimationUtil.ANIMATION_DURATION, animationListener);
    }
    public static void animateFadeOut(final View view, int duration) {
        animateFadeOut(view, duration, null);
    }
    /**
     * Fades from opaque to transparent over the given duration, setting the view VISIBLE first so
     * a hidden view still shows the fade. At the end the view becomes INVISIBLE and keeps its
     * layout space. Without that step, the alpha animation would end and the view would show at
     * full opacity again. Only onAnimationEnd is forwarded to the caller's listener, after the
     * view is hidden; the listener's start and repeat callbacks are never called.
     */
    public static void animateFadeOut(final View view, int duration, final AnimationListener animationListener) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            final Animation animation = new AlphaAnimation(VALUE_ALPHA_VISIBLE, VALUE_ALPHA_INVISIBLE);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(duration);
            final WeakReference<View> viewWeakReference = new WeakReference<>(view);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    View view = viewWeakReference.get();
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    // The caller's listener runs even if the view has been collected in the
                    // meantime.
                    if (animationListener != null) {
                        animationListener.onAnimationEnd(animation);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.setAnimation(animation);
        }
    }

    /**
     * Runs two stages in sequence. First the elevation drops from TAB to GROUND over 300 ms. Then,
     * from that animator's end callback, the view fades out over another 300 ms and is set GONE.
     * Unlike animateFadeOut, which leaves the view INVISIBLE, this also frees its layout space.
     */
    public static void animateFadeOutWithDelevation(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            // Starting at TAB means the shadow always drops through the full 4-to-0 range, never
            // from a leftover elevation.
            ViewCompat.setElevation(view, VALUE_EVELEVATION_TAB);
            ObjectAnimator delevEle = ObjectAnimator.ofFloat(view, "elevation", VALUE_EVELEVATION_TAB, VALUE_EVELEVATION_GROUND);
            delevEle.setDuration(ANIMATION_DURATION);
            final WeakReference<View> viewWeakReference = new WeakReference<>(view);
            delevEle.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    // An Animator also calls onAnimationEnd after a cancel, so a cancelled
                    // elevation drop still leads into the fade.
                    final View view = viewWeakReference.get();
                    if (view != null) {
                        view.clearAnimation();
                        Animation animation = new AlphaAnimation(VALUE_ALPHA_VISIBLE, VALUE_ALPHA_INVISIBLE);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setDuration(ANIMATION_DURATION);
                        // A fresh weak reference for the fade stage. It shadows the outer one and
                        // refers to the same view.
                        final WeakReference<View> viewWeakReference = new WeakReference<>(view);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                View view = viewWeakReference.get();
                                if (view != null) {
                                    view.setVisibility(View.GONE);
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        view.setAnimation(animation);
                    }
                }
                @Override
                public void onAnimationCancel(Animator animator) {

                }
                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            delevEle.start();
        }
    }

    public static void animateDelevation(final View view) {
        animateDelevation(view, null);
    }
    /**
     * Lowers the view from TAB to GROUND over 300 ms, always through the full 4-to-0 range because
     * elevation is set to TAB first. The view is made VISIBLE and is not hidden afterwards.
     */
    public static void animateDelevation(final View view, Animator.AnimatorListener animatorListener) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            ViewCompat.setElevation(view, VALUE_EVELEVATION_TAB);
            ObjectAnimator delevEle = ObjectAnimator.ofFloat(view, "elevation", VALUE_EVELEVATION_TAB, VALUE_EVELEVATION_GROUND);
            delevEle.setDuration(ANIMATION_DURATION);
            if (animatorListener != null) {
                delevEle.addListener(animatorListener);
            }
            delevEle.start();
        }
    }

    /* * * * * * * * * * * * * *
     * TRANSLATIONS
     * * * * * * * * * * * * * */

    public static void animateTranslateX(final View view, float translationX) {
        animateTranslateX(view, translationX, null);
    }
    /**
     * Moves the view by an offset relative to its current translationX. A view at 50 px asked to
     * move 100 px animates to 150 px, and a second call moves it another 100. If an earlier
     * translation is still running, the offset is added to its current in-between value.
     */
    public static void animateTranslateX(final View view, float translationX, Animator.AnimatorListener animatorListener) {
        ViewPropertyAnimator animator = view.animate();
        animator.translationX(view.getTranslationX() + translationX);
        animator.setDuration(ANIMATION_DURATION);
        // A factor of 2 gives a stronger ease-out than the default DecelerateInterpolator.
        animator.setInterpolator(new DecelerateInterpolator(2));
        if (animatorListener != null) {
            animator.setListener(animatorListener);
        } else {
            // view.animate() returns the same animator for a view, so a listener set by an
            // earlier call is cleared here.
            animator.setListener(null);
        }
        animator.start();
    }

    public static void animateTranslateY(final View view, float translationY) {
        animateTranslateY(view, translationY, null);
    }
    /**
     * Vertical twin of animateTranslateX. The offset is added to the current translationY, with
     * the same duration, interpolator and listener handling, including clearing a listener left by
     * an earlier call when none is given.
     */
    public static void animateTranslateY(final View view, float translationY, Animator.AnimatorListener animatorListener) {
        ViewPropertyAnimator animator = view.animate();
        animator.translationY(view.getTranslationY() + translationY);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(2));
        if (animatorListener != null) {
            animator.setListener(animatorListener);
        } else {
            animator.setListener(null);
        }
        animator.start();
    }

    /* * * * * * * * * * * *
     * BACKGROUND COLOR
     * * * * * * * * * * * */

    public static void animateColor(final View view, int from, int to) {
        animateColor(view, from, to, null);
    }
    @SuppressLint("ObjectAnimatorBinding")
    public static void animateColor(final View view, int from, int to, Animator.AnimatorListener animatorListener) {
        if (view != null) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
            colorAnimation.setDuration(ANIMATION_DURATION);
            if (animatorListener != null) {
                colorAnimation.addListener(animatorListener);
            }
            // Each frame sets the blended color as the view's background, replacing any non-color
            // background drawable. This listener holds the view strongly until the animation ends.
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    view.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }

}
