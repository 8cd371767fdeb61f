/*
 * Draws a white overlay with a circular hole and a progress ring around it, over a picture being
 * uploaded. Each frame is painted into an offscreen bitmap in this order: a white fill, a CLEAR
 * circle of radius distance punched through it, and then, when drawArc is set, a translucent pie
 * wedge, a grey track and an orange progress arc. The public start methods set distance,
 * alphaPaint, angle and drawArc, then run Animation subclasses that interpolate those fields and
 * invalidate on each step. onSizeChanged must run before drawing, and setCenterView must run
 * before any arc is drawn, because they build the bitmap and the arc rectangles. The
 * animationRunning flag blocks the guarded start methods while a set is running.
 */
package com.calvifen.marmiton.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.calvifen.marmiton.base.R;

public class PostPictureOverlayView extends View {
    /**
     * Canvas angles start at three o'clock and run clockwise, so -90 starts the arcs at twelve
     * o'clock.
     */
    public static final int ANGLE_START_OFFSET = -90;
    public static final int ALPHA_SOLID = 255;
    public static final int ALPHA_TRANSPARENT = 0;
    public static final long TIME_ANIMATION = 500;
    /**
     * Used both for the colour fades and for finishing the progress circle quickly.
     */
    public static final long TIME_FORCE_FINISH_ANIMATION = 700;
    /**
     * Duration in milliseconds for the progress circle to sweep from 0 to 360 degrees when nothing
     * finishes it sooner.
     */
    public static final long UPLOAD_TIMEOUT = 20000;
    private Paint eraserPaint;
    private Paint fillCirclePaint;
    private Paint arcStrokeOrangePaint;
    private Paint arcStrokeGreyPaint;
    private Paint whitePaint;
    private int orangeColorPaint;
    private int xCenterView;
    private int yCenterView;
    /**
     * Hole radius the ripple-in shrinks to and the progress arcs hug, read from resources in
     * onSizeChanged.
     */
    private float minCircleRadius;
    /**
     * Half the view's diagonal, so a hole centred in the view with this radius clears every
     * corner.
     */
    private float maxCircleRadius;
    /**
     * Current hole radius. The ripples animate it, and updateRectStrokes sizes the strokes from
     * it.
     */
    private float distance;
    /**
     * Alpha for the orange stroke, from 0 to 255; onDraw also scales the wedge alpha from it.
     */
    private int alphaPaint;
    /**
     * Sweep of the progress arcs in degrees, from 0 to 360.
     */
    private float angle;
    private float strokeWidth;
    /**
     * Offscreen target, so the CLEAR eraser makes pixels transparent inside the overlay instead of
     * in the window beneath.
     */
    private Canvas innerCanvas;
    private Bitmap innerBitmap;
    /**
     * Set when a set starts, and cleared by the createListener wrapper when that set ends.
     */
    private boolean animationRunning = false;
    private boolean drawArc = false;
    private RectF rectCircle;
    private RectF rectStrokes;

