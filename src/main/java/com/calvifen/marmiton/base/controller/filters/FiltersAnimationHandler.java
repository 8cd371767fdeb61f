/*
 * Cross-fades a filters screen between a loading, an error and a content layout, or none of them,
 * with each view held through a weak reference. switchToState records the requested state at once,
 * fades out the layout of the state being left and, when that fade ends, fades in the new one. The
 * final fade calls switchEnd, which starts or stops the loading drawable and clears the busy flag.
 * Requests that arrive while a switch runs only overwrite the state field, and switchEnd replays
 * the latest one, so one transition animates at a time and the last request wins.
 */
package com.calvifen.marmiton.base.controller.filters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.IntDef;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil.AnimationListener;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

/**
 * This class is used by FiltersFragment to handle switch between states by using an animation
 */
public class FiltersAnimationHandler extends AnimationFacade {

    /**
     * Source-retained constants so lint can check what is passed to switchToState; NONE is the
     * start value, where this handler has shown no layout.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FiltersState.FILTERS_STATE_NONE, FiltersState.FILTERS_STATE_LOADING, FiltersState.FILTERS_STATE_ERROR, FiltersState.FILTERS_STATE_CONTENT})
    @interface FiltersState {

        int FILTERS_STATE_NONE = 1;
        int FILTERS_STATE_LOADING = 2;
        int FILTERS_STATE_ERROR = 3;
        int FILTERS_STATE_CONTENT = 4;
    }

    /**
     * Views are held weakly so the handler does not keep the fragment's layouts alive; each get()
     * may return null once a view is collected.
     */
    private WeakReference<View> loadingLayoutReference;
    private WeakReference<ImageView> loadingImageViewReference;
    private WeakReference<View> errorLayoutReference;
    private WeakReference<View> contentLayoutReference;
    private AnimationDrawable loadingAnimationDrawable;

    /**
     * The latest requested state, not necessarily the one on screen: while switchingState is true
     * it can run ahead of the displayed layout.
     */
    @FiltersState
    private int state = FiltersState.FILTERS_STATE_NONE;
    private boolean switchingState = false;

    /**
     * The only constructor for this class
     */
    FiltersAnimationHandler(View loadingLayout, ImageView loadingImageView, View errorLayout, View contentLayout) {
        loadingLayoutReference = new WeakReference<>(loadingLayout);
        loadingImageViewReference = new WeakReference<>(loadingImageView);
        errorLayoutReference = new WeakReference<>(errorLayout);
        contentLayoutReference = new WeakReference<>(contentLayout);
    }

    /**
     * Use this method to switch to a new state
     */
    public void switchToState(final Context context, @FiltersState final int newState) {
        // Requesting the recorded state does nothing, including a repeat request made while a
        // switch to it is still animating.
        if (newState != state) {
            final int previousState = state;
            // Written before the busy check so that a request made mid-transition is remembered
            // for switchEnd to replay.
            state = newState;
            if (!switchingState) {
                switchingState = true;
                // Runs once the incoming layout has faded in (or, for NONE, once the outgoing one
                // has faded out) and ends this switch with the target captured here.
                final AnimationListener lastAnimationListener = new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, newState);
                        }
                    }
                };
                AnimationListener stateListener = null;
                // Chooses what follows the fade-out: fade in the target layout and then call
                // lastAnimationListener; NONE has nothing to fade in, so its listener is the final
                // one.
                switch (state) {
                    case FiltersState.FILTERS_STATE_NONE:
                        stateListener = lastAnimationListener;
                        break;
                    case FiltersState.FILTERS_STATE_LOADING:
                        stateListener = new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(loadingLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    case FiltersState.FILTERS_STATE_ERROR:
                        stateListener = new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(errorLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    case FiltersState.FILTERS_STATE_CONTENT:
                        stateListener = new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(contentLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                }
                // With NONE as the previous state nothing is shown, so the fade-in starts at once
                // through a direct call with a null animation. For example, NONE to LOADING only
                // fades loading in, while LOADING to CONTENT fades loading out, then content in.
                switch (previousState) {
                    case FiltersState.FILTERS_STATE_NONE:
                        if (stateListener != null) {
                            stateListener.onAnimationEnd(null);
                        }
                        break;
                    case FiltersState.FILTERS_STATE_LOADING:
                        if (stateListener != null) {
                            AnimationUtil.animateFadeOut(loadingLayoutReference.get(), stateListener);
                        } else {
                            AnimationUtil.animateFadeOut(loadingLayoutReference.get());
                        }
                        break;
                    case FiltersState.FILTERS_STATE_ERROR:
                        if (stateListener != null) {
                            AnimationUtil.animateFadeOut(errorLayoutReference.get(), stateListener);
                        } else {
                            AnimationUtil.animateFadeOut(errorLayoutReference.get());
                        }
                        break;
                    case FiltersState.FILTERS_STATE_CONTENT:
                        if (stateListener != null) {
                            AnimationUtil.animateFadeOut(contentLayoutReference.get(), stateListener);
                        } else {
                            AnimationUtil.animateFadeOut(contentLayoutReference.get());
                        }
                        break;
                }
            }
        }
    }

    private void switchEnd(Context context, int newState) {
        // Entering loading shows the image view and starts a drawable chosen from the three
        // combined flags; any other state stops the drawable started last.
        if (newState == FiltersState.FILTERS_STATE_LOADING) {
            final ImageView imageView = loadingImageViewReference.get();
            if (imageView != null) {
                setVisibilityOfView(imageView, View.VISIBLE);
                // 21 is the animation type used for the loading indicator
                loadingAnimationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(context, ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE, imageView);
                if (loadingAnimationDrawable != null) {
                    imageView.setImageDrawable(loadingAnimationDrawable);
                    loadingAnimationDrawable.start();
                }
            }
        } else {
            if (loadingAnimationDrawable != null) {
                loadingAnimationDrawable.stop();
            }
        }
        // Cleared before the replay below, or that switchToState call would be ignored as busy.
        switchingState = false;
        // Trace: a switch to LOADING is animating when CONTENT is requested, so state holds
        // CONTENT. Here newState is LOADING, so state is reset to LOADING to match the screen, and
        // switchToState(CONTENT) fades loading out and content in.
        if (newState != state) {
            final int previousState = state;
            state = newState;
            switchToState(context, previousState);
        }
    }
}
