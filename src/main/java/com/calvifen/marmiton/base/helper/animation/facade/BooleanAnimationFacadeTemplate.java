/*
 * Animates one weakly held view between a visible and an invisible state, and subclasses supply
 * the animations for each direction. switchState records the wanted state. When the view is
 * settled and not already in that state, it hands the subclass's animator list to callAnimation,
 * which runs the items one after another. The last item gets visibleListener or invisibleListener;
 * after a short delay these commit currentState, clear animating and start any opposite switch
 * requested in the meantime. The hasSwitchTo hooks let subclasses react at the end of each switch.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.calvifen.marmiton.base.helper.AnimationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BooleanAnimationFacadeTemplate {

    /**
     * Delays in milliseconds between the end of the last animation and the commit of the new
     * state; while they run, animating stays true and new switches only record their target.
     */
    private static final int TIME_WAIT_VISIBLE = 500;
    private static final int TIME_WAIT_INVISIBLE = 100;

    /**
     * Offsets in dp that subclasses add to the view's size to get the slide distance.
     */
    static final float ANIMATE_TRANSLATION_DELTA_Y = 50;
    protected static final float ANIMATE_TRANSLATION_DELTA_X = 10;

    /**
     * Held weakly so the facade does not keep the view alive; every use rechecks get() and skips
     * the work when the view is gone.
     */
    protected WeakReference<View> viewReference;

    /**
     * Last requested target, checked by the delayed commit to catch requests made during an
     * animation. currentState starts as VISIBLE until a subclass sets it after layout.
     */
    private int shouldBeInState = BooleanFacadeType.FACADE_STATE_NONE;
    protected int currentState = BooleanFacadeType.FACADE_STATE_VISIBLE;
    /**
     * True from the start of a chain until the delayed commit runs or an animator is cancelled;
     * while true, switch requests only update shouldBeInState.
     */
    private boolean animating = false;

    private AnimationUtil.AnimatorListener invisibleListener = new AnimationUtil.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Example: if a show was requested during this hide, shouldBeInState is VISIBLE here,
            // so 100 ms after the end the commit marks the view INVISIBLE and immediately starts
            // the show.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    currentState = BooleanFacadeType.FACADE_STATE_INVISIBLE;
                    if (shouldBeInState == BooleanFacadeType.FACADE_STATE_VISIBLE) {
                        switchToStateVisible();
                    }
                }
            };
            // wait before settling the new state
            new Handler().postDelayed(r, TIME_WAIT_INVISIBLE);

            View view = null;

            if (viewReference != null && viewReference.get() != null) {
                view = viewReference.get();
            }
            // The hook runs right at animation end, before the delayed commit, and receives null
            // if the view has been collected.
            hasSwitchToInvisible(view);

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel clears the flag but leaves currentState unchanged, so a later request for
            // the other state can animate again.
            animating = false;
        }
    };

    private AnimationUtil.AnimatorListener visibleListener = new AnimationUtil.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Same as the hide side, with a 500 ms wait: a hide requested during the show starts
            // once the view is committed as VISIBLE.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    animating = false;
                    currentState = BooleanFacadeType.FACADE_STATE_VISIBLE;
                    if (shouldBeInState == BooleanFacadeType.FACADE_STATE_INVISIBLE) {
                        switchToStateInvisible();
                    }
                }
            };
            // wait before settling the new state
            new Handler().postDelayed(r, TIME_WAIT_VISIBLE);

            View view = null;

            if (viewReference != null && viewReference.get() != null) {
                view = viewReference.get();
            }

            hasSwitchToVisible(view);

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }
    };

    /*
    PUBLIC API
     */
    public void switchState(@BooleanFacadeType int toState) {
        // Only VISIBLE and INVISIBLE act; NONE falls through and does nothing.
        switch (toState) {
            case BooleanFacadeType.FACADE_STATE_VISIBLE:
                switchToStateVisible();
                break;
            case BooleanFacadeType.FACADE_STATE_INVISIBLE:
                switchToStateInvisible();
                break;
        }
    }

    private void switchToStateVisible() {

        // The request is recorded even when no animation starts, so a switch blocked by a running
        // animation is replayed by the delayed commit.
        shouldBeInState = BooleanFacadeType.FACADE_STATE_VISIBLE;

        View view = null;

        if (viewReference != null && viewReference.get() != null) {
            view = viewReference.get();
        }

        if (currentState != BooleanFacadeType.FACADE_STATE_VISIBLE && !animating && view != null) {
            ArrayList<Object> animations = getSwitchVisibleAnimation(view);
            callAnimation(animations, shouldBeInState);
        }
    }

    private void switchToStateInvisible() {
        shouldBeInState = BooleanFacadeType.FACADE_STATE_INVISIBLE;

        View view = null;

        if (viewReference != null && viewReference.get() != null) {
            view = viewReference.get();
        }
        if (currentState != BooleanFacadeType.FACADE_STATE_INVISIBLE && !animating && view != null) {
            ArrayList<Object> animations = getSwitchInvisibleAnimation(view);
            callAnimation(animations, shouldBeInState);
        }
    }

    protected abstract ArrayList<Object> getSwitchVisibleAnimation(View view);

    protected abstract ArrayList<Object> getSwitchInvisibleAnimation(View view);

   /*
    LOGIC
     */

    private void callAnimation(final ArrayList<Object> animations, final int switchingState) {

        // Consumes the list from its head. Each call starts the first item and removes it, and
        // every item but the last gets a listener that calls this method again on the same, now
        // shorter list, so the items run in sequence. Only the last item gets the state listener.
        // With two items, the first ends and re-enters with one item left, and that item gets
        // visibleListener or invisibleListener.
        if (animations != null && !animations.isEmpty()) {

            Object o = animations.get(0);

            if (o instanceof ViewPropertyAnimator) {

                final ViewPropertyAnimator a = (ViewPropertyAnimator) o;

                if (animations.size() > 1) {
                    // setListener replaces whatever listener the view's shared animator held, so a
                    // state listener from an earlier switch does not fire for this intermediate
                    // step.
                    a.setListener(new AnimationUtil.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callAnimation(animations, switchingState);
                        }
                    });
                } else {

                    switch (switchingState) {
                        case BooleanFacadeType.FACADE_STATE_VISIBLE:
                            a.setListener(visibleListener);
                            break;
                        case BooleanFacadeType.FACADE_STATE_INVISIBLE:
                            a.setListener(invisibleListener);
                            break;
                    }
                }

                // Also set here because the intermediate listeners only override onAnimationEnd
                // and never mark the chain as running.
                animating = true;
                animations.remove(0);
                a.start();

            } else if (o instanceof ObjectAnimator) {

                final ObjectAnimator a = (ObjectAnimator) o;

                if (animations.size() > 1) {
                    // Unlike the ViewPropertyAnimator branch, addListener adds to the animator's
                    // existing listeners instead of replacing them.
                    a.addListener(new AnimationUtil.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            callAnimation(animations, switchingState);
                        }
                    });
                } else {

                    switch (switchingState) {
                        case BooleanFacadeType.FACADE_STATE_VISIBLE:
                            a.addListener(visibleListener);
                            break;
                        case BooleanFacadeType.FACADE_STATE_INVISIBLE:
                            a.addListener(invisibleListener);
                            break;
                    }
                }

                animating = true;
                animations.remove(0);
                a.start();

            }
        }
    }

    /**
     * Hooks called when the last animation of a switch ends, before the delayed commit; empty by
     * default.
     */
    protected void hasSwitchToInvisible(View view) {

    }

    protected void hasSwitchToVisible(View view) {

    }

}
