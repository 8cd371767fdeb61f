/*
 * Hosts the review-posting fragment in one container and passes it the launching intent's "bundle"
 * extra as its arguments. On API 21 and above it postpones the window's enter transition until the
 * fragment restarts it once its view exists. Back presses go first to the fragment's animated
 * finish, and reach the default behaviour only after that fragment reference has been cleared.
 */
package com.calvifen.marmiton.recipe.post.review;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.Log;

public class PostReviewActivity extends AbstractActivity {

    private PostReviewFragment postReviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Transition animation
        setupTransition();

        // The transition setup comes before the content view is set because a window feature must
        // be requested before any content is added.
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Activity - onCreate - (" + getClass().getSimpleName() + ")");

        setContentView(R.layout.activity_mockup_fragment_one);

        // On recreation the fragment manager restores the fragment itself, so it is looked up
        // rather than added a second time.
        if (savedInstanceState == null) {
            postReviewFragment = new PostReviewFragment();
            Bundle reviewBundle = getIntent().getBundleExtra("bundle");
            postReviewFragment.setArguments(reviewBundle);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_mockup, postReviewFragment)
                    .commit();
        } else {
            postReviewFragment = (PostReviewFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.layout_mockup);
        }
    }

    @Override
    public void onBackPressed() {

        // The first back press starts the fragment's delayed, animated finish. Clearing the
        // reference means that a second press during that delay falls through to the default back
        // handling.
        if (postReviewFragment != null) {
            postReviewFragment.onFinishAnimated();
            postReviewFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    @TargetApi(21)
    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Enable content transitions
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            // White window background
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // Delay begin of enter transition
            postponeEnterTransition();
        }
    }
}
