/*
 * Supplies a new SearchResultsFragment as the mockup fragment that the MockupFragmentActivity base
 * class displays.
 */
package com.calvifen.marmiton.ui.search;

import android.support.v4.app.Fragment;

import com.calvifen.marmiton.base.controller.MockupFragmentActivity;

public class SearchResultsActivity extends MockupFragmentActivity {
    @Override
    protected Fragment getMockupFragment() {
        return new SearchResultsFragment();
    }
}
