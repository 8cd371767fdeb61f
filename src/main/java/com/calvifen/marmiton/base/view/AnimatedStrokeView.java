/*
 * Draws a filled circle in circleColor over whatever StrokeView draws, centred in the view, with
 * radius distance. startRippleOutAnimation grows the radius from 0 to half the width, and
 * startRippleInAnimation shrinks it from half the width to 0. Both take TIME_ANIMATION
 * milliseconds on an accelerating curve, while setFill jumps straight to either end. The
 * animationRunning flag makes a start call a no-op while a ripple is in progress.
 */
package com.calvifen.marmiton.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import com.calvifen.marmiton.base.R;

/**
 * Stroke view that can fill or empty a centered circle with a ripple animation
 */
public class AnimatedStrokeView extends StrokeView {

    /**
     * Set by either start method and cleared in onAnimationEnd or setFill. A start call while it
     * is true does nothing, and does not call its listener either.
     */
    private boolean animationRunning = false;

    /**
     * Duration in milliseconds given to setDuration for both ripple directions.
     */
    public static final long TIME_ANIMATION = 100;

    private Paint animatingPaint;

    /**
     * Current circle radius in pixels, read by onDraw and written by RippleAnimation on every
     * frame.
     */
    private float distance = 0;

    /**
     * Read from the circleColor attribute with a transparent default. With the one-argument
     * constructor it stays 0, which is fully transparent.
     */
    private int circleColor;

    public AnimatedStrokeView(Context context) {
        super(context);
        initPaint();
    }

    public AnimatedStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributeSet(context, attrs);
        initPaint();
    }

    public AnimatedStrokeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributeSet(context, attrs);
        initPaint();
    }

    @TargetApi(21)
    public AnimatedStrokeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributeSet(context, attrs);
        initPaint();
    }

    private void readAttributeSet(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StrokeView, 0, 0);
        circleColor = attributes.getColor(R.styleable.StrokeView_circleColor, ContextCompat.getColor(context, android.R.color.transparent));
        attributes.recycle();
    }

    private void initPaint() {
        // In the layout editor no paint is created, so onDraw skips the circle there.
        if (!isInEditMode()) {
            animatingPaint = new Paint();
            animatingPaint.setAntiAlias(true);
            animatingPaint.setColor(circleColor);
            animatingPaint.setStyle(Paint.Style.FILL);
            animatingPaint.setAntiAlias(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animatingPaint != null) {
            // Integer division places the centre: a 201 by 101 view gets centre (100, 50).
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, distance, animatingPaint);
        }
    }


    public void startRippleOutAnimation(final Animation.AnimationListener listener) {

        if (!animationRunning) {
            animationRunning = true;
            // distance is reset before the RippleAnimation is built, because its constructor reads
            // the current radius as its start value.
            distance = 0;

            // The target radius is half the width, so for a 200-pixel-wide view the radius runs
            // from 0 to 100.
            RippleAnimation rippleAnimation = new RippleAnimation(getWidth() / 2);
            rippleAnimation.setInterpolator(new AccelerateInterpolator());
            rippleAnimation.setDuration(TIME_ANIMATION);

            // With false, each child keeps its own interpolator instead of sharing the set's.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(rippleAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared before the caller's listener runs, so that listener can
                    // start the opposite ripple straight away.
                    animationRunning = false;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }
            });

            startAnimation(animationSet);
        }
    }

    private float getDistance() {
        return distance;
    }

    private void setDistance(float distance) {
        this.distance = distance;
    }

    public void startRippleInAnimation(final Animation.AnimationListener listener) {
        if (!animationRunning) {
            animationRunning = true;
            // Starting at half the width makes the ripple shrink from full to empty whatever
            // radius was drawn before.
            distance = getWidth() / 2;

            RippleAnimation rippleAnimation = new RippleAnimation(0);
            rippleAnimation.setInterpolator(new AccelerateInterpolator());
            rippleAnimation.setDuration(TIME_ANIMATION);

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(rippleAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationRunning = false;
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }
            });

            startAnimation(animationSet);
        }
    }

    /**
     * Interpolates linearly between the radius at construction and newDistance. interpolatedTime
     * already has the AccelerateInterpolator applied, so from 0 to 100 at interpolatedTime 0.25
     * the radius is 25. invalidate makes onDraw pick up each new value.
     */
    private class RippleAnimation extends Animation {
        private float oldDistance;
        private float newDistance;

        RippleAnimation(float newDistance) {
            this.oldDistance = AnimatedStrokeView.this.getDistance();
            this.newDistance = newDistance;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float distance = oldDistance + (newDistance - oldDistance) * interpolatedTime;
            AnimatedStrokeView.this.setDistance(distance);
            AnimatedStrokeView.this.invalidate();
        }
    }

    /**
     * Stops any running ripple and sets the radius at once to full (half the width) or 0. Because
     * it also clears animationRunning, a ripple can be started right after.
     */
    public void setFill(boolean fill) {
        clearAnimation();
        animationRunning = false;
        if (fill) {
            distance = getWidth() / 2;
        } else {
            distance = 0;
        }
        invalidate();

    }
}
