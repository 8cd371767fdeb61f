package com.calvifen.marmiton.base.view.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * The lists' layout manager: a LinearLayoutManager that survives the adapter changing under a
 * running layout (RecyclerView's "Inconsistency detected" error is logged, not thrown).
 */
public class MarmitonLinearLayoutManager extends LinearLayoutManager {

    public MarmitonLinearLayoutManager(Context context) {
        super(context);
    }

    public MarmitonLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("MarmitonLinearLayoutManager", "Inconsistency detected", e);
        }
    }
}
