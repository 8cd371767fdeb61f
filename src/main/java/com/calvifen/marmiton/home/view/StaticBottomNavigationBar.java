/*
 * Wraps BottomNavigationBar: each of the four constructors passes its arguments to the matching
 * parent constructor unchanged, and onLayout only calls the parent, so layout matches the base
 * bar.
 */
package com.calvifen.marmiton.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

public class StaticBottomNavigationBar extends BottomNavigationBar {
    public StaticBottomNavigationBar(Context context) {
        super(context);
    }

    public StaticBottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StaticBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
