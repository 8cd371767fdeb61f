/*
 * Turns a horizontal fling into a snap that centres one item, in place of a free scroll. Each
 * constructor reads the default display's width into screenWidth. fling uses that width to work
 * out how far the last or first visible child must move to sit in the middle of the screen. The
 * layout manager must be a LinearLayoutManager, since fling casts it.
 */
package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class FlingRecyclerView extends RecyclerView {

    /**
     * Display width in pixels, captured once at construction and never refreshed afterwards.
     */
    int screenWidth = 0;

    public FlingRecyclerView(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    public FlingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    public FlingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)getLayoutManager();
        boolean toReturn = false;
        int position2 = linearLayoutManager.findLastVisibleItemPosition();
        View firstChild = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
        View lastChild = linearLayoutManager.findViewByPosition(position2);

        // Without both edge children there is nothing to centre, so no scroll starts and false is
        // returned.
        if (firstChild == null || lastChild == null) {
            toReturn = false;
        } else {
            // Left edge a child would have if centred on the screen. For example, a 1080 screen
            // and an 800-wide child give 140.
            int marginleft = (screenWidth - lastChild.getWidth()) /2;
            // Right edge of a centred first child; with the same numbers that is 140 + 800 = 940.
            int marginright = (screenWidth - firstChild.getWidth()) /2 + firstChild.getWidth();

            int left = lastChild.getLeft();
            int right = firstChild.getRight();
            int dx1 = (left - marginleft);
            int dx2 = marginright - right;

            // A positive velocity pulls the last visible child left until it is centred: at left
            // 900, dx1 is 760. A zero or negative velocity pushes the first child right by dx2, so
            // its right edge lands at 940. Vertical velocity plays no part.
            if (velocityX > 0) {
                smoothScrollBy(dx1, 0);
            } else {
                smoothScrollBy(-dx2, 0);
            }
            toReturn = true;
        }
        return toReturn;
    }
}
