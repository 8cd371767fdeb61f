package com.calvifen.marmiton.home;

import android.support.v4.app.Fragment;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;

public class HomeActivity extends MockupFragmentActivity {

    @Override
    protected Fragment getMockupFragment() {
        return new HomeFragment();
    }
}
