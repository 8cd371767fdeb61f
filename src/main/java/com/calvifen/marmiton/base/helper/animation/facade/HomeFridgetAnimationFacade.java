/*
 * Moves the fridge home screen between six display states by cross-fading its layouts.
 * switchToState first handles the loading frame animation, then builds an incoming step for the
 * target state. It then fades out what belongs to the current state and chains the incoming step
 * to that fade-out, so the new content appears after the old is gone. fridgeState is updated last,
 * since both switches read the old value. The empty button is supplied separately and can also be
 * hidden on demand.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

public class HomeFridgetAnimationFacade extends AnimationFacade {

    /**
     * Starts at NONE, so the first switch runs its incoming step at once with nothing to fade out.
     */
    private int fridgeState = FridgeState.FRIDGE_STATE_NONE;

    private ImageView loadingImageView;
    private FrameLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout introLayout;
    private ScrollView fridgeScrollView;

    private View emptyButton;
    private RecyclerView recyclerView;

    private LinearLayout layoutGridFridge;

    /**
     * Kept so that a later switch away from LOADING can stop it; replaced by a new random drawable
     * each time LOADING is entered.
     */
    private AnimationDrawable loadingAnimationDrawable;


    public HomeFridgetAnimationFacade(ImageView loadingImageView,
                                      FrameLayout loadingLayout,
                                      LinearLayout errorLayout,
                                      ScrollView fridgeScrollView,
                                      RecyclerView recyclerView,
                                      LinearLayout layoutGridFridge,
                                      LinearLayout introLayout) {
        this.loadingImageView = loadingImageView;
        this.loadingLayout = loadingLayout;
        this.errorLayout = errorLayout;
        this.fridgeScrollView = fridgeScrollView;
        this.recyclerView = recyclerView;
        this.layoutGridFridge = layoutGridFridge;
        this.introLayout = introLayout;
    }

    public void switchToState(Context context, @FridgeState int state) {
        // Asking for the current state does nothing, so a repeated LOADING request does not
        // restart the drawable.
        if(fridgeState != state) {
            AnimationUtil.AnimationListener animationListener = null;

            // Entering LOADING shows the image and starts a fresh random drawable built from the
            // three OR-ed flags; the image is left unchanged if no drawable comes back. Any other
            // target stops a drawable left from an earlier LOADING.
            if(state == FridgeState.FRIDGE_STATE_LOADING) {
                loadingImageView.setVisibility(View.VISIBLE);

                loadingAnimationDrawable = AnimationDrawableUtil.getInstance().
                        createRandomAnimationDrawable(context,
                                ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE,
                                loadingImageView);

                if(loadingAnimationDrawable != null) {
                    loadingImageView.setImageDrawable(loadingAnimationDrawable);
                    loadingAnimationDrawable.start();
                }
            } else if (loadingAnimationDrawable != null) {
                loadingAnimationDrawable.stop();
            }

            // Only builds the incoming step; nothing runs yet. NONE has no step. CONTENT has none
            // when coming from AUTOCOMPLETE, because leaving AUTOCOMPLETE fades the grid and list
            // back in by itself while the scroll view stays in place.
            switch (state) {
                case FridgeState.FRIDGE_STATE_NONE:
                    break;
                case FridgeState.FRIDGE_STATE_LOADING:
                    animationListener = new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AnimationUtil.animateFadeIn(loadingLayout);
                        }
                    };
                    break;
                case FridgeState.FRIDGE_STATE_ERROR:
                    animationListener = new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AnimationUtil.animateFadeIn(errorLayout);
                        }
                    };
                    break;
                case FridgeState.FRIDGE_STATE_CONTENT:
                    if(fridgeState == FridgeState.FRIDGE_STATE_AUTOCOMPLETE) {
                        // coming back from autocomplete: no listener needed
                    } else {
                        animationListener = new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(fridgeScrollView);
                                AnimationUtil.animateFadeIn(emptyButton);
                            }
                        };
                    }
                    break;
                // Entering AUTOCOMPLETE fades out the grid and the list, leaving the scroll view
                // as it is.
                case FridgeState.FRIDGE_STATE_AUTOCOMPLETE:
                    animationListener = new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AnimationUtil.animateFadeOut(layoutGridFridge);
                            AnimationUtil.animateFadeOut(recyclerView);
                        }
                    };
                    break;
                case FridgeState.FRIDGE_STATE_INTRO:
                    animationListener = new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AnimationUtil.animateFadeIn(introLayout);
                            AnimationUtil.animateFadeOut(emptyButton);
                        }
                    };
                    break;
            }

            // Runs the outgoing fade for the old state and passes any incoming step as that fade's
            // listener. Example: going from LOADING to ERROR stops the drawable and fades out
            // loadingLayout, and the end of that fade fades in errorLayout.
            switch (fridgeState) {
                case FridgeState.FRIDGE_STATE_NONE:
                    // Coming from NONE there is nothing to hide, so the incoming step is called
                    // directly with a null Animation.
                    if(animationListener != null) {
                        animationListener.onAnimationEnd(null);
                    }
                    break;
                case FridgeState.FRIDGE_STATE_LOADING:
                    if(animationListener != null) {
                        AnimationUtil.animateFadeOut(loadingLayout, animationListener);
                    } else {
                        AnimationUtil.animateFadeOut(loadingLayout);
                    }
                    break;
                case FridgeState.FRIDGE_STATE_ERROR:
                    if(animationListener != null) {
                        AnimationUtil.animateFadeOut(errorLayout, animationListener);
                    } else {
                        AnimationUtil.animateFadeOut(errorLayout);
                    }
                    break;
                case FridgeState.FRIDGE_STATE_CONTENT:
                    // Going from CONTENT to AUTOCOMPLETE keeps the scroll view and the button, and
                    // the incoming step, which is always built for that target, runs at once.
                    if(state == FridgeState.FRIDGE_STATE_AUTOCOMPLETE) {
                        animationListener.onAnimationEnd(null);
                    } else {
                        if(animationListener != null) {
                            AnimationUtil.animateFadeOut(emptyButton);
                            AnimationUtil.animateFadeOut(fridgeScrollView, animationListener);
                        } else {
                            AnimationUtil.animateFadeOut(emptyButton);
                            AnimationUtil.animateFadeOut(fridgeScrollView);
                        }
                    }
                    break;
                case FridgeState.FRIDGE_STATE_AUTOCOMPLETE:
                    // The grid fades back in for every target. For LOADING and ERROR the scroll
                    // view and the empty button fade out, as they do from CONTENT, and the
                    // incoming step is chained to the scroll view's fade-out; else to the list's
                    // fade-in.
                    AnimationUtil.animateFadeIn(layoutGridFridge);
                    if(state == FridgeState.FRIDGE_STATE_LOADING || state == FridgeState.FRIDGE_STATE_ERROR) {
                        AnimationUtil.animateFadeIn(recyclerView);
                        AnimationUtil.animateFadeOut(emptyButton);
                        AnimationUtil.animateFadeOut(fridgeScrollView, animationListener);
                    } else if(animationListener != null) {
                        AnimationUtil.animateFadeIn(recyclerView, animationListener);
                    } else {
                        AnimationUtil.animateFadeIn(recyclerView);
                    }
                    break;
                case FridgeState.FRIDGE_STATE_INTRO:
                    if(animationListener != null) {
                        AnimationUtil.animateFadeOut(introLayout, animationListener);
                    } else {
                        AnimationUtil.animateFadeOut(introLayout);
                    }
                    break;
            }

            // Committed only after both switches, since each of them reads the previous value.
            fridgeState = state;
        }
    }

    /**
     * Leaves the button alone in CONTENT and AUTOCOMPLETE, where switchToState has faded it in or
     * kept it in place.
     */
    public void hideEmptyButton() {
        if(fridgeState != FridgeState.FRIDGE_STATE_CONTENT
                && fridgeState != FridgeState.FRIDGE_STATE_AUTOCOMPLETE) {
            AnimationUtil.animateFadeOut(emptyButton, 0);
        }
    }

    /**
     * Not set by the constructor; the fades into and out of CONTENT and INTRO pass this field to
     * AnimationUtil as it stands, so set it before those switches.
     */
    public void setEmptyButton(View emptyButton) {
        this.emptyButton = emptyButton;
    }

    /**
     * State codes accepted by switchToState and held in fridgeState; with SOURCE retention they
     * restrict arguments only at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {FridgeState.FRIDGE_STATE_NONE, FridgeState.FRIDGE_STATE_LOADING, FridgeState.FRIDGE_STATE_ERROR, FridgeState.FRIDGE_STATE_CONTENT,
            FridgeState.FRIDGE_STATE_AUTOCOMPLETE, FridgeState.FRIDGE_STATE_INTRO})
    public @interface FridgeState {
        int FRIDGE_STATE_NONE = 1;
        int FRIDGE_STATE_LOADING = 2;
        int FRIDGE_STATE_ERROR = 3;
        int FRIDGE_STATE_CONTENT = 4;
        int FRIDGE_STATE_AUTOCOMPLETE = 5;
        int FRIDGE_STATE_INTRO = 6;
    }
}