    @TargetApi(21)
    public PostPictureOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public PostPictureOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public PostPictureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PostPictureOverlayView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * Skipped in the layout editor, where onDraw also returns early. strokeWidth is still 0 at
     * this point; onSizeChanged later applies the resource value to both stroke paints.
     */
    private void initPaint() {
        if(!isInEditMode()) {
            this.orangeColorPaint = ContextCompat.getColor(getContext(), R.color.orange_middle);
            this.angle = 0;

            eraserPaint = new Paint();
            eraserPaint.setAntiAlias(true);
            eraserPaint.setColor(Color.TRANSPARENT);
            // CLEAR makes every pixel it covers fully transparent, whatever colour the paint
            // holds.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);

            fillCirclePaint = new Paint();
            fillCirclePaint.setColor(Color.WHITE);
            // Base wedge alpha; onDraw rescales it from alphaPaint on each frame.
            fillCirclePaint.setAlpha(138);
            fillCirclePaint.setAntiAlias(true);

            arcStrokeOrangePaint = new Paint();
            arcStrokeOrangePaint.setColor(orangeColorPaint);
            arcStrokeOrangePaint.setAlpha(ALPHA_SOLID);
            arcStrokeOrangePaint.setStrokeWidth(strokeWidth);
            arcStrokeOrangePaint.setAntiAlias(true);
            arcStrokeOrangePaint.setStyle(Paint.Style.STROKE); // avoid fill inside the arc

            arcStrokeGreyPaint = new Paint();
            arcStrokeGreyPaint.setStrokeWidth(strokeWidth);
            arcStrokeGreyPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light));
            arcStrokeGreyPaint.setAlpha(ALPHA_SOLID);
            arcStrokeGreyPaint.setStyle(Paint.Style.STROKE); // avoid fill inside the arc
            arcStrokeGreyPaint.setAntiAlias(true);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Rebuilds only when the size really changed, since each pass allocates a full-size
        // ARGB_8888 bitmap.
        if (width != oldWidth || height != oldHeight) {
            int myWidth = getWidth();
            int myHeight = getHeight();
            if (getContext() != null) {
                minCircleRadius = getContext().getResources().getDimension(R.dimen.upload_min_radius);
                // For example, a 1080 by 1920 view gives sqrt(4,852,800) / 2, about 1101.
                maxCircleRadius = (float) Math.sqrt(myWidth * myWidth + myHeight * myHeight) / 2;
                strokeWidth = getContext().getResources().getDimension(R.dimen.upload_stroke_width);
                if (arcStrokeOrangePaint != null) {
                    arcStrokeOrangePaint.setStrokeWidth(strokeWidth);
                }
                if (arcStrokeGreyPaint != null) {
                    arcStrokeGreyPaint.setStrokeWidth(strokeWidth);
                }
                // The starting hole radius is the gap between the two radii, not either radius on
                // its own.
                distance = maxCircleRadius - minCircleRadius;
                innerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                innerCanvas = new Canvas(innerBitmap);
            }
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        // Draw stuff in inner canvas, in order to let the color transparent using PorterDuff.
        innerCanvas.drawRect(0, 0, innerCanvas.getWidth(), innerCanvas.getHeight(), whitePaint);
        // The hole is centred on the point given to setCenterView, or on (0,0) if that has not
        // been called.
        innerCanvas.drawCircle(xCenterView, yCenterView, distance, eraserPaint);
        if(drawArc) {
            //draw fill circle
            innerCanvas.drawArc(rectCircle, ANGLE_START_OFFSET, angle, true, fillCirclePaint);
            // Resized every frame because the ripple-out animation grows distance along with the
            // hole.
            updateRectStrokes();
            // draw grey stroke first
            innerCanvas.drawArc(rectStrokes, ANGLE_START_OFFSET + angle, 360f - angle, false, arcStrokeGreyPaint);
            //draw orange stroke
            float a = (float) alphaPaint;
            // Overrides the alpha channel that ColorPaintAnimation writes, so only that
            // animation's RGB reaches the screen.
            arcStrokeOrangePaint.setAlpha((int) a);
            // The wedge alpha is scaled to a ceiling of 138. For example, alphaPaint 128 gives
            // 128/255*138, about 69.27, which is cast to 69.
            fillCirclePaint.setAlpha((int) (a/255 * 138));
            innerCanvas.drawArc(rectStrokes, -90, angle, false, arcStrokeOrangePaint);
        }
        // A null paint copies the bitmap's pixels, hole included, straight onto the view.
        canvas.drawBitmap(innerBitmap, 0, 0, null);
    }

    /* ---------------------- ANIMATIONS ---------------------- */
    /**
     * Shrinks the transparent circle down to the minimum radius.
     */
    public void startRippleInAnimation(final Animation.AnimationListener animationListener) {
        // distance is set before the animation is built because RippleAlphaAnimation snapshots the
        // current distance and alpha as its start values. Here it runs from maxCircleRadius down
        // to minCircleRadius with alpha held at 255, and drawArc false hides the arcs.
        if (animationRunning == false) {
            animationRunning = true;
            drawArc = false;
            distance = maxCircleRadius;
            alphaPaint = ALPHA_SOLID;
            RippleAlphaAnimation rippleAlphaAnimation = createRippleInAnimation();
            AnimationSet animateSet = new AnimationSet(false);
            animateSet.addAnimation(rippleAlphaAnimation);
            animateSet.setAnimationListener(createListener(animationListener));
            this.startAnimation(animateSet);
        }
    }

    private RippleAlphaAnimation createRippleInAnimation() {
        RippleAlphaAnimation rippleAlphaAnimation = new RippleAlphaAnimation(minCircleRadius, ALPHA_SOLID);
        // Decelerating means the hole closes fast and then settles slowly at the minimum radius.
        rippleAlphaAnimation.setInterpolator(new DecelerateInterpolator());
        rippleAlphaAnimation.setDuration(TIME_ANIMATION);
        return rippleAlphaAnimation;
    }

    /**
     * Expands the transparent circle while the arcs fade out.
     */
    public void startRippleOutAnimation(final Animation.AnimationListener animationListener) {
        if (animationRunning == false) {
            animationRunning = true;
            // The arcs stay visible while the hole grows from minCircleRadius to maxCircleRadius
            // and alpha falls to 0. Meanwhile the stroke colour fades toward white over 700 ms,
            // longer than the 500 ms ripple.
            drawArc = true;
            distance = minCircleRadius;
            alphaPaint = ALPHA_SOLID;
            RippleAlphaAnimation rippleAlphaAnimation = createRippleOutAnimation();
            ColorPaintAnimation colorPaintAnimation =  createColorPaintAnimation(Color.WHITE);

            AnimationSet animateSet = new AnimationSet(false);
            animateSet.addAnimation(rippleAlphaAnimation);
            animateSet.addAnimation(colorPaintAnimation);
            animateSet.setAnimationListener(createListener(animationListener));
            this.startAnimation(animateSet);
        }
    }

