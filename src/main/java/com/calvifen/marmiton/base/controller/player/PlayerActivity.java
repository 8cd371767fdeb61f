/*
 * Activity whose getMockupFragment hook gives its base class a new PlayerFragment each time it is
 * called.
 */
package com.calvifen.marmiton.base.controller.player;

import android.support.v4.app.Fragment;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;

/**
 * Activity that host {@link PlayerFragment}
 */
public class PlayerActivity extends MockupFragmentActivity {

    @Override
    protected Fragment getMockupFragment() {
        return new PlayerFragment();
    }
}
