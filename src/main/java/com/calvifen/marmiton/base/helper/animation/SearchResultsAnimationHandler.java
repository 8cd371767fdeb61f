/*
 * Animates the search results screen between six display states, running the old state's exit
 * animation and then the new state's entry animation. switchSearchResultsToState stores the new
 * state at once. When no transition is running, it chains the exit and entry fades through
 * listeners, and the last fade calls switchEnd. A request made during a transition only updates
 * searchResultsState, and switchEnd starts a second transition toward it. Entering loading also
 * starts a random animation drawable, which is stopped when any other state is entered.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

public class SearchResultsAnimationHandler extends AnimationFacade {

    /**
     * State codes, passed as plain ints; any other value matches no case in the transition
     * switches.
     */
    public static final int SEARCH_RESULTS_STATE_NONE = 1;
    public static final int SEARCH_RESULTS_LOADING = 2;
    public static final int SEARCH_RESULTS_ERROR = 3;
    public static final int SEARCH_RESULTS_LIST = 4;
    public static final int SEARCH_RESULTS_NOT_FOUND_NO_FILTER = 5;
    public static final int SEARCH_RESULTS_NOT_FOUND_WITH_FILTER = 6;

    /**
     * Source-only marker for parameters and results that take the SEARCH_RESULTS_ codes; it
     * declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SearchResultsState {

    }

    private WeakReference<ScrollView> scrollViewReference;
    private WeakReference<View> loadingLayoutReference;
    private WeakReference<ImageView> loadingImageViewReference;
    private WeakReference<View> errorLayoutReference;
    private WeakReference<View> listLayoutReference;
    private WeakReference<View> notFoundNoFilterLayoutReference;
    private WeakReference<View> notFoundWithFilterLayoutReference;
    /**
     * The state last requested. It is updated on each differing request, even mid-transition, so
     * it can run ahead of what the views show.
     */
    private int searchResultsState;
    /**
     * True from the start of a transition until switchEnd runs.
     */
    private boolean switchingState = false;

    /**
     * The loading animation currently set in the loading image view, kept so that a later
     * transition can stop it; it is replaced each time loading is entered.
     */
    private AnimationDrawable loadingAnimationDrawable;

    public SearchResultsAnimationHandler(ScrollView scrollView, View loadingLayout, ImageView loadingImageView, View errorLayout, View listLayout, View notFoundNoFilterLayout, View notFoundWithFilterLayout) {
        searchResultsState = SEARCH_RESULTS_STATE_NONE;
        scrollViewReference = new WeakReference<>(scrollView);
        loadingLayoutReference = new WeakReference<>(loadingLayout);
        loadingImageViewReference = new WeakReference<>(loadingImageView);
        errorLayoutReference = new WeakReference<>(errorLayout);
        listLayoutReference = new WeakReference<>(listLayout);
        notFoundNoFilterLayoutReference = new WeakReference<>(notFoundNoFilterLayout);
        notFoundWithFilterLayoutReference = new WeakReference<>(notFoundWithFilterLayout);
    }

    /**
     * Ignores a request equal to the stored state. Otherwise it stores the request and starts a
     * transition only if none is running. The transition is built backwards: first the listener
     * that ends it, then the new state's entry fade, then the old state's exit animation that
     * triggers that fade.
     */
    public void switchSearchResultsToState(final Context context, @SearchResultsState final int newSearchResultsState) {

        if (newSearchResultsState != searchResultsState) {
            final int previousSearchResultsState = searchResultsState;
            searchResultsState = newSearchResultsState;
            if (!switchingState) {
                switchingState = true;
                // Loading starts its animation right away so it plays during the fades; any other
                // target stops the last loading animation.
                if (newSearchResultsState == SEARCH_RESULTS_LOADING) {
                    final ImageView loadingImageView = loadingImageViewReference.get();
                    if (loadingImageView != null) {
                        setVisibilityOfView(loadingImageView, View.VISIBLE);
                        loadingAnimationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(context, ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE, loadingImageView);
                        if (loadingAnimationDrawable != null) {
                            loadingImageView.setImageDrawable(loadingAnimationDrawable);
                            loadingAnimationDrawable.start();
                        }
                    }
                } else {
                    if (loadingAnimationDrawable != null) {
                        loadingAnimationDrawable.stop();
                    }
                }

                // Final step of every transition; it hands switchEnd the target this transition
                // was built for.
                final AnimationUtil.AnimationListener lastAnimationListener = new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, newSearchResultsState);
                        }
                    }
                };


                AnimationUtil.AnimationListener fadeInAnimationListener = null;

                // searchResultsState equals newSearchResultsState here. Going to none has no
                // layout to fade in, so the exit fade ends the transition directly.
                switch (searchResultsState) {
                    case SEARCH_RESULTS_STATE_NONE:
                        fadeInAnimationListener = lastAnimationListener;
                        break;
                    case SEARCH_RESULTS_LOADING:
                        fadeInAnimationListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(loadingLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    case SEARCH_RESULTS_ERROR:
                        fadeInAnimationListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(errorLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    // Showing the list fades the scroll view out while the list layout fades in.
                    case SEARCH_RESULTS_LIST:
                        fadeInAnimationListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeOut(scrollViewReference.get());
                                AnimationUtil.animateFadeIn(listLayoutReference.get(), lastAnimationListener);
                            }
                        };
                        break;
                    case SEARCH_RESULTS_NOT_FOUND_NO_FILTER:
                        fadeInAnimationListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(notFoundNoFilterLayoutReference.get(), lastAnimationListener);
                                return;
                            }
                        };
                        break;
                    case SEARCH_RESULTS_NOT_FOUND_WITH_FILTER:
                        fadeInAnimationListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(notFoundWithFilterLayoutReference.get(), lastAnimationListener);
                                return;
                            }
                        };
                        break;
                }

                // Leaving none fades the scroll view in before the new layout appears. Leaving the
                // list fades the scroll view back in while the list fades out.
                // fadeInAnimationListener is null only for a target outside the six codes, and
                // then the old layout fades out with no follow-up.
                switch (previousSearchResultsState) {
                    case SEARCH_RESULTS_STATE_NONE:
                        if (fadeInAnimationListener != null) {
                            AnimationUtil.animateFadeIn(scrollViewReference.get(), fadeInAnimationListener);
                        }
                        break;
                    case SEARCH_RESULTS_LOADING:
                        if (fadeInAnimationListener != null) {
                            AnimationUtil.animateFadeOut(loadingLayoutReference.get(), fadeInAnimationListener);
                        } else {
                            AnimationUtil.animateFadeOut(loadingLayoutReference.get());
                        }
                        break;
                    case SEARCH_RESULTS_ERROR:
                        if (fadeInAnimationListener != null) {
                            AnimationUtil.animateFadeOut(errorLayoutReference.get(), fadeInAnimationListener);
                        } else {
                            AnimationUtil.animateFadeOut(errorLayoutReference.get());
                        }
                        break;
                    case SEARCH_RESULTS_LIST:
                        AnimationUtil.animateFadeIn(scrollViewReference.get());
                        if (fadeInAnimationListener != null) {
                            AnimationUtil.animateFadeOut(listLayoutReference.get(), fadeInAnimationListener);
                        } else {
                            AnimationUtil.animateFadeOut(listLayoutReference.get());
                        }
                        break;
                    case SEARCH_RESULTS_NOT_FOUND_NO_FILTER:
                        if (fadeInAnimationListener != null) {
                            AnimationUtil.animateFadeOut(notFoundNoFilterLayoutReference.get(), fadeInAnimationListener);
                        } else {
                            AnimationUtil.animateFadeOut(notFoundNoFilterLayoutReference.get());
                        }
                        break;
                    case SEARCH_RESULTS_NOT_FOUND_WITH_FILTER:
                        if (fadeInAnimationListener != null) {
                            AnimationUtil.animateFadeOut(notFoundWithFilterLayoutReference.get(), fadeInAnimationListener);
                        } else {
                            AnimationUtil.animateFadeOut(notFoundWithFilterLayoutReference.get());
                        }
                        break;
                }
            }
        }
    }

    /**
     * newSearchResultsState is the target just reached and searchResultsState is the latest
     * request. When they differ, the stored state is reset to the reached one and the latest
     * request is passed back in, so the next transition runs from what is on screen. Example:
     * while going from NONE to LOADING, a call asks for LIST; at the end searchResultsState
     * becomes LOADING and a LOADING-to-LIST transition starts.
     */
    private void switchEnd(Context context, @SearchResultsState int newSearchResultsState) {
        // Cleared first so the replayed request is not blocked as a running transition.
        switchingState = false;
        // a state requested during the transition is applied now
        if (newSearchResultsState != searchResultsState) {
            int previousSearchResultsState = searchResultsState;
            searchResultsState = newSearchResultsState;
            switchSearchResultsToState(context, previousSearchResultsState);
        }
    }

    /**
     * Returns the last requested state, which during a transition may not yet be the one shown.
     */
    @SearchResultsState
    public int getSearchResultsState() {
        return searchResultsState;
    }
}