    private RippleAlphaAnimation createRippleOutAnimation() {
        RippleAlphaAnimation rippleAlphaAnimation = new RippleAlphaAnimation(maxCircleRadius, ALPHA_TRANSPARENT);
        // AccelerateInterpolator squares time, so halfway through only 0.25 of the change is
        // applied. With radii 40 and 1100, distance is then 305 and alpha is 191.
        rippleAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        rippleAlphaAnimation.setDuration(TIME_ANIMATION);
        return rippleAlphaAnimation;
    }

    /**
     * Animates the progress stroke color towards the pink color.
     */
    public void startRedColorAnimation(final Animation.AnimationListener animationListener) {
        // This path has no guard; it stops the current animation and takes over. The orange colour
        // is reset first because ColorPaintAnimation reads the stroke paint's colour as its start.
        animationRunning = true;
        clearAnimation();
        drawArc = true;
        distance = minCircleRadius;
        alphaPaint = ALPHA_SOLID;
        arcStrokeOrangePaint.setColor(orangeColorPaint);
        int redColorPaint = ContextCompat.getColor(getContext(), R.color.pink_light);
        ColorPaintAnimation colorPaintAnimation =  createColorPaintAnimation(redColorPaint);

        AnimationSet animateSet = new AnimationSet(false);
        animateSet.addAnimation(colorPaintAnimation);
        animateSet.setAnimationListener(createListener(animationListener));
        this.startAnimation(animateSet);
    }

    private ColorPaintAnimation createColorPaintAnimation(int newColor) {
        ColorPaintAnimation colorPaintAnimation = new ColorPaintAnimation(newColor);
        colorPaintAnimation.setInterpolator(new LinearInterpolator());
        colorPaintAnimation.setDuration(TIME_FORCE_FINISH_ANIMATION);
        return colorPaintAnimation;
    }


    /**
     * Fills the progress circle over UPLOAD_TIMEOUT.
     */
    public void startCircleAnimation() {
        // Guarded by animationRunning. No listener wrapper is attached, so completing this
        // animation does not clear the flag. finishCircleAnimation and startRedColorAnimation
        // ignore the flag and can replace it.
        if(animationRunning == false) {
            drawArc = true;
            alphaPaint = ALPHA_SOLID;
            animationRunning = true;
            distance = minCircleRadius;
            // Progress restarts from zero, because CircleAnimation reads this angle as its start.
            angle = 0;
            arcStrokeOrangePaint.setColor(orangeColorPaint); // reset color from red color
            this.startAnimation(createCircleAnimation(UPLOAD_TIMEOUT));
        }
    }

    /**
     * Completes the progress circle quickly.
     */
    public void finishCircleAnimation(final Animation.AnimationListener animationListener) {
        // clearAnimation stops the running progress animation and leaves angle where it was last
        // applied. The new CircleAnimation starts from that value: stopped at 90 degrees, the
        // remaining 270 degrees run in 700 ms.
        animationRunning = true;
        clearAnimation();
        drawArc = true;
        distance = minCircleRadius;
        alphaPaint = ALPHA_SOLID;
        if(angle == 360f) {
            // if already a full circle, nothing to do, call directly listener.
            animationRunning = false;
            if(animationListener != null) {
                // No Animation ran on this path, so the caller's listener receives null.
                animationListener.onAnimationEnd(null);
            }
        } else {
            CircleAnimation circleAnimation = createCircleAnimation(TIME_FORCE_FINISH_ANIMATION);
            AnimationSet animateSet = new AnimationSet(false);
            animateSet.addAnimation(circleAnimation);
            animateSet.setAnimationListener(createListener(animationListener));
            this.startAnimation(animateSet);
        }

    }

    private CircleAnimation createCircleAnimation(long duration) {
        CircleAnimation circleAnimation = new CircleAnimation(360);
        circleAnimation.setInterpolator(new LinearInterpolator());
        circleAnimation.setDuration(duration);
        return circleAnimation;
    }


