/*
 * Hosts a PostPictureFragment and hands the first back press to that fragment's own onBackPressed,
 * then clears mockupFragment so later presses use the default handling.
 */
package com.calvifen.marmiton.ui.post.picture;

import android.support.v4.app.Fragment;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;

public class PostPictureActivity extends MockupFragmentActivity {

    @Override
    protected Fragment getMockupFragment() {
        return new PostPictureFragment();
    }

    @Override
    public void onBackPressed() {
        if(mockupFragment != null
                && (mockupFragment instanceof PostPictureFragment)) {

            ((PostPictureFragment) mockupFragment).onBackPressed();
            mockupFragment = null;
        } else {
            super.onBackPressed();
        }
    }
}
