/*
 * Hosts a PostAnnotationFragment as the mockup fragment and turns the first back press into the
 * fragment's exit animation instead of the default back handling.
 */
package com.calvifen.marmiton.ui.post.annotation;

import android.support.v4.app.Fragment;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;

public class PostAnnotationActivity extends MockupFragmentActivity {

    @Override
    protected Fragment getMockupFragment() {
        return new PostAnnotationFragment();
    }

    @Override
    public void onBackPressed() {
        if(mockupFragment != null
                && (mockupFragment instanceof PostAnnotationFragment)) {
            ((PostAnnotationFragment) mockupFragment).animateOut();
            // Clearing the reference makes any later back press fall through to the default
            // handling.
            mockupFragment = null;
        } else {
            super.onBackPressed();
        }
    }
}
