/*
 * Lifts a RelativeLayout above a Snackbar in the same CoordinatorLayout. The offset is redone each
 * time the parent reports that the Snackbar moved or resized.
 */
package com.calvifen.marmiton.base.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {
    public RelativeLayoutBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        // Example: a 120-pixel Snackbar halfway in, at translation 60, gives -60. Once the
        // Snackbar is fully shown, the child sits at -120.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }
}
