/*
 * Changes how the app bar reacts to a fling from the scrolling content. onNestedPreScroll stores
 * whether the latest pre-scroll moved down in isPositive, and onNestedFling uses that flag to give
 * the fling velocity the same sign. It then sets the consumed flag for RecyclerView targets before
 * passing the fling to the base behaviour.
 */
package com.calvifen.marmiton.base.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private static final int TOP_CHILD_FLING_THRESHOLD = 3;
    private boolean isPositive;

    public FlingBehavior() {

    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout,
                                 final AppBarLayout child,
                                 final View target, final float velocityX,
                                 float velocityY, boolean consumed) {

        // Align the fling direction with the last pre-scroll direction
        if ((velocityY > 0 && !isPositive) || (velocityY < 0 && isPositive)) {
            velocityY *= -1;
        }
        // Only upward flings on a RecyclerView are checked. If the first visible row is at adapter
        // position 5, that exceeds the threshold of 3 and the fling counts as consumed. At
        // position 2 it does not.
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        isPositive = dy > 0;
    }
}
