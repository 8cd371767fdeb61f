/*
 * Lets the user rate a recipe, write a review and post it. The arguments supply the starting
 * rating, the recipe id and the recipe type. The view is inflated once and cached, and
 * onViewCreated restarts the host's postponed transition and wires the toolbar, rating bar and
 * character counter. The validate menu item posts at once if the user is connected; otherwise it
 * opens login with request code 13, and an OK result from login triggers the post. The success and
 * cancel paths both set an activity result carrying a "bundle" extra, then call animateOut, which
 * hides the toolbar and finishes the activity 500 ms later.
 */
package com.calvifen.marmiton.recipe.post.review;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.controller.post.listener.ReviewListener;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.ErrorManager;
import com.calvifen.marmiton.base.helper.FieldVerifier;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.ToolbarAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.model.WS.response.BooleanResponse;
import com.calvifen.marmiton.base.model.manager.ReviewManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.batch.android.Batch;

/**
 * Fragment that handle the review post
 */
public class PostReviewFragment extends NoSmartFragment implements ReviewListener, ErrorManager.ErrorListener {

    /**
     * Read from the arguments in onCreate. Absent keys give 0, 0.0 and null.
     */
    private int recipeId;
    private float rating;
    private String recipeType;
    /**
     * Holds the callback handed to ReviewManager.postReview for the request in flight.
     */
    private ThreadManager.BooleanManagerListener listenerBoolean;

    private View contentView;
    private RatingBar ratingBar;
    private TextView reviewTextView;
    private Toolbar toolbar;
    private TextInputEditText reviewEditText;
    private FieldVerifier fieldVerifier;

    private TextView charCountTextView;
    /**
     * Set in setupCharCount and read by its TextWatcher on each edit.
     */
    private int maxCharCount;
    private ToolbarAnimationFacade toolbarFacade;
    private FABAnimationFacade fabFacade;
    /**
     * Ensures the delayed toolbar reveal in onResume runs only on the first resume.
     */
    private boolean firstAttach = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();

        if (arguments != null) {
            rating = arguments.getFloat("review_rating", 0.0F);
            recipeId = arguments.getInt("review_recipe_id");
            recipeType = arguments.getString("review_recipe_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The view and its helpers are built only while contentView is null, so later calls reuse
        // the same views, facades and FieldVerifier.
        if (contentView == null) {

            contentView = inflater.inflate(R.layout.fragment_post_review, container, false);

            if (contentView == null) {
                return null;
            }

            ratingBar = (RatingBar) contentView.findViewById(R.id.rating_recipe);
            reviewTextView = (TextView) contentView.findViewById(R.id.text_review);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            reviewEditText = (TextInputEditText) contentView.findViewById(R.id.edittext_review);
            TextInputLayout reviewLayout = (TextInputLayout) contentView.findViewById(R.id.layout_review);
            charCountTextView = (TextView) contentView.findViewById(R.id.text_char_count);

            AppBarLayout appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
            ImageView fabLoadingView = (ImageView) contentView.findViewById(R.id.fab_loading);
            LinearLayout animatedLayout = (LinearLayout) contentView.findViewById(R.id.layout_animated);

            toolbarFacade = new ToolbarAnimationFacade(appBarLayout, animatedLayout);
            fabFacade = new FABAnimationFacade(fabLoadingView, true);

            // Used for validation before posting, for locking the fields during the request and
            // for showing field-level errors.
            fieldVerifier = new FieldVerifier(this, reviewLayout, reviewEditText, ratingBar);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // Ends the enter transition the activity postponed, now that the view exists.
        startPostponedEnterTransition();

        AbstractActivity activity = (AbstractActivity) getActivity();
        if (activity != null) {
            activity.setupToolbar(toolbar, true, true);
        }

        toolbarFacade.onViewCreatedAnimation();
        fabFacade.onViewCreatedAnimation(getContext(), false);

        setupToolbar();
        setupRatingBar();
        setupCharCount();
    }

    /**
     * Methods from Fragment ----------------------------------------------------------------------
     */

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        if (firstAttach) {

            // The toolbar reveal waits 700 ms so it follows the entry animations.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbarFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
                }
            }, 700);

