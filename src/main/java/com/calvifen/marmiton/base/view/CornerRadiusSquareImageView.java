package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.calvifen.marmiton.base.R;

/**
 * A square image view whose drawing is clipped to rounded corners, in the same way as
 * CornerRadiusImageView.
 */
public class CornerRadiusSquareImageView extends SquareImageView {
    private float mCornerRadius;

    public CornerRadiusSquareImageView(Context context) {
        super(context);
        init();
    }

    public CornerRadiusSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CornerRadiusSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        mCornerRadius = getContext().getResources().getDimension( R.dimen.small_corner_radius);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so the height is measured against the
        // width constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First create a rounded rectangle
        Path path = new Path();
        RectF rect = new RectF(0.0f, 0.0f, getWidth(), getHeight());

        // Then intersect the rect on the Path to make an exact cut of the rounded rectangle
        path.addRoundRect(rect, mCornerRadius, mCornerRadius,  Path.Direction.CW);

        // finally cut the canvas with the rounded rectangle
        canvas.clipPath(path);

        // Drawing happens after the clip, so the image stays inside the rounded rectangle.
        super.onDraw(canvas);
    }

}
