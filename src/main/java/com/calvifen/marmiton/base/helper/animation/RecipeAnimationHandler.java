/*
 * Drives the recipe screen between four display states (none, loading, error, content) by
 * animating views that are held through weak references. A caller asks for a state with
 * switchToState, which picks a transition method from the current state. That method runs fades
 * and slides through AnimationUtil and finishes in switchEnd. switchEnd starts the loading
 * animation when needed and replays any state requested in the meantime. Only one transition runs
 * at a time, guarded by switchingState, and currentState is moved to the target as soon as a
 * transition begins. The error layout's height, measured after its first layout pass, sets how far
 * that layout slides.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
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

public class RecipeAnimationHandler extends AnimationFacade {

    /**
     * Source-only marker holding the four state codes; the handler stores states as plain ints and
     * switches on these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecipeState {
        int RECIPE_STATE_NONE = 1;
        int RECIPE_STATE_LOADING = 2;
        int RECIPE_STATE_ERROR = 3;
        int RECIPE_STATE_CONTENT = 4;
    }


    /**
     * Height of the error layout, read on its first layout pass. The error layout starts pushed
     * down by this amount, and the transitions animate it with -animationDelta to show it and
     * +animationDelta to hide it. It stays 0 until that layout pass runs.
     */
    private int animationDelta;
    /**
     * State the views are in, or are heading to while a transition runs; it is set to the target
     * when a transition starts, not when it ends.
     */
    private int currentState = RecipeState.RECIPE_STATE_NONE;
    /**
     * Latest state asked for; a request that arrives mid-transition only updates this field, and
     * switchEnd replays it afterwards.
     */
    private int shouldBeInState = RecipeState.RECIPE_STATE_NONE;
    /**
     * True from the start of a transition until switchEnd runs; while it is set, switchToState
     * only records the request.
     */
    private boolean switchingState = false;
    /**
     * Views are held weakly, so every get() may return null once a view has been collected.
     */
    private WeakReference<View> infoLayoutReference;
    private WeakReference<TextView> infoTextViewReference;
    private WeakReference<View> errorLayoutReference;
    private WeakReference<RecyclerView> recyclerViewReference;
    private final WeakReference<FrameLayout> recipeImageLayoutReference;
    private WeakReference<ImageView> infoImageViewReference;

    /**
     * Stores weak references to the views, then waits for the error layout's first global layout
     * to measure it. The listener records the height, pushes the error layout down by that height
     * and only then tells the callback that setup is complete. If the error layout's observer is
     * not alive at construction, no listener is added and the callback is not called.
     */
    public RecipeAnimationHandler(final AnimationCallback callback, RecyclerView recyclerView, View infoLayout, TextView infoTextView, ImageView infoImageView, final View errorLayout, FrameLayout recipeImageLayout) {


        infoLayoutReference = new WeakReference<>(infoLayout);
        infoTextViewReference = new WeakReference<>(infoTextView);
        errorLayoutReference = new WeakReference<>(errorLayout);
        recyclerViewReference = new WeakReference<>(recyclerView);
        recipeImageLayoutReference = new WeakReference<>(recipeImageLayout);
        infoImageViewReference = new WeakReference<>(infoImageView);

        if(errorLayout.getViewTreeObserver().isAlive()) {
            errorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (errorLayout.getViewTreeObserver().isAlive()) {
                                // Removing the listener means later layout passes do not
                                // re-measure the error layout or reset its offset while it is
                                // shown.
                                errorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            animationDelta = errorLayout.getHeight();
                            errorLayout.setTranslationY(animationDelta);
                            if(callback != null){
                                callback.setupAnimationComplete(RecipeAnimationHandler.this);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Records newState as the wanted state, then starts a transition only if it differs from
     * currentState and no transition is running. Example: while moving from LOADING to CONTENT, a
     * call with ERROR only sets shouldBeInState to ERROR. When the CONTENT transition ends,
     * switchEnd sees CONTENT != ERROR and calls back here, which runs the CONTENT-to-ERROR
     * transition.
     */
    public void switchToState(final Context context, final int newState){
        shouldBeInState = newState;
        if (currentState != shouldBeInState) {
            if(!switchingState) {
                switchingState = true;
                final int oldState = currentState;
                // currentState becomes the target before any animation runs, so later requests are
                // compared against where the views are heading.
                currentState = shouldBeInState;

                // The old state selects the transition method, and each method then branches on
                // the new state.
                switch (oldState) {
                    case RecipeState.RECIPE_STATE_NONE:
                        switchToStateFromNone(context, currentState);
                        break;
                    case RecipeState.RECIPE_STATE_LOADING:
                        switchToStateFromLoading(context, currentState);
                        break;
                    case RecipeState.RECIPE_STATE_ERROR:
                        switchToStateFromError(context, currentState);
                        break;
                    case RecipeState.RECIPE_STATE_CONTENT:
                        switchToStateFromContent(context, currentState);
                        break;
                }
            }
        }
    }

    /**
     * Transitions out of the initial state set visibilities directly and call switchEnd at once,
     * without waiting for any animation to finish.
     */
    private void switchToStateFromNone(final Context context, final int newState) {

        final View infoLayout = infoLayoutReference.get();
        final TextView infoTextView = infoTextViewReference.get();
        final View errorLayout = errorLayoutReference.get();
        final View recyclerView = recyclerViewReference.get();
        final FrameLayout recipeImageLayout = recipeImageLayoutReference.get();
        final View infoImageView = infoImageViewReference.get();

        switch (newState) {
            case RecipeState.RECIPE_STATE_NONE:
                switchEnd(context, newState);
                break;

            // Loading shows only the info layout's image: the text, error layout, list and image
            // layout are hidden, and switchEnd then puts the loading animation into the image
            // view.
            case RecipeState.RECIPE_STATE_LOADING:
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.INVISIBLE);
                setVisibilityOfView(errorLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                setVisibilityOfView(recipeImageLayout, View.INVISIBLE);
                AnimationUtil.animateFadeIn(infoImageView);
                switchEnd(context, newState);
                break;

            case RecipeState.RECIPE_STATE_ERROR:
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.VISIBLE);
                setVisibilityOfView(errorLayout, View.VISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                setVisibilityOfView(recipeImageLayout, View.INVISIBLE);

                AnimationUtil.animateFadeIn(infoLayout);

                // The error layout has been pushed down by animationDelta since setup; it is
                // animated with -animationDelta to bring it into view.
                AnimationUtil.animateTranslateY(errorLayout, -animationDelta);
                // The alert image is set directly, without the fade-out step that
                // softChangeImageView adds.
                hardChangeImageView(RecipeState.RECIPE_STATE_ERROR);
                setTextOfView(infoTextView, R.string.error_oignon_ail);
                switchEnd(context, newState);
                break;

            case RecipeState.RECIPE_STATE_CONTENT:
                setVisibilityOfView(infoLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.VISIBLE);
                setVisibilityOfView(recipeImageLayout, View.VISIBLE);

                AnimationUtil.animateFadeIn(recyclerView);
                AnimationUtil.animateFadeIn(recipeImageLayout);
                switchEnd(context, newState);
                break;
        }
    }

    /**
     * The transitions from loading to error and to content call switchEnd only when their last
     * animation finishes, so switchingState stays set until then.
     */
    private void switchToStateFromLoading(final Context context, final int newState) {

        switch (newState) {
            case RecipeState.RECIPE_STATE_NONE:
                switchEnd(context, newState);
                break;

            case RecipeState.RECIPE_STATE_LOADING:
                switchEnd(context, newState);
                break;

            // The text and error layout fade in while the error layout slides up, and the end of
            // the slide finishes the transition. Meanwhile the image fades out and is replaced by
            // the alert image.
            case RecipeState.RECIPE_STATE_ERROR:
                final TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeIn(infoTextView);

                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeIn(errorLayout);

                AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(context!= null) {
                            switchEnd(context, newState);
                        }
                    }
                });
                softChangeImageView(newState);
                setTextOfView(infoTextView, R.string.error_oignon_ail);
                break;

            // Runs in sequence: the info layout fades out first, then the list and the image
            // layout fade in together, and the end of the list's fade-in finishes the transition.
            case RecipeState.RECIPE_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final View recyclerView = recyclerViewReference.get();
                        final FrameLayout recipeImageLayout = recipeImageLayoutReference.get();
                        AnimationUtil.animateFadeIn(recyclerView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(context!= null) {
                                    switchEnd(context, newState);
                                }
                            }
                        });
                        AnimationUtil.animateFadeIn(recipeImageLayout);
                        softChangeImageView(newState);
                    }
                });
                break;
        }
    }

    /**
     * Transitions from content to loading or error first fade out the image layout and the list;
     * the info views are set up only after the list's fade-out ends.
     */
    private void switchToStateFromContent(final Context context, final int newState) {

        switch (newState) {
            case RecipeState.RECIPE_STATE_NONE:
                switchEnd(context, newState);
                break;

            // The image view is cleared right away, stopping any running animation drawable;
            // switchEnd fills it with a new loading animation after the info layout has faded in.
            case RecipeState.RECIPE_STATE_LOADING:
                final View recyclerView = recyclerViewReference.get();

                AnimationUtil.animateFadeOut(recipeImageLayoutReference.get());

                AnimationUtil.animateFadeOut(recyclerView, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The error views are hidden so that only the image shows in the info
                        // layout while loading.
                        View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.INVISIBLE);
                        TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.INVISIBLE);

                        AnimationUtil.animateFadeIn(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(context!= null) {
                                    switchEnd(context, newState);
                                }
                            }
                        });
                    }
                });
                hardChangeImageView(newState);
                break;

            // Opens with the same fade-outs as the loading case. The error text and layout are
            // then shown, the info layout fades in and the error layout slides up, and the end of
            // the slide finishes the transition.
            case RecipeState.RECIPE_STATE_ERROR:
                final View recyclerView2 = recyclerViewReference.get();

                AnimationUtil.animateFadeOut(recipeImageLayoutReference.get());

                AnimationUtil.animateFadeOut(recyclerView2, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.VISIBLE);

                        final View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.VISIBLE);

                        AnimationUtil.animateFadeIn(infoLayoutReference.get());
                        AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(context!= null) {
                                    switchEnd(context, newState);
                                }
                            }
                        });
                        setTextOfView(infoTextView, R.string.error_oignon_ail);
                    }
                });
                hardChangeImageView(newState);
                break;

            case RecipeState.RECIPE_STATE_CONTENT:
                switchEnd(context, newState);
                break;
        }
    }

    /**
     * Leaving error for loading or content slides the error layout by +animationDelta, reversing
     * the -animationDelta used when it was shown.
     */
    private void switchToStateFromError(final Context context, final int newState) {
        switch (newState) {
            case RecipeState.RECIPE_STATE_NONE:
                switchEnd(context, newState);
                break;

            // The text and error layout fade out while the layout slides down, and the end of the
            // slide finishes the transition. The image fades out before it is cleared for the
            // loading animation.
            case RecipeState.RECIPE_STATE_LOADING:
                final TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeOut(infoTextView);

                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeOut(errorLayout);

                AnimationUtil.animateTranslateY(errorLayout, animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(context!= null) {
                            switchEnd(context, newState);
                        }
                    }
                });
                softChangeImageView(newState);
                break;

            case RecipeState.RECIPE_STATE_ERROR:
                switchEnd(context, newState);
                break;

            // The info layout fades out, then the image layout and the list fade in. The error
            // layout slides down at the same time, and the end of the list's fade-in finishes the
            // transition.
            case RecipeState.RECIPE_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final View recyclerView = recyclerViewReference.get();
                        AnimationUtil.animateFadeIn(recipeImageLayoutReference.get());
                        AnimationUtil.animateFadeIn(recyclerView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if(context!= null) {
                                    switchEnd(context, newState);
                                }
                            }
                        });
                        softChangeImageView(newState);
                    }
                });
                AnimationUtil.animateTranslateY(errorLayoutReference.get(), animationDelta);
                break;
        }
    }

    /**
     * Fades the image view out, passing a duration argument of 100, and only after that fade ends
     * swaps its drawable through hardChangeImageView, which fades it back in. Does nothing if the
     * image view has been collected.
     */
    private void softChangeImageView(final int newState) {
        final ImageView infoImageView = infoImageViewReference.get();
        if(infoImageView != null){
            AnimationUtil.animateFadeOut(infoImageView, 100,new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    hardChangeImageView(newState);
                }
            });
        }
    }

    /**
     * Swaps the image for the given state without a fade-out. Loading stops any running
     * AnimationDrawable and clears the image so switchEnd can set a fresh one. Error sets the
     * alert image, and other states keep the current drawable. In each case the view is then faded
     * in.
     */
    private void hardChangeImageView(int state) {
        final ImageView infoImageView = infoImageViewReference.get();
        if(infoImageView != null){
            switch (state) {
                case RecipeState.RECIPE_STATE_LOADING: {
                    Drawable drawable = infoImageView.getDrawable();
                    if(drawable != null && drawable instanceof AnimationDrawable){
                        ((AnimationDrawable) drawable).stop();
                    }
                    infoImageView.setImageDrawable(null);
                    break;
                }
                case RecipeState.RECIPE_STATE_ERROR:

                    infoImageView.setImageDrawable(null);
                    infoImageView.setImageResource(R.drawable.vd_dra_img_alert_connexion);
                    break;
            }
            AnimationUtil.animateFadeIn(infoImageView,100);
        }
    }

    /**
     * Finishes a transition. For loading, it makes the info layout and image visible and starts a
     * randomly chosen animation drawable, picked from the three kinds combined in the flag mask; a
     * null result leaves the image empty. It then clears switchingState and, if a different state
     * was requested in the meantime, starts that transition.
     */
    private void switchEnd(Context context, int newState){
        if(newState == RecipeState.RECIPE_STATE_LOADING){
            final ImageView infoImageView = infoImageViewReference.get();
            if(infoImageView != null) {
                setVisibilityOfView(infoLayoutReference.get(), View.VISIBLE);
                setVisibilityOfView(infoImageView, View.VISIBLE);
                final AnimationDrawable dra = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(context, ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE, infoImageView);
                if(dra != null) {
                    infoImageView.setImageDrawable(dra);
                    dra.start();
                }
            }
        }
        // This must be cleared before the pending state is replayed, or switchToState would see a
        // transition still running and skip it.
        switchingState = false;
        // a state requested during the transition is applied now
        if(currentState != shouldBeInState){
            switchToState(context, shouldBeInState);
        }
    }
}
