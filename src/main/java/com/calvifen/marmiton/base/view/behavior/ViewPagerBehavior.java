/*
 * Ties a ViewPager to any Snackbar in the same CoordinatorLayout. layoutDependsOn picks out the
 * Snackbar's layout, so the parent calls onDependentViewChanged each time that Snackbar changes.
 */
package com.calvifen.marmiton.base.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerBehavior extends CoordinatorLayout.Behavior<ViewPager> {



    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behaviour is named
     * in a layout attribute.
     */
    public ViewPagerBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ViewPager child, View dependency) {
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());

        if (child != null) {
                child.getAdapter();
        }
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ViewPager child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }
}
