/*
 * Image view whose drawing is clipped to a rounded rectangle covering the whole view, with the
 * corner radius read once from the small_corner_radius dimension.
 */
package com.calvifen.marmiton.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvifen.marmiton.base.R;

public class CornerRadiusImageView extends ImageView{
    private float mCornerRadius ;

    public CornerRadiusImageView(Context context) {
        super(context);
        init();
    }

    public CornerRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CornerRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        // getDimension returns the value already converted to pixels for the current display
        // density.
        mCornerRadius = getContext().getResources().getDimension( R.dimen.small_corner_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First create a rounded rectangle
        Path path = new Path();
        // The path is rebuilt on every draw from the current width and height, so the rounding
        // follows size changes. The clip is applied before super.onDraw so the image itself is
        // cut.
        RectF rect = new RectF(0.0f, 0.0f, getWidth(), getHeight());

        // Then intersect the rect on the Path to make an exact cut of the rounded rectangle
        path.addRoundRect(rect, mCornerRadius, mCornerRadius,  Path.Direction.CW);

        // finally cut the canvas with the rounded rectangle
        canvas.clipPath(path);

        super.onDraw(canvas);
    }
}
