/*
 * Cross-fades the home search screen between its loading, error and content layouts; none and
 * autocomplete are states that fade nothing in or out. switchToState stores the new state at once.
 * When idle, it builds a show step for the new state and runs it from the fade-out listener of the
 * old state's layout, or directly when there is nothing to fade out. The final listener calls
 * switchEnd, which clears the busy flag and replays any state requested meanwhile. clearState only
 * resets that flag.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.IntDef;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

public class HomeSearchAnimationHandler extends AnimationFacade {
    private WeakReference<View> loadingLayoutReference;
    private WeakReference<ImageView> loadingImageViewReference;
    private WeakReference<View> errorLayoutReference;
    private WeakReference<View> contentLayoutReference;

    /**
     * Latest requested state. During a transition it can differ from the target being animated,
     * and switchEnd compares the two.
     */
    private int state = HomeSearchState.HOME_SEARCH_STATE_NONE;
    private boolean switchingState = false;

    /**
     * Kept so that any later transition that doesn't target loading can stop it.
     */
    private AnimationDrawable loadingAnimationDrawable;

    public HomeSearchAnimationHandler(View loadingLayout,
                                      ImageView loadingImageView,
                                      View errorLayout,
                                      View contentLayout) {
        this.loadingLayoutReference = new WeakReference<>(loadingLayout);
        this.loadingImageViewReference = new WeakReference<>(loadingImageView);
        this.errorLayoutReference = new WeakReference<>(errorLayout);
        this.contentLayoutReference = new WeakReference<>(contentLayout);
    }

    /**
     * When busy, only state is updated and switchEnd catches up. Example: Content→Loading fades
     * the content out, then fades loading in, and that last fade's listener calls switchEnd.
     */
    public void switchToState(final Context context, final int newState) {
        if (newState != state) {
            final int previousState = state;
            state = newState;

            if (!switchingState) {
                switchingState = true;

                // The drawable starts before any fade, so it is already running when the loading
                // layout appears.
                if (newState == HomeSearchState.HOME_SEARCH_STATE_LOADING) {
                    final ImageView imageView = loadingImageViewReference.get();
                    if (imageView != null) {
                        setVisibilityOfView(imageView, View.VISIBLE);
                        loadingAnimationDrawable = (AnimationDrawable) AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(context, ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_KETTLE, imageView);
                        if (loadingAnimationDrawable != null) {
                            imageView.setImageDrawable(loadingAnimationDrawable);
                            loadingAnimationDrawable.start();
                        }
                    }
                } else if (loadingAnimationDrawable != null) {
                    loadingAnimationDrawable.stop();
                }

                // Captures newState rather than reading this.state later, so that switchEnd can
                // tell whether the state moved on.
                final AnimationUtil.AnimationListener lastAnimationListener = new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, newState);
                        }
                    }
                };

                AnimationUtil.AnimationListener showListener = null;
                // state equals newState here. NONE and AUTOCOMPLETE show nothing, so the end
                // listener is their show step.
                switch (state) {
                    case HomeSearchState.HOME_SEARCH_STATE_NONE: {
                        showListener = lastAnimationListener;
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_LOADING: {
                        showListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(loadingLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_ERROR: {
                        showListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(errorLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_CONTENT: {
                        showListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(contentLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_AUTOCOMPLETE: {
                        showListener = lastAnimationListener;
                        break;
                    }
                }

                switch (previousState) {
                    // Leaving none or autocomplete has no layout to fade out, so the show step
                    // runs at once with a null animation. Between these two states switchEnd is
                    // even reached synchronously.
                    case HomeSearchState.HOME_SEARCH_STATE_NONE: {
                        if (showListener != null) {
                            showListener.onAnimationEnd(null);
                        }
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_LOADING: {
                        if (showListener != null) {
                            AnimationUtil.animateFadeOut(loadingLayoutReference.get(), showListener);
                        } else {
                            AnimationUtil.animateFadeOut(loadingLayoutReference.get());
                        }
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_ERROR: {
                        if (showListener != null) {
                            AnimationUtil.animateFadeOut(errorLayoutReference.get(), showListener);
                        } else {
                            AnimationUtil.animateFadeOut(errorLayoutReference.get());
                        }
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_CONTENT: {
                        if (showListener != null) {
                            AnimationUtil.animateFadeOut(contentLayoutReference.get(), showListener);
                        } else {
                            AnimationUtil.animateFadeOut(contentLayoutReference.get());
                        }
                        break;
                    }
                    case HomeSearchState.HOME_SEARCH_STATE_AUTOCOMPLETE: {
                        if (showListener != null) {
                            showListener.onAnimationEnd(null);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Example: Loading is requested, then Error during the fade. switchEnd(Loading) sees the
     * mismatch, puts state back to Loading, and calls switchToState(Error), which then animates
     * Loading→Error.
     */
    private void switchEnd(Context context, int state) {
        switchingState = false;

        // A newer state was requested during the transition: go on to it from the one just reached
        if (state != this.state) {
            final int previousState = this.state;
            this.state = state;
            switchToState(context, previousState);
        }
    }

    /**
     * Lets the next switchToState dispatch even if a transition's end listener never ran; state
     * itself is left unchanged.
     */
    public void clearState()    {
        switchingState = false;
    }

    /**
     * Source-retention IntDef so lint checks that annotated ints are one of these five values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HomeSearchState.HOME_SEARCH_STATE_NONE,
            HomeSearchState.HOME_SEARCH_STATE_LOADING,
            HomeSearchState.HOME_SEARCH_STATE_ERROR,
            HomeSearchState.HOME_SEARCH_STATE_CONTENT,
            HomeSearchState.HOME_SEARCH_STATE_AUTOCOMPLETE})
    public @interface HomeSearchState {
        int HOME_SEARCH_STATE_NONE = 1;
        int HOME_SEARCH_STATE_LOADING = 2;
        int HOME_SEARCH_STATE_ERROR = 3;
        int HOME_SEARCH_STATE_CONTENT = 4;
        int HOME_SEARCH_STATE_AUTOCOMPLETE = 5;
    }
}