            firstAttach = false;
        }

        // GA Tracking
        GAHelper.sendScreen(getContext(), "add-review", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        // Cancels any pending post for this recipe when the fragment leaves the foreground, so its
        // callbacks may never run.
        ReviewManager.cancelRequest(getContext(), recipeId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");

        switch (requestCode) {
            // 13 is the request code passed to startUserActivity when an unconnected user taps
            // validate.
            case 13:
                // Back from login: post the review
                if (resultCode == Activity.RESULT_OK) {
                    requestReview();
                }
                break;
        }
    }

    /**
     * Method from ActionBar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_review, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean callback = false;
        int itemId = item.getItemId();
        // Only the home item sets callback. For the validate item the return value comes from
        // super.
        if (itemId == android.R.id.home) {
            onFinishAnimated();
            callback = true;
        } else if (itemId == R.id.menu_valid) {
            if (UserManager.getInstance().isConnected()) {
                requestReview();
            } else {
                ActivityStarter.startUserActivity(this, 13, 3);
            }
        }
        return callback || super.onOptionsItemSelected(item);
    }

    /**
     * Methods called from onViewCreated
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupCharCount() {

        maxCharCount = getContext().getResources().getInteger(R.integer.char_max);
        int count = reviewEditText.getEditableText().toString().length();
        // Remaining characters are the maximum minus the current length, and the same number
        // selects the plural form. For example, with a maximum of 300 and 12 characters typed, the
        // counter shows 288.
        charCountTextView.setText(getResources().getQuantityString(R.plurals.x_char_left, maxCharCount - count, maxCharCount - count));

        reviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = editable.toString().length();
                charCountTextView.setText(getResources().getQuantityString(R.plurals.x_char_left, maxCharCount - count, maxCharCount - count));
            }
        });
    }

    private void setupRatingBar() {
        if (ratingBar != null) {
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A value below 1 is clamped to 1. The nested setRating calls this listener
                    // again with 1.0, which takes the else branch and updates the label.
                    if (rating < 1.0F) {
                        // If no star selected, creates a minimum value
                        ratingBar.setRating(1.0F);
                    } else {
                        setupRatingTextView(getContext(), reviewTextView, rating);
                    }
                }
            });
            // The listener is registered first so that this initial value also goes through the
            // clamp and the label update. With the default rating of 0, the bar ends at 1.
            ratingBar.setRating(rating);
        }
    }

    public static void setupRatingTextView(Context context, TextView textView, float rating) {
        String[] colorArray = context.getResources().getStringArray(R.array.review_coolness);
        // The array index is the rating truncated to int, so 3.5 selects entry 3.
        textView.setText(colorArray[(int) rating]);
    }

    @Override
    @TargetApi(21)
    public void startPostponedEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {

            // End of transition
            getActivity().startPostponedEnterTransition();
        }
    }

    @Override
    public void requestReview() {

        // If null, we are not attached, so don't send request
        if (reviewEditText == null) return;

        // End if invalid field
        if (!fieldVerifier.isFieldsValid(false)) return;

        // Shows the loading FAB and locks the fields while the request runs. Both callbacks below
        // undo this.
        fabFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
        fieldVerifier.lockFields();

        listenerBoolean = new ThreadManager.BooleanManagerListener() {
            @Override
            public void onLoadSuccess(BooleanResponse booleanResponse) {

                fabFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                fieldVerifier.unlockFields();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                if (ratingBar != null) {
                    bundle.putFloat("review_rating", ratingBar.getRating());
                }
                if (reviewEditText != null) {
                    bundle.putString("review_text", reviewEditText.getText().toString());
                }

                // Batch
                String type = recipeType.replace(" ", "_").replace("'", "_").toLowerCase();
                Batch.User.trackEvent(BatchHelper.COMMENTED_RECIPE, type);

                intent.putExtra("bundle", bundle);
                // RESULT_OK returns the posted rating and text to the caller in the "bundle"
                // extra.
                getActivity().setResult(Activity.RESULT_OK, intent);
                animateOut();
            }

            @Override
            public void onLoadError(int errorThreadManager) {

                fabFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
                fieldVerifier.unlockFields();

                showErrorWithCode(errorThreadManager);
            }
        };

        // The rating is sent truncated to an int, so 4.5 is posted as 4.
        ReviewManager.postReview(getContext(), recipeId, (int) ratingBar.getRating(), reviewEditText.getText().toString(), listenerBoolean);
    }

    /**
     * The cancel path, reached from the home item and from the activity's back press. It still
     * returns the current rating, under RESULT_CANCELED.
     */
    void onFinishAnimated() {

        if (getActivity() != null && ratingBar != null) {
            // Send the rating back to the caller
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putFloat("review_rating", ratingBar.getRating());
            intent.putExtra("bundle", bundle);
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        }

        animateOut();
    }

    void animateOut() {
        toolbarFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);

        // The activity is looked up again when the delay ends because the fragment may have been
        // detached in the meantime.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }, 500L);
    }

    @Override
    public void showErrorWithCode(int erroCode) {

        // Codes with any field-type bit set are shown on the fields through fieldVerifier. Other
        // codes are handled as post-review request errors, with this fragment passed as both the
        // review listener and the error listener.
        if ((erroCode & ErrorManager.ERROR_CODE_FIELD_TYPE_MASK) != 0) {
            ErrorManager.showErrorWithFieldType(getContext(), erroCode, fieldVerifier);
        } else {
            ErrorManager.showErrorWithRequestTypePostReview(erroCode, contentView, this, this);
        }
    }
}
