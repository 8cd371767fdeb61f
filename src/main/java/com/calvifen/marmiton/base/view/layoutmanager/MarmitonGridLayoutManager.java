/*
 * A RecyclerView grid layout manager that behaves like the stock GridLayoutManager except that it
 * reports no support for predictive item animations. Its constructors pass their arguments
 * straight to the parent.
 */
package com.calvifen.marmiton.base.view.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * A grid layout manager without predictive item animations.
 */
public class MarmitonGridLayoutManager extends GridLayoutManager {

    // -------------------------------------------------------
    // Initialization
    // -------------------------------------------------------
    public MarmitonGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MarmitonGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MarmitonGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    // -------------------------------------------------------
    // GridLayoutManager methods
    // -------------------------------------------------------
    /**
     * Disables predictive item animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false keeps RecyclerView from running its pre-layout pass, so item changes use
        // simple animations instead of predictive ones.
        return false;
    }
}
