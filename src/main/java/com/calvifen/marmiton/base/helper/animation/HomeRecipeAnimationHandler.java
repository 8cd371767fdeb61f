/*
 * Moves the home recipe screen between four display states (none, loading, error, content) by
 * showing, fading and sliding weakly held views. switchToState records the wanted state and, when
 * no transition is running, dispatches on the state being left to one of four switchToStateFrom…
 * methods. Each of these animates the views and finally calls switchEnd. switchEnd clears the busy
 * flag, starts a random loading animation when loading was reached, and calls switchToState again
 * if a newer state was asked for meanwhile, so requests made mid-transition collapse into the
 * latest one. The constructor measures the error and filter layouts on their first layout pass to
 * get the slide offsets used afterwards.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.animation.facade.AnimationFacade;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

public class HomeRecipeAnimationHandler extends AnimationFacade {
    /**
     * Views are held weakly, so each get() can return null once a view is collected, and that null
     * is what the animation helpers then receive.
     */
    private WeakReference<View> infoLayoutReference;
    private WeakReference<TextView> infoTextViewReference;
    private WeakReference<View> errorLayoutReference;
    private WeakReference<RecyclerView> recyclerViewReference;
    private WeakReference<ImageView> infoImageViewReference;
    private WeakReference<View> filterLayoutReference;

    /**
     * Height of the error layout, read on its first layout pass; the error panel is parked this
     * far down and slid with the negated value.
     */
    private int animationDelta;
    /**
     * Twice the filter layout's height, read on its first layout pass; showFilter and hideFilter
     * slide with its negated and plain value.
     */
    private int filterDelta;

    /**
     * currentState is set to the target when a transition starts, not when it ends;
     * shouldBeInState is the latest request and can run ahead of it while switchingState is true.
     */
    private int currentState = HomeRecipeState.HOME_RECIPE_STATE_NONE;
    private int shouldBeInState = HomeRecipeState.HOME_RECIPE_STATE_NONE;
    /**
     * True from dispatch until switchEnd; while set, switchToState only records the request.
     */
    private boolean switchingState = false;

    /**
     * errorLayout and filterLayout are dereferenced here, so they must be non-null; the callback
     * may be null. animationDelta and filterDelta stay 0 until the first layout pass gives the
     * views a height.
     */
    public HomeRecipeAnimationHandler(final AnimationCallback callback,
                                      RecyclerView recyclerView,
                                      View infoLayout,
                                      TextView infoTextView,
                                      ImageView infoImageView,
                                      final View errorLayout,
                                      final View filterLayout) {
        this.infoLayoutReference = new WeakReference<>(infoLayout);
        this.infoTextViewReference = new WeakReference<>(infoTextView);
        this.errorLayoutReference = new WeakReference<>(errorLayout);
        this.recyclerViewReference = new WeakReference<>(recyclerView);
        this.infoImageViewReference = new WeakReference<>(infoImageView);
        this.filterLayoutReference = new WeakReference<>(filterLayout);

        // Listeners are only registered while the observer is alive; otherwise the offsets stay 0
        // and setupAnimationComplete is never called.
        if (errorLayout.getViewTreeObserver().isAlive())    {
            errorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (errorLayout.getViewTreeObserver().isAlive()) {
                        // The listener removes itself, so the offset is measured and applied only
                        // once.
                        errorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Example: a 120 px error layout gives animationDelta 120 and is shifted 120
                    // px down. Then the callback learns that setup is done, so callers can wait
                    // for it before switching states.
                    if (animationDelta == 0)    {
                        animationDelta = errorLayout.getHeight();
                        errorLayout.setTranslationY(animationDelta);

                        if (callback != null) {
                            callback.setupAnimationComplete(HomeRecipeAnimationHandler.this);
                        }
                    }
                    else {
                        errorLayout.setTranslationY(animationDelta);

                        if (callback != null) {
                            callback.setupAnimationComplete(HomeRecipeAnimationHandler.this);
                        }
                    }
                }
            });
        }

        if (filterLayout.getViewTreeObserver().isAlive())    {
            filterLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (filterLayout.getViewTreeObserver().isAlive()) {
                        filterLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Example: a 48 px filter layout gives filterDelta 96, so it starts 96 px
                    // below its laid-out spot.
                    filterDelta = filterLayout.getHeight() * 2;
                    filterLayout.setTranslationY(filterDelta);
                }
            });
        }
    }

    /**
     * Before the filter's first layout pass filterDelta is 0, so both calls pass 0.
     */
    public void showFilter()    {
        AnimationUtil.animateTranslateY(filterLayoutReference.get(), - filterDelta);
    }

    public void hideFilter()    {
        AnimationUtil.animateTranslateY(filterLayoutReference.get(), filterDelta);
    }

    /**
     * Example: while Loading→Error runs, a call for Content only sets shouldBeInState. switchEnd
     * then finds Error != Content and calls back here, which runs Error→Content. While idle, a
     * request equal to currentState does nothing.
     */
    public void switchToState(final Context context, int state) {
        shouldBeInState = state;

        if (currentState != shouldBeInState && !switchingState) {
            switchingState = true;

            int previousState = currentState;
            currentState = shouldBeInState;
            // Dispatches on the state being left; currentState already holds the target that each
            // handler receives.
            switch (previousState) {
                case HomeRecipeState.HOME_RECIPE_STATE_NONE: {
                    switchToStateFromNone(context, currentState);
                    break;
                }
                case HomeRecipeState.HOME_RECIPE_STATE_LOADING: {
                    switchToStateFromLoading(context, currentState);
                    break;
                }
                case HomeRecipeState.HOME_RECIPE_STATE_ERROR: {
                    switchToStateFromError(context, currentState);
                    break;
                }
                case HomeRecipeState.HOME_RECIPE_STATE_CONTENT: {
                    switchToStateFromContent(context, currentState);
                    break;
                }
            }
        }
    }

    /**
     * Nothing has been configured yet, so each branch sets visibilities explicitly. All four
     * branches call switchEnd at once instead of waiting for their animations to finish.
     */
    private void switchToStateFromNone(final Context context, int state)    {
        final View infoLayout = infoLayoutReference.get();
        final TextView infoTextView = infoTextViewReference.get();
        final View errorLayout = errorLayoutReference.get();
        final View recyclerView = recyclerViewReference.get();
        final View infoImageView = infoImageViewReference.get();

        switch (state) {
            case HomeRecipeState.HOME_RECIPE_STATE_NONE: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_NONE);
                break;
            }
            // Only the image stays visible in the info area, and switchEnd then fills it with the
            // loading drawable.
            case HomeRecipeState.HOME_RECIPE_STATE_LOADING: {
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.INVISIBLE);
                setVisibilityOfView(errorLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);

                AnimationUtil.animateFadeIn(infoImageView);

                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_LOADING);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_ERROR: {
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.VISIBLE);
                setVisibilityOfView(errorLayout, View.VISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);

                AnimationUtil.animateFadeIn(infoLayout);
                // Slides the panel with -animationDelta, the opposite sign of the offset applied
                // at layout, to bring it up into view.
                AnimationUtil.animateTranslateY(errorLayout, - animationDelta);

                // Swaps to the alert image without a fade-out, because the info area is only now
                // fading in.
                hardChangeImageView(HomeRecipeState.HOME_RECIPE_STATE_ERROR);

                setTextOfView(infoTextView, R.string.error_oignon_ail);

                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_ERROR);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_CONTENT: {
                setVisibilityOfView(infoLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.VISIBLE);

                AnimationUtil.animateFadeIn(recyclerView);

                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_CONTENT);
                break;
            }
        }
    }

    /**
     * The info layout is already shown while loading. The Error and Content transitions only end
     * when their last animation finishes, through listeners.
     */
    private void switchToStateFromLoading(final Context context, int state)    {
        switch (state) {
            case HomeRecipeState.HOME_RECIPE_STATE_NONE: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_NONE);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_LOADING: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_LOADING);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_ERROR: {
                final TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeIn(infoTextView);

                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeIn(errorLayout);
                AnimationUtil.animateTranslateY(errorLayout, - animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (context != null) {
                            switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_ERROR);
                        }
                    }
                });

                // Fades the image out over 100 ms, then swaps in the alert image and fades it back
                // in, in parallel with the panel slide.
                softChangeImageView(state);

                setTextOfView(infoTextView, R.string.error_oignon_ail);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_CONTENT: {
                // Chained: the info layout fades out, then the list fades in, and only the end of
                // that second fade completes the transition.
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_CONTENT);
                                }
                            }
                        });

                        // CONTENT matches no case in hardChangeImageView, so the image is only
                        // faded out and back in and keeps its drawable.
                        softChangeImageView(state);
                    }
                });
                break;
            }
        }
    }

    /**
     * The list fades out first, and the info views are prepared in its end listener, so they never
     * show over the list.
     */
    private void switchToStateFromContent(final Context context, int state)    {
        switch (state) {
            case HomeRecipeState.HOME_RECIPE_STATE_NONE: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_NONE);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_LOADING: {
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final View errorLayout = errorLayoutReference.get();
                        // The error panel and text are hidden so that only the image shows while
                        // loading.
                        setVisibilityOfView(errorLayout, View.INVISIBLE);

                        final TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.INVISIBLE);

                        AnimationUtil.animateFadeIn(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_LOADING);
                                }
                            }
                        });
                    }
                });

                // Runs at once while the list is still fading: it stops any running frame
                // animation and clears the image, so that switchEnd can install a new one.
                hardChangeImageView(state);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_ERROR: {
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.VISIBLE);

                        final View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.VISIBLE);

                        AnimationUtil.animateFadeIn(infoLayoutReference.get());
                        AnimationUtil.animateTranslateY(errorLayout, - animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_ERROR);
                                }
                            }
                        });
                        setTextOfView(infoTextView, R.string.error_oignon_ail);
                    }
                });

                // Sets the alert image right away, before the info layout fades in.
                hardChangeImageView(state);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_CONTENT: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_CONTENT);
                break;
            }
        }
    }

    /**
     * Leaving error slides the panel with +animationDelta, back to where it was parked at layout.
     */
    private void switchToStateFromError(final Context context, int state)    {
        switch (state) {
            case HomeRecipeState.HOME_RECIPE_STATE_NONE: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_NONE);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_LOADING: {
                // The text and panel fade out while the image swaps. switchEnd, run when the slide
                // ends, installs the loading drawable.
                AnimationUtil.animateFadeOut(infoTextViewReference.get());

                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeOut(errorLayout);
                AnimationUtil.animateTranslateY(errorLayout, animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (context != null) {
                            switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_LOADING);
                        }
                    }
                });

                softChangeImageView(state);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_ERROR: {
                switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_ERROR);
                break;
            }
            case HomeRecipeState.HOME_RECIPE_STATE_CONTENT: {
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, HomeRecipeState.HOME_RECIPE_STATE_CONTENT);
                                }
                            }
                        });

                        softChangeImageView(state);
                    }
                });

                // This slide runs alongside the fade chain and does not decide when the transition
                // ends.
                AnimationUtil.animateTranslateY(errorLayoutReference.get(), animationDelta);
                break;
            }
        }
    }

    /**
     * A 100 ms fade-out followed by hardChangeImageView. If the image has been collected, nothing
     * happens.
     */
    private void softChangeImageView(final int state)    {
        final ImageView imageView = infoImageViewReference.get();
        if (imageView != null) {
            AnimationUtil.animateFadeOut(imageView, 100, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    hardChangeImageView(state);
                }
            });
        }
    }

    /**
     * Only LOADING and ERROR change the drawable. Every call that finds the image ends with a 100
     * ms fade-in. LOADING clears the drawable because switchEnd sets a new random one.
     */
    private void hardChangeImageView(int state) {
        final ImageView imageView = infoImageViewReference.get();
        if (imageView != null) {
            switch (state) {
                case HomeRecipeState.HOME_RECIPE_STATE_LOADING: {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null
                            && drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }

                    imageView.setImageDrawable(null);
                    break;
                }
                case HomeRecipeState.HOME_RECIPE_STATE_ERROR: {
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(R.drawable.vd_dra_img_alert_connexion);
                    break;
                }
            }

            AnimationUtil.animateFadeIn(imageView, 100);
        }
    }

    /**
     * On reaching loading, this picks a random drawable from the three kinds OR-ed together as
     * flags. If the factory returns null, the image stays empty.
     */
    private void switchEnd(final Context context, int state) {
        if (state == HomeRecipeState.HOME_RECIPE_STATE_LOADING) {
            final ImageView imageView = infoImageViewReference.get();
            if (imageView != null) {
                setVisibilityOfView(imageView, View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable)AnimationDrawableUtil.getInstance()
                    .createRandomAnimationDrawable(context, ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE, imageView);
                if (animationDrawable != null) {
                    imageView.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            }
        }

        // Cleared before the check below so that the recursive switchToState is not blocked by its
        // own guard.
        switchingState = false;

        if (currentState != shouldBeInState) {
            switchToState(context, shouldBeInState);
        }
    }

    /**
     * Source-retention IntDef, so lint can check that annotated ints are one of these four values;
     * switchToState dispatches only on them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HomeRecipeState.HOME_RECIPE_STATE_NONE,
            HomeRecipeState.HOME_RECIPE_STATE_LOADING,
            HomeRecipeState.HOME_RECIPE_STATE_ERROR,
            HomeRecipeState.HOME_RECIPE_STATE_CONTENT})
    public @interface HomeRecipeState {
        int HOME_RECIPE_STATE_NONE = 1;
        int HOME_RECIPE_STATE_LOADING = 2;
        int HOME_RECIPE_STATE_ERROR = 3;
        int HOME_RECIPE_STATE_CONTENT = 4;
    }
}
