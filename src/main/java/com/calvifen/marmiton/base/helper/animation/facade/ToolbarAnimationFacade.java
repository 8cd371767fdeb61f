/*
 * Drives a show and hide animation for a toolbar and a content view, both held through weak
 * references so the facade does not keep them alive. onViewCreatedAnimation waits for the first
 * layout pass, measures the toolbar and parks it hidden above its slot, and makes the content
 * transparent. The two overridden builders then return the animators that slide and fade the
 * toolbar in or out and fade the content with it. The hide builder reuses the height measured at
 * layout.
 */
package com.calvifen.marmiton.base.helper.animation.facade;

import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToolbarAnimationFacade extends BooleanAnimationFacadeTemplate {

    /**
     * Weak, like the inherited toolbar reference, so either view may be collected; each use
     * re-reads it and skips the content work when it is gone.
     */
    private WeakReference<View> contentViewReference;
    /**
     * Toolbar height in pixels captured at first layout; it stays 0 until then, in which case
     * hiding only fades the toolbar without sliding it.
     */
    private int animationDelta;

    /**
     * Stores the toolbar in the inherited viewReference field and the content in its own; no view
     * is touched until onViewCreatedAnimation.
     */
    public ToolbarAnimationFacade(View toolbarView, View contentView) {
        viewReference = new WeakReference<>(toolbarView);
        contentViewReference = new WeakReference<>(contentView);
    }

    /**
     * The hidden starting state is applied inside layout listeners rather than immediately,
     * because the height is only known after layout; a view whose observer is no longer alive gets
     * no listener and keeps its current look.
     */
    public void onViewCreatedAnimation() {

        final View toolbar = (viewReference != null && viewReference.get() != null ? viewReference.get() : null);
        if (toolbar != null && toolbar.getViewTreeObserver().isAlive()) {
            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removing the listener makes the setup run on the first layout only;
                    // otherwise every relayout would snap the toolbar back to hidden.
                    if (toolbar.getViewTreeObserver().isAlive()) {
                        toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Example: a 168 px tall toolbar gets translationY -168, which puts its bottom
                    // edge at the top of its normal slot before it slides in.
                    animationDelta = toolbar.getHeight();
                    toolbar.setTranslationY(-animationDelta);
                    toolbar.setAlpha(0);
                    ViewCompat.setElevation(toolbar, 0);
                    // The inherited state is set only after the hidden values are applied.
                    currentState = 2;
                }

            });
        }

        final View contentView = (contentViewReference != null && contentViewReference.get() != null ? contentViewReference.get() : null);
        if (contentView != null && contentView.getViewTreeObserver().isAlive()) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (contentView.getViewTreeObserver().isAlive()) {
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // The content starts invisible so the show animation can fade it from 0 to 1
                    // alongside the toolbar.
                    contentView.setAlpha(0);
                }

            });
        }

    }

    /**
     * Returns the animators as Object because ViewPropertyAnimator and ObjectAnimator share no
     * animator supertype; the content fade runs 500 ms, longer than the 300 ms toolbar slide, fade
     * and elevation change.
     */
    @Override
    protected ArrayList<Object> getSwitchVisibleAnimation(View view) {
        ArrayList<Object> animators = new ArrayList<>();

        View contentView = (contentViewReference != null && contentViewReference.get() != null ? contentViewReference.get() : null);
        if (contentView != null) {
            ViewPropertyAnimator contentAnimation = contentView.animate();
            contentAnimation.alpha(1);
            contentAnimation.setDuration(500);
            // Factor 2 makes the deceleration ease out more sharply than the default factor of 1.
            contentAnimation.setInterpolator(new DecelerateInterpolator(2));

            animators.add(contentAnimation);
        }

        ViewPropertyAnimator propertyAnimator = view.animate();
        propertyAnimator.translationY(0);
        propertyAnimator.alpha(1);
        propertyAnimator.setDuration(300);
        propertyAnimator.setInterpolator(new DecelerateInterpolator(2));

        // Raises elevation from the 0 set at layout to 4, so the shadow only appears once the
        // toolbar comes back.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "elevation", 0, 4);
        animation.setDuration(300);

        animators.add(propertyAnimator);
        animators.add(animation);

        return animators;
    }

    /**
     * Mirrors the show builder: elevation goes from 4 to 0 and the toolbar slides up by the
     * measured height while fading, with the elevation animator placed first in the list.
     */
    @Override
    protected ArrayList<Object> getSwitchInvisibleAnimation(View view) {
        ArrayList<Object> animators = new ArrayList<>();

        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "elevation", 4, 0);
        animation.setDuration(300);

        ViewPropertyAnimator propertyAnimator = view.animate();
        propertyAnimator.translationY(-animationDelta);
        propertyAnimator.alpha(0);
        propertyAnimator.setDuration(300);
        propertyAnimator.setInterpolator(new DecelerateInterpolator(2));

        animators.add(animation);
        animators.add(propertyAnimator);

        View contentView = (contentViewReference != null && contentViewReference.get() != null ? contentViewReference.get() : null);
        if (contentView != null) {
            ViewPropertyAnimator contentAnimation = contentView.animate();
            contentAnimation.alpha(0);
            contentAnimation.setDuration(500);
            contentAnimation.setInterpolator(new DecelerateInterpolator(2));

            animators.add(contentAnimation);
        }

        return animators;
    }

}
