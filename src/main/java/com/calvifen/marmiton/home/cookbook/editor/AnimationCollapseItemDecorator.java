package com.calvifen.marmiton.home.cookbook.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Paints a background over the gap rows leave while the item animator moves them, so the gap shows
 * this colour instead of the list behind it.
 */
public class AnimationCollapseItemDecorator extends RecyclerView.ItemDecoration {
    private Drawable background;
    private boolean initiated;

    private void init() {
        background = new ColorDrawable(Color.WHITE);
        initiated = true;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!initiated) {
            init();
        }
        // only if animation is in progress
        if (parent.getItemAnimator().isRunning()) {

            // some items might be animating down and some items might be animating up to close the gap left by the removed item
            // horizontal bounds are fixed, vertical bounds are computed below
            int left = 0 ;
            int right = parent.getWidth();

            int bottom = 0;
            int top = 0;

            int childCount = parent.getLayoutManager().getChildCount();
            View lastViewComingDown = null;
            View firstViewComingUp = null;

            // this we need to find out
            for (int i = 0; i < childCount; i++) {
                View child = parent.getLayoutManager().getChildAt(i);

                // A negative translation means the view is drawn above its final position and is
                // moving down. Children come in layout order, so the last such view is the lowest
                // one moving down and the first positive one is the highest moving up.
                if (child.getTranslationY() < 0) {
                    // view is coming down
                    lastViewComingDown = child;
                } else if (child.getTranslationY() > 0) {
                    // view is coming up
                    if (firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }
            }

            if (lastViewComingDown != null && firstViewComingUp != null) {

                // views are coming down AND going up to fill the void
                bottom = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                // Example: a view moving down with bottom 300 and translation -40 gives 260; a
                // view moving up with top 400 and translation 60 gives 460, so 260..460 is filled.
                top = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            } else if (lastViewComingDown != null) {

                int viewAnimatingDown_Bottom = lastViewComingDown.getBottom();

                // views are going down to fill the void
                bottom = viewAnimatingDown_Bottom + (int) lastViewComingDown.getTranslationY();
                top = lastViewComingDown.getBottom();
            } else if (firstViewComingUp != null) {

                int viewAnimatingUp_Top = firstViewComingUp.getTop();

                // views are coming up to fill the void
                bottom = firstViewComingUp.getTop();
                top = viewAnimatingUp_Top + (int) firstViewComingUp.getTranslationY();
            }

            // The arguments are left, top, right, bottom, so the value named bottom is the upper
            // edge. With no translated child both stay 0 and nothing is painted.
            background.setBounds(left, bottom, right, top);
            background.draw(c);
        }
        super.onDraw(c, parent, state);
    }

    public void setBackground(int backgroundColor) {
        this.background = new ColorDrawable(backgroundColor);
        this.initiated = true;
    }
}
