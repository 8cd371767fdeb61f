package com.calvifen.marmiton.base.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pager swiping vertically, based on {@link android.support.v4.view.ViewPager}.
 */
public class VerticalViewPager extends SwipeableViewPager {

    // -------------------------------------------------------
    // Constructors
    // -------------------------------------------------------
    public VerticalViewPager(Context context) {
        super(context);
        initCustomPageTransformer();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomPageTransformer();
    }

    // -------------------------------------------------------
    // Methods
    // -------------------------------------------------------
    /**
     * Add to the current {@link android.support.v4.view.ViewPager} the
     * {@link com.calvifen.marmiton.base.view.pager.VerticalViewPager.VerticalPageTransformer}.
     */
    private void initCustomPageTransformer() {
        setPageTransformer(false, new VerticalPageTransformer());
        // Edge glow would follow the swapped axes, so overscroll is turned off.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Swaps the X and Y coordinates of the event, scaled to the view's dimensions.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // The X and Y axes are exchanged and rescaled to the view, so a vertical drag reads as a
        // horizontal one. For example, with width 400 and height 800, y 400 becomes x 200.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        // The event is changed in place, and the same object is returned.
        ev.setLocation(newX, newY);

        return ev;
    }

    // -------------------------------------------------------
    // ViewPager methods
    // -------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The coordinates are not swapped back here, because the pager handles the event itself.
        boolean intercepted = super.onTouchEvent(swapXY(ev));
        return intercepted;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // A second swap restores the original coordinates: applying swapXY twice gives x back
        // exactly.
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) {
                // This page is way off-screen to the left.
                view.setAlpha(0f);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1f);
                // This cancels the pager's horizontal scroll, so only the vertical translation
                // moves the page.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                // For example, position 1 with height 800 places the page 800 pixels below the
                // top.
                view.setTranslationY(yPosition);
            } else {
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }
}
