/*
 * Hosts the onboarding screen: logs its creation, inflates the activity layout and puts a new
 * OnboardingFragment into the layout_mockup container.
 */
package com.calvifen.marmiton.ui.onboarding;

import android.os.Bundle;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.Log;

/**
 * Welcome Activity
 */
public class OnboardingActivity extends AbstractActivity {

    private OnboardingFragment onboardingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Activity - onCreate - (" + getClass().getSimpleName() + ")");

        setContentView(R.layout.activity_onboarding);

        onboardingFragment = OnboardingFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_mockup, onboardingFragment).commit();

    }

}
