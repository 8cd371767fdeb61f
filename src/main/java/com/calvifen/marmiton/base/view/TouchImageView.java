package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image that can be zoomed with two fingers (1x to 4x) and moved while zoomed. getZoomedRect
 * tells the part shown, in fractions of the image.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private float zoom = 1f;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                applyMatrix();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return zoom > 1f;
    }

    public void resetZoom() {
        zoom = 1f;
        focusX = 0.5f;
        focusY = 0.5f;
        applyMatrix();
    }

    /** The shown part of the image, each side a fraction (0 to 1) of its size. */
    public RectF getZoomedRect() {
        float half = 0.5f / zoom;
        float cx = Math.max(half, Math.min(1f - half, focusX));
        float cy = Math.max(half, Math.min(1f - half, focusY));
        return new RectF(cx - half, cy - half, cx + half, cy + half);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isZoomed() && getWidth() > 0 && getHeight() > 0) {
            focusX -= (event.getX() - lastX) / getWidth() / zoom;
            focusY -= (event.getY() - lastY) / getHeight() / zoom;
            RectF clamped = getZoomedRect();
            focusX = clamped.centerX();
            focusY = clamped.centerY();
            lastX = event.getX();
            lastY = event.getY();
            applyMatrix();
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        RectF shown = getZoomedRect();
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(shown.left * dw, shown.top * dh, shown.right * dw, shown.bottom * dh),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }
}