    /**
     * Wraps the caller's listener so the running flag is cleared on end before the caller is
     * notified. A null listener is allowed.
     */
    private Animation.AnimationListener createListener(final Animation.AnimationListener animationListener) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationRunning = false;
                if(animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        };
    }


    /* ---------------------- Utils ---------------------- */
    public void setCenterView(int x, int y) {
        this.xCenterView = x;
        this.yCenterView = y;
        // For example, minCircleRadius 40 and strokeWidth 4 give a stroke rectangle of radius 48
        // and a wedge rectangle of radius 32.
        float radius = minCircleRadius + strokeWidth + strokeWidth; // add stroke width to fill everything
        float radius2 = minCircleRadius - (strokeWidth + strokeWidth); // subtract stroke width to not draw inside stroke
        rectCircle = new RectF(x - radius2, y - radius2, x + radius2, y + radius2);
        rectStrokes = new RectF(x - radius, y - radius, x + radius, y + radius);
    }

    /**
     * Update RectStroke to draw centered stroke circle
     */
    public void updateRectStrokes() {
        // Unlike setCenterView, this radius follows the live hole radius, not the minimum.
        float radius = distance + strokeWidth + strokeWidth; // add stroke width to fill everything
        rectStrokes.set(xCenterView - radius, yCenterView - radius, xCenterView + radius , yCenterView + radius);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float degrees) {
        this.angle = degrees;
    }

    private float getDistance() {
        return distance;
    }

    private void setDistance(float distance) {
        this.distance = distance;
    }

    public int getAlphaPaint() {
        return alphaPaint;
    }

    public void setAlphaPaint(int alphaPaint) {
        this.alphaPaint = alphaPaint;
    }

    /**
     * Blends linearly from start values read at construction to the targets, writing through the
     * private setters. The integer alpha truncates on each step.
     */
    private class RippleAlphaAnimation extends Animation {

        private float oldDistance;
        private float newDistance;
        private float oldAlphaPaint;
        private float newAlphaPaint;
        RippleAlphaAnimation(float newDistance, float newAlphaPaint) {
            this.oldDistance = PostPictureOverlayView.this.getDistance();
            this.oldAlphaPaint = PostPictureOverlayView.this.getAlphaPaint();
            this.newAlphaPaint = newAlphaPaint;
            this.newDistance  = newDistance;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime is already shaped by the interpolator, so this step is linear in
            // it.
            final float newDistanceTime = oldDistance + ((newDistance - oldDistance) * interpolatedTime );
            final float newAlphaPaintTime = oldAlphaPaint + ((newAlphaPaint - oldAlphaPaint) * interpolatedTime );

            PostPictureOverlayView.this.setDistance(newDistanceTime);
            PostPictureOverlayView.this.setAlphaPaint((int) newAlphaPaintTime);

            invalidate();
        }
    }

    private class CircleAnimation extends Animation {

        private float oldAngle;
        private float newAngle;
        /**
         * The start angle is a snapshot of the current angle, so angle must be reset before
         * construction for the sweep to start from zero.
         */
        CircleAnimation(float newAngle) {
            this.oldAngle = PostPictureOverlayView.this.getAngle();
            this.newAngle = newAngle;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime );
            PostPictureOverlayView.this.setAngle(angle);

            invalidate();
        }
    }

    private class ColorPaintAnimation extends Animation {

        private final int colorAOld;
        private final int colorROld;
        private final int colorGOld;
        private final int colorBOld;
        private final int colorANew;
        private final int colorRNew;
        private final int colorGNew;
        private final int colorBNew;

        ColorPaintAnimation(int newColor) {
            // Start channels come from the stroke paint at construction. The shifts split the
            // packed ARGB int into values from 0 to 255.
            int oldColor = PostPictureOverlayView.this.arcStrokeOrangePaint.getColor();
            this.colorAOld = (oldColor >> 24) & 0xff;
            this.colorROld = (oldColor >> 16) & 0xff;
            this.colorGOld = (oldColor >>  8) & 0xff;
            this.colorBOld =  oldColor & 0xff;

            this.colorANew = (newColor >> 24) & 0xff;
            this.colorRNew = (newColor >> 16) & 0xff;
            this.colorGNew = (newColor >>  8) & 0xff;
            this.colorBNew =  newColor & 0xff;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each channel blends on its own. For example, a channel going from 200 to 255 gives
            // 227.5 at time 0.5, which is truncated to 227.
            final float newColorAPaint = colorAOld + ((colorANew - colorAOld) * interpolatedTime );
            final float newColorRPaint = colorROld + ((colorRNew - colorROld) * interpolatedTime );
            final float newColorGPaint = colorGOld + ((colorGNew - colorGOld) * interpolatedTime );
            final float newColorBPaint = colorBOld + ((colorBNew - colorBOld) * interpolatedTime );

            PostPictureOverlayView.this.arcStrokeOrangePaint.setARGB((int)newColorAPaint,(int)newColorRPaint,(int)newColorGPaint,(int)newColorBPaint);
            invalidate();
        }
    }

}
