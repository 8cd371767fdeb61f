/*
 * Drives a cookbook screen through seven display states with animated changes between them: a
 * list, an info layout holding an image and a text, and two panels (error and connect) that slide
 * up from below. Callers ask for a state with switchToState, which records the request and, if no
 * change is running, dispatches on the state being left to one of seven switchToStateFrom methods,
 * each branching on the target. Those methods chain fades and slides through end listeners and
 * finish by calling switchEnd, which clears the switching flag and replays the latest request if
 * it differs from the state just reached. The slide distance is the first panel height measured by
 * layout listeners set up in the constructor. Image swaps run alongside, and no change waits for
 * them to end.
 */
package com.calvifen.marmiton.base.helper.animation;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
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

import static com.calvifen.marmiton.base.helper.animation.HomeCookbookAnimationHandler.CookbookState.*;
import static com.calvifen.marmiton.base.helper.AnimationDrawableUtil.*;

/**
 * All fields are read and written without locking, from the constructor's layout listeners and
 * from animation end callbacks. Android delivers both of these on the UI thread.
 */
public class HomeCookbookAnimationHandler extends AnimationFacade {

    /**
     * Allowed values for the state parameters and fields. Source retention means the annotation
     * only guides lint checks and leaves plain ints at runtime. Values run from 1 to 7, so 0 is
     * not one of them.
     */
    @IntDef({COOKBOOK_STATE_NONE, COOKBOOK_STATE_LOADING, COOKBOOK_STATE_ERROR, COOKBOOK_STATE_CONTENT, COOKBOOK_STATE_INFO_CONNECT,
            COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CookbookState {
        // Starting value of both currentState and shouldBeInState. Every switchToStateFrom method
        // handles a move to this state by calling switchEnd alone, with no view changes.
        int COOKBOOK_STATE_NONE = 1;
        int COOKBOOK_STATE_LOADING = 2;
        int COOKBOOK_STATE_ERROR = 3;
        // The only state in which the list is shown in place of the info layout.
        int COOKBOOK_STATE_CONTENT = 4;
        int COOKBOOK_STATE_INFO_CONNECT = 5;
        int COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK = 6;
        int COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY = 7;
    }

    /**
     * Views are held only weakly, so each transition rereads them with get() and can receive null
     * for a view that has been collected. softChangeImageView, hardChangeImageView and switchEnd
     * check the image view for null before using it.
     */
    private WeakReference<View> infoLayoutReference;
    private WeakReference<TextView> infoTextViewReference;
    private WeakReference<View> errorLayoutReference;
    private WeakReference<View> connectLayoutReference;
    private WeakReference<RecyclerView> recyclerViewReference;
    private WeakReference<ImageView> infoImageViewReference;

    /**
     * Vertical slide distance shared by both panels, taken from whichever panel is measured first;
     * 0 means not measured yet. A panel is moved with the negative value when it is to appear and
     * with the positive value when it leaves.
     */
    private int animationDelta;
    /**
     * Target of the running change, or the settled state when none is running. switchToState
     * overwrites it before any animation starts.
     */
    private
    @CookbookState
    int currentState = COOKBOOK_STATE_NONE;
    /**
     * Latest state asked for. It is overwritten on every call, so requests made during a running
     * change collapse into the last one, which switchEnd then replays.
     */
    private
    @CookbookState
    int shouldBeInState = COOKBOOK_STATE_NONE;
    /**
     * Set by switchToState when a change starts and cleared only in switchEnd. While it is set,
     * switchToState just records its argument.
     */
    private boolean switchingState = false;

    /**
     * errorLayout and connectLayout must be non-null because their tree observers are read here.
     * The other views are only wrapped in weak references. A null callback means no setup notice
     * is sent.
     */
    public HomeCookbookAnimationHandler(final AnimationCallback callback, RecyclerView recyclerView, View infoLayout, TextView infoTextView,
                                        ImageView infoImageView, @NonNull final View errorLayout, @NonNull final View connectLayout) {
        infoLayoutReference = new WeakReference<>(infoLayout);
        infoTextViewReference = new WeakReference<>(infoTextView);
        errorLayoutReference = new WeakReference<>(errorLayout);
        connectLayoutReference = new WeakReference<>(connectLayout);
        recyclerViewReference = new WeakReference<>(recyclerView);
        infoImageViewReference = new WeakReference<>(infoImageView);

        // both layouts start pushed down by the first measured height, which is then used as the slide distance
        if (errorLayout.getViewTreeObserver().isAlive()) {
            // The listener removes itself on its first pass, so each panel is positioned once.
            // Registration is skipped if the observer is no longer alive, and then this panel is
            // never offset.
            errorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (errorLayout.getViewTreeObserver().isAlive()) {
                        errorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Example: if the error panel is laid out first at 240 px, animationDelta
                    // becomes 240 and the panel sits 240 px down. The connect listener then finds
                    // 240, applies the same offset and notifies the callback. If the first height
                    // is 0 the delta stays 0, the later listener also takes this branch, and no
                    // notice is sent.
                    if (animationDelta == 0) {
                        animationDelta = errorLayout.getHeight();
                        errorLayout.setTranslationY(animationDelta);
                    } else {
                        // The second panel reuses the delta so both panels rest at the same
                        // offset, and only this branch reports that setup is complete.
                        errorLayout.setTranslationY(animationDelta);
                        if (callback != null) {
                            callback.setupAnimationComplete(HomeCookbookAnimationHandler.this);
                        }
                    }
                }
            });
        }

        // Same one-shot positioning for the connect panel. Layout order decides which of the two
        // listeners supplies the delta.
        if (connectLayout.getViewTreeObserver().isAlive()) {
            connectLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (connectLayout.getViewTreeObserver().isAlive()) {
                        connectLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Either panel can take this branch. Whichever runs second sees a non-zero
                    // delta and sends the setup notice.
                    if (animationDelta == 0) {
                        animationDelta = connectLayout.getHeight();
                        connectLayout.setTranslationY(animationDelta);
                    } else {
                        connectLayout.setTranslationY(animationDelta);
                        if (callback != null) {
                            callback.setupAnimationComplete(HomeCookbookAnimationHandler.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: during LOADING to CONTENT, calls for ERROR and then INFO_CONNECT only overwrite
     * shouldBeInState. When the list's fade-in ends, switchEnd sees INFO_CONNECT differ from
     * CONTENT and calls back here, which runs CONTENT to INFO_CONNECT. ERROR is never shown.
     */
    public void switchToState(Context context, @CookbookState int state) {
        // Stored before the guard, so a request made during a running change is kept for
        // switchEnd.
        this.shouldBeInState = state;
        // Asking again for the current target cancels a pending request. During a move to CONTENT,
        // asking for ERROR and then CONTENT leaves shouldBeInState at CONTENT, so switchEnd
        // replays nothing.
        if ((currentState != shouldBeInState) && (switchingState == false)) {
            switchingState = true;
            // The origin is kept in a local because currentState is overwritten with the target
            // before dispatch. The origin picks the method to run and the target picks the branch
            // inside it.
            @CookbookState int switchFrom = currentState;
            currentState = state;
            switch (switchFrom) {
                case COOKBOOK_STATE_NONE:
                    switchToStateFromNone(context, currentState);
                    break;
                case COOKBOOK_STATE_LOADING:
                    switchToStateFromLoading(context, currentState);
                    break;
                case COOKBOOK_STATE_ERROR:
                    switchToStateFromError(context, currentState);
                    break;
                case COOKBOOK_STATE_CONTENT:
                    switchToStateFromContent(context, currentState);
                    break;
                case COOKBOOK_STATE_INFO_CONNECT:
                    switchToStateFromInfoConnect(context, currentState);
                    break;
                case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK:
                    switchToStateFromNoRecipeInCookbook(context, currentState);
                    break;
                case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY:
                    switchToStateFromNoRecipeInCategory(context, currentState);
                    break;
                default: //nothing to do
            }
        }
    }

    /**
     * Leaving NONE sets each visibility directly and calls switchEnd at once in every branch,
     * without waiting for the fades or slides it starts. So the change is over when this returns,
     * and a replayed request may begin while these animations are still running.
     */
    private void switchToStateFromNone(final Context context, @CookbookState int newState) {
        View infoLayout = infoLayoutReference.get();
        TextView infoTextView = infoTextViewReference.get();
        View errorLayout = errorLayoutReference.get();
        View connectLayout = connectLayoutReference.get();
        View recyclerView = recyclerViewReference.get();
        View infoImageView = infoImageViewReference.get();
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            // Only the info layout and its image stay visible. The image view is faded in here,
            // and switchEnd then puts a random animated drawable into it.
            case COOKBOOK_STATE_LOADING:
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.INVISIBLE);
                setVisibilityOfView(errorLayout, View.INVISIBLE);
                setVisibilityOfView(connectLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                AnimationUtil.animateFadeIn(infoImageView);
                switchEnd(context, COOKBOOK_STATE_LOADING);
                break;
            // The error panel starts at the offset set in the constructor, so it slides in by the
            // negative delta while the info layout fades in. The image is set at once, with no
            // fade-out first.
            case COOKBOOK_STATE_ERROR:
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.VISIBLE);
                setVisibilityOfView(errorLayout, View.VISIBLE);
                setVisibilityOfView(connectLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                AnimationUtil.animateFadeIn(infoLayout);
                AnimationUtil.animateTranslateY(errorLayout, -animationDelta);
                hardChangeImageView(COOKBOOK_STATE_ERROR);
                setTextOfView(infoTextView, R.string.error_oignon_ail);
                switchEnd(context, COOKBOOK_STATE_ERROR);
                break;
            // Only the info layout and the list are changed. The panels keep their hidden offset
            // and whatever visibility they already had.
            case COOKBOOK_STATE_CONTENT:
                setVisibilityOfView(infoLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.VISIBLE);
                AnimationUtil.animateFadeIn(recyclerView);
                switchEnd(context, COOKBOOK_STATE_CONTENT);
                break;
            // Same as the error branch, using the connect panel, the connect image and the connect
            // message.
            case COOKBOOK_STATE_INFO_CONNECT:
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.VISIBLE);
                setVisibilityOfView(errorLayout, View.INVISIBLE);
                setVisibilityOfView(connectLayout, View.VISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                AnimationUtil.animateFadeIn(infoLayout);
                AnimationUtil.animateTranslateY(connectLayout, -animationDelta);
                hardChangeImageView(COOKBOOK_STATE_INFO_CONNECT);
                setTextOfView(infoTextView, R.string.connect_you_for_cookbook);
                switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                break;
            // Neither panel is used in this state. Both are made invisible, so only the image and
            // the text set it apart.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK:
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.VISIBLE);
                setVisibilityOfView(errorLayout, View.INVISIBLE);
                setVisibilityOfView(connectLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                AnimationUtil.animateFadeIn(infoLayout);
                hardChangeImageView(COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                setTextOfView(infoTextView, R.string.add_recipes_to_cookbook_to_find_them_easily);
                switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                break;
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY:
                // Like the empty-cookbook branch, this one shows the info layout with its text.
                setVisibilityOfView(infoLayout, View.VISIBLE);
                setVisibilityOfView(infoTextView, View.VISIBLE);
                setVisibilityOfView(errorLayout, View.INVISIBLE);
                setVisibilityOfView(connectLayout, View.INVISIBLE);
                setVisibilityOfView(recyclerView, View.INVISIBLE);
                AnimationUtil.animateFadeIn(infoLayout);
                hardChangeImageView(COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                setTextOfView(infoTextView, R.string.no_recipe_in_this_category);
                switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                break;
        }
    }

    /**
     * From LOADING the info layout is already visible with its image, so most targets only add the
     * text, a panel or both. The image is swapped through softChangeImageView. The change ends
     * when the animation carrying the main change finishes.
     */
    private void switchToStateFromLoading(final Context context, @CookbookState final int newState) {
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            case COOKBOOK_STATE_LOADING:
                switchEnd(context, COOKBOOK_STATE_LOADING);
                break;
            // The text and the panel fade in together while the panel slides up. The end of the
            // slide, not of the fades, ends the change. The message is set just after the fade
            // starts, so it is already in place as the text appears.
            case COOKBOOK_STATE_ERROR: {
                TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeIn(infoTextView);
                View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeIn(errorLayout);
                // Slides report through AnimatorListener and fades through AnimationListener,
                // which is why end callbacks here take an Animator and elsewhere an Animation.
                AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_ERROR);
                        }
                    }
                });
                softChangeImageView(newState);
                setTextOfView(infoTextView, R.string.error_oignon_ail);
            }
            break;
            // A two-step chain: the info layout fades out, then the list fades in, and only the
            // list's fade-in ends the change. The image is changed after the info layout is gone.
            // CONTENT has no image case, so hardChangeImageView keeps the current drawable and
            // only fades it in again.
            case COOKBOOK_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_CONTENT);
                                }
                            }
                        });
                        softChangeImageView(newState);
                    }
                });
                break;
            // Same as the error branch, using the connect panel and message.
            case COOKBOOK_STATE_INFO_CONNECT: {
                TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeIn(infoTextView);
                View connectLayout = connectLayoutReference.get();
                AnimationUtil.animateFadeIn(connectLayout);
                AnimationUtil.animateTranslateY(connectLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                        }
                    }
                });
                softChangeImageView(newState);
                setTextOfView(infoTextView, R.string.connect_you_for_cookbook);
            }
            break;
            // No panel is involved, so fading the text in is the whole change and its end ends the
            // change.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK: {
                TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                        }
                    }
                });
                softChangeImageView(newState);
                setTextOfView(infoTextView, R.string.add_recipes_to_cookbook_to_find_them_easily);
            }
            break;
            // Same as the empty-cookbook branch, using the category message.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY: {
                TextView infoTextView = infoTextViewReference.get();
                AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                        }
                    }
                });
                softChangeImageView(newState);
                setTextOfView(infoTextView, R.string.no_recipe_in_this_category);
            }
            break;
        }
    }

    /**
     * Every animated branch first fades the list out and does the rest in that fade's end
     * callback, so the info layout is set up and faded in only after the list is gone. The image
     * is changed with hardChangeImageView right away, with no fade-out, so the new image is ready
     * when the info layout returns.
     */
    private void switchToStateFromContent(final Context context, @CookbookState final int newState) {
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            // The panels and the text are hidden before the info layout fades in, leaving only the
            // image. hardChangeImageView below has already stopped and cleared the old drawable,
            // and switchEnd starts the loading animation once the info layout's fade-in ends.
            case COOKBOOK_STATE_LOADING:
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.INVISIBLE);
                        View connectLayout = connectLayoutReference.get();
                        setVisibilityOfView(connectLayout, View.INVISIBLE);
                        TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.INVISIBLE);
                        AnimationUtil.animateFadeIn(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_LOADING);
                                }
                            }
                        });
                    }
                });
                hardChangeImageView(newState);
                break;
            // The text and the error panel are made visible before the info layout fades in. The
            // fade is not waited for; the end of the error panel's slide up ends the change.
            case COOKBOOK_STATE_ERROR:
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.VISIBLE);
                        View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.VISIBLE);
                        View connectLayout = connectLayoutReference.get();
                        setVisibilityOfView(connectLayout, View.INVISIBLE);
                        AnimationUtil.animateFadeIn(infoLayoutReference.get());
                        AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_ERROR);
                                }
                            }
                        });
                        setTextOfView(infoTextView, R.string.error_oignon_ail);
                    }
                });
                hardChangeImageView(newState);
                break;
            case COOKBOOK_STATE_CONTENT:
                switchEnd(context, COOKBOOK_STATE_CONTENT);
                break;
            // Same as the error branch, using the connect panel and message.
            case COOKBOOK_STATE_INFO_CONNECT:
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.VISIBLE);
                        View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.INVISIBLE);
                        View connectLayout = connectLayoutReference.get();
                        setVisibilityOfView(connectLayout, View.VISIBLE);
                        AnimationUtil.animateFadeIn(infoLayoutReference.get());
                        AnimationUtil.animateTranslateY(connectLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                                }
                            }
                        });
                        setTextOfView(infoTextView, R.string.connect_you_for_cookbook);
                    }
                });
                hardChangeImageView(newState);
                break;
            // There is no slide here, so the info layout's fade-in is the step that ends the
            // change.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK:
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.VISIBLE);
                        View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.INVISIBLE);
                        final View connectLayout = connectLayoutReference.get();
                        setVisibilityOfView(connectLayout, View.INVISIBLE);
                        AnimationUtil.animateFadeIn(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (connectLayout != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                                }
                            }
                        });
                        setTextOfView(infoTextView, R.string.add_recipes_to_cookbook_to_find_them_easily);
                    }
                });
                hardChangeImageView(newState);
                break;
            // Same as the empty-cookbook branch, using the category message.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY:
                AnimationUtil.animateFadeOut(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View errorLayout = errorLayoutReference.get();
                        setVisibilityOfView(errorLayout, View.INVISIBLE);
                        View connectLayout = connectLayoutReference.get();
                        setVisibilityOfView(connectLayout, View.INVISIBLE);
                        TextView infoTextView = infoTextViewReference.get();
                        setVisibilityOfView(infoTextView, View.VISIBLE);
                        AnimationUtil.animateFadeIn(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                                }
                            }
                        });
                        setTextOfView(infoTextView, R.string.no_recipe_in_this_category);
                    }
                });
                hardChangeImageView(newState);
                break;
        }
    }

    /**
     * Every branch except NONE and INFO_CONNECT slides the connect panel down by the positive
     * delta, pairing with the negative-delta slide that brought it in. The branches differ in
     * which animation they wait for.
     */
    private void switchToStateFromInfoConnect(final Context context, @CookbookState final int newState) {
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            // The text and the panel fade out together while the panel slides down. The end of
            // that slide ends the change, and switchEnd then puts the loading drawable into the
            // image.
            case COOKBOOK_STATE_LOADING: {
                AnimationUtil.animateFadeOut(infoTextViewReference.get());
                final View connectLayout = connectLayoutReference.get();
                AnimationUtil.animateFadeOut(connectLayout);
                AnimationUtil.animateTranslateY(connectLayout, animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (connectLayout != null) {
                            switchEnd(context, COOKBOOK_STATE_LOADING);
                        }
                    }
                });
                softChangeImageView(newState);
            }
            break;
            // Two chains run side by side. In one, the text fades out, takes the error message and
            // fades back in. In the other, the connect panel leaves and only then the error panel
            // comes in. Only the error panel's slide ends the change, so the text chain never
            // holds it up.
            case COOKBOOK_STATE_ERROR: {
                TextView infoTextView = infoTextViewReference.get();
                // If the text view has been collected, the text chain is skipped and the panel
                // chain still runs.
                if (infoTextView != null) {
                    AnimationUtil.animateFadeOut(infoTextView, new AnimationUtil.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            TextView infoText = infoTextViewReference.get();
                            if (infoText != null) {
                                infoText.setText(R.string.error_oignon_ail);
                                AnimationUtil.animateFadeIn(infoText);
                            }
                        }
                    });
                }

                View connectLayout = connectLayoutReference.get();
                AnimationUtil.animateFadeOut(connectLayout);
                AnimationUtil.animateTranslateY(connectLayout, animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        View errorLayout = errorLayoutReference.get();
                        AnimationUtil.animateFadeIn(errorLayout);
                        AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_ERROR);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
            }
            break;
            // The connect panel slides down, with no fade of its own, while the info layout fades
            // out. The list's fade-in ends the change.
            case COOKBOOK_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_CONTENT);
                                }
                            }
                        });
                        softChangeImageView(newState);
                    }
                });
                AnimationUtil.animateTranslateY(connectLayoutReference.get(), animationDelta);
                break;
            case COOKBOOK_STATE_INFO_CONNECT:
                switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                break;
            // The text swap (out, new message, in) is the chain that ends the change. The connect
            // panel fades and slides away alongside it and is not waited for.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK: {
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.add_recipes_to_cookbook_to_find_them_easily);
                        AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                                }
                            }
                        });
                    }
                });
                final View connectLayout = connectLayoutReference.get();
                AnimationUtil.animateFadeOut(connectLayout);
                AnimationUtil.animateTranslateY(connectLayout, animationDelta);
                softChangeImageView(newState);
            }
            break;
            // Same as the empty-cookbook branch, using the category message.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY: {
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        infoTextView.setText(R.string.no_recipe_in_this_category);
                        AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                                }
                            }
                        });
                    }
                });
                final View connectLayout = connectLayoutReference.get();
                AnimationUtil.animateFadeOut(connectLayout);
                AnimationUtil.animateTranslateY(connectLayout, animationDelta);
                softChangeImageView(newState);
            }
            break;
        }
    }

    /**
     * Here the info layout is visible with its text and image and neither panel is shown. Each
     * animated branch first fades out the text, or the whole info layout for CONTENT, and builds
     * the new state in that fade's end callback.
     */
    private void switchToStateFromNoRecipeInCategory(final Context context, @CookbookState final int newState) {
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            // Only the text leaves; the info layout stays. The image goes through
            // softChangeImageView, and switchEnd adds the loading drawable once the text's
            // fade-out ends.
            case COOKBOOK_STATE_LOADING:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_LOADING);
                        }
                    }
                });
                softChangeImageView(newState);
                break;
            // After the text fades out, it takes the error message and fades back in while the
            // error panel fades and slides up. The panel's slide ends the change.
            case COOKBOOK_STATE_ERROR:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.error_oignon_ail);
                        AnimationUtil.animateFadeIn(infoTextView);
                        View errorLayout = errorLayoutReference.get();
                        AnimationUtil.animateFadeIn(errorLayout);
                        AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_ERROR);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
                break;
            // The info layout fades out, then the list fades in, and the list's fade-in ends the
            // change. The image is swapped once the info layout is gone.
            case COOKBOOK_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_CONTENT);
                                }
                            }
                        });
                        softChangeImageView(newState);
                    }
                });
                break;
            // Only the message changes: the text fades out, takes the new message and fades in,
            // and that fade-in ends the change.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.add_recipes_to_cookbook_to_find_them_easily);
                        AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
                break;
            // Same as the error branch, using the connect panel and message.
            case COOKBOOK_STATE_INFO_CONNECT:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.connect_you_for_cookbook);
                        AnimationUtil.animateFadeIn(infoTextView);
                        View connectLayout = connectLayoutReference.get();
                        AnimationUtil.animateFadeIn(connectLayout);
                        AnimationUtil.animateTranslateY(connectLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
                break;
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY:
                switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                break;
        }
    }

    /**
     * Same structure as switchToStateFromNoRecipeInCategory. Here the category message is the
     * target that swaps only the text.
     */
    private void switchToStateFromNoRecipeInCookbook(final Context context, @CookbookState final int newState) {
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            case COOKBOOK_STATE_LOADING:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_LOADING);
                        }
                    }
                });
                softChangeImageView(newState);
                break;
            // The text returns with the error message alongside the error panel, and the panel's
            // slide up ends the change.
            case COOKBOOK_STATE_ERROR:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.error_oignon_ail);
                        AnimationUtil.animateFadeIn(infoTextView);
                        View errorLayout = errorLayoutReference.get();
                        AnimationUtil.animateFadeIn(errorLayout);
                        AnimationUtil.animateTranslateY(errorLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_ERROR);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
                break;
            case COOKBOOK_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_CONTENT);
                                }
                            }
                        });
                        softChangeImageView(newState);
                    }
                });
                break;
            // The text returns with the connect message alongside the connect panel, whose slide
            // up ends the change.
            case COOKBOOK_STATE_INFO_CONNECT:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.connect_you_for_cookbook);
                        AnimationUtil.animateFadeIn(infoTextView);
                        View connectLayout = connectLayoutReference.get();
                        AnimationUtil.animateFadeIn(connectLayout);
                        AnimationUtil.animateTranslateY(connectLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
                break;
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK:
                switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                break;
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY:
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.no_recipe_in_this_category);
                        AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
                break;
        }
    }

    /**
     * Every branch except NONE and ERROR slides the error panel down by the positive delta,
     * pairing with the negative-delta slide that brought it in.
     */
    private void switchToStateFromError(final Context context, @CookbookState final int newState) {
        switch (newState) {
            case COOKBOOK_STATE_NONE:
                switchEnd(context, COOKBOOK_STATE_NONE);
                break;
            // The text and the error panel fade out together. The end of the panel's slide down
            // ends the change, and switchEnd then sets up the loading image.
            case COOKBOOK_STATE_LOADING: {
                AnimationUtil.animateFadeOut(infoTextViewReference.get());
                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeOut(errorLayout);
                AnimationUtil.animateTranslateY(errorLayout, animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (context != null) {
                            switchEnd(context, COOKBOOK_STATE_LOADING);
                        }
                    }
                });
                softChangeImageView(newState);
            }
            break;
            case COOKBOOK_STATE_ERROR:
                switchEnd(context, COOKBOOK_STATE_ERROR);
                break;
            // The error panel slides down, with no fade, while the info layout fades out. The
            // list's fade-in ends the change.
            case COOKBOOK_STATE_CONTENT:
                AnimationUtil.animateFadeOut(infoLayoutReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AnimationUtil.animateFadeIn(recyclerViewReference.get(), new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_CONTENT);
                                }
                            }
                        });
                        softChangeImageView(newState);
                    }
                });
                AnimationUtil.animateTranslateY(errorLayoutReference.get(), animationDelta);
                break;
            // The panels are swapped in sequence: the error panel fades and slides down, and only
            // in its end callback does the connect panel fade and slide up. That second slide ends
            // the change.
            case COOKBOOK_STATE_INFO_CONNECT: {
                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeOut(errorLayout);
                AnimationUtil.animateTranslateY(errorLayout, animationDelta, new AnimationUtil.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        View connectLayout = connectLayoutReference.get();
                        AnimationUtil.animateFadeIn(connectLayout);
                        AnimationUtil.animateTranslateY(connectLayout, -animationDelta, new AnimationUtil.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_CONNECT);
                                }
                            }
                        });
                    }
                });
                // Alongside the panel swap, the text fades out, takes the connect message and
                // fades in. Nothing waits for this chain.
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.connect_you_for_cookbook);
                        AnimationUtil.animateFadeIn(infoTextView);
                    }
                });
                softChangeImageView(newState);
            }
            break;
            // The error panel fades and slides away without being waited for. The text swap ends
            // the change.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK: {
                final View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeOut(errorLayout);
                AnimationUtil.animateTranslateY(errorLayout, animationDelta);
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.add_recipes_to_cookbook_to_find_them_easily);
                        AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK);
                                }
                            }
                        });
                    }
                });
                softChangeImageView(newState);
            }
            break;
            // Same as the empty-cookbook branch, using the category message. The panel leaves
            // after the text chain has been started.
            case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY: {
                AnimationUtil.animateFadeOut(infoTextViewReference.get(), new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView infoTextView = infoTextViewReference.get();
                        setTextOfView(infoTextView, R.string.no_recipe_in_this_category);
                        AnimationUtil.animateFadeIn(infoTextView, new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (context != null) {
                                    switchEnd(context, COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY);
                                }
                            }
                        });
                    }
                });
                View errorLayout = errorLayoutReference.get();
                AnimationUtil.animateFadeOut(errorLayout);
                AnimationUtil.animateTranslateY(errorLayout, animationDelta);
                softChangeImageView(newState);
            }
            break;
        }
    }

    /**
     * Fades the current image out, with 100 as the duration argument, and only in that fade's end
     * callback puts in the new image through hardChangeImageView, so the old image is gone before
     * the new one shows. Nothing happens if the image view has been collected.
     */
    private void softChangeImageView(final @CookbookState int newState) {
        ImageView infoImageView = infoImageViewReference.get();
        if (infoImageView != null) {
            AnimationUtil.animateFadeOut(infoImageView, 100, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    hardChangeImageView(newState);
                }
            });
        }
    }

    /**
     * Puts a state's image in place at once and then fades the image view in. LOADING stops and
     * removes the drawable, and switchEnd later supplies the loading animation. NONE and CONTENT
     * match no case, so the current drawable stays and is only faded in again.
     */
    private void hardChangeImageView(@CookbookState int state) {
        ImageView infoImageView = infoImageViewReference.get();
        if (infoImageView != null) {
            switch (state) {
                // The AnimationDrawable started by switchEnd is stopped before it is removed from
                // the view.
                case COOKBOOK_STATE_LOADING: {
                    Drawable animDrawable = infoImageView.getDrawable();
                    if (animDrawable != null && animDrawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) animDrawable).stop();
                    }
                    infoImageView.setImageDrawable(null);
                }
                break;
                // Each info state clears the current drawable first and then loads its own
                // drawable resource.
                case COOKBOOK_STATE_ERROR:
                    infoImageView.setImageDrawable(null);
                    infoImageView.setImageResource(R.drawable.vd_dra_img_alert_connexion);
                    break;
                case COOKBOOK_STATE_INFO_CONNECT:
                    infoImageView.setImageDrawable(null);
                    infoImageView.setImageResource(R.drawable.vd_dra_img_tips_cookbook_connexion);
                    break;
                case COOKBOOK_STATE_INFO_NO_RECIPE_IN_COOKBOOK:
                    infoImageView.setImageDrawable(null);
                    infoImageView.setImageResource(R.drawable.vd_dra_img_tips_cookbook_empty);
                    break;
                case COOKBOOK_STATE_INFO_NO_RECIPE_IN_CATEGORY:
                    infoImageView.setImageDrawable(null);
                    infoImageView.setImageResource(R.drawable.vd_dra_img_tips_cookbook_category);
                    break;
            }
            // Runs for every state, including those with no case above.
            AnimationUtil.animateFadeIn(infoImageView, 100);
        }
    }

    /**
     * Ends a change. For LOADING it makes the image visible and starts a randomly chosen animated
     * drawable built from the three flags combined with bitwise OR; a null result leaves the image
     * as it is. It then clears switchingState and replays any different request. The flag must be
     * cleared first, or switchToState would ignore the replay.
     */
    private void switchEnd(Context context, @CookbookState int state) {
        if (state == COOKBOOK_STATE_LOADING) {
            ImageView infoImageView = infoImageViewReference.get();
            if (infoImageView != null) {
                setVisibilityOfView(infoImageView, View.VISIBLE);

                AnimationDrawable animationDrawable = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(context,
                        ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER | ANIMATION_DRAWABLE_KETTLE, infoImageView);
                if (animationDrawable != null) {
                    infoImageView.setImageDrawable(animationDrawable);
                    animationDrawable.start();
                }
            }
        }
        // This is the only place the flag is cleared. If an end callback never runs, later
        // requests are only recorded in shouldBeInState.
        switchingState = false;
        // currentState already holds the state just reached, because switchToState set it before
        // dispatch. A difference means a request arrived during the animations, and switchToState
        // then runs the change from here to that request.
        if (currentState != shouldBeInState) {
            switchToState(context, shouldBeInState);
        }
    }

}
