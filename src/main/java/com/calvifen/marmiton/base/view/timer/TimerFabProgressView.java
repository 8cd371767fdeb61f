/*
 * Draws a pie-style progress indicator: a full gray circle with a pink wedge swept clockwise from
 * 12 o'clock over currentProgress of a turn. setCurrentProgress stores the fraction and
 * invalidates the view so the next draw shows it.
 */
package com.calvifen.marmiton.base.view.timer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.calvifen.marmiton.base.R;

public class TimerFabProgressView extends View {
    private Paint paint;
    private float currentProgress = 0;

    public TimerFabProgressView(Context context) {
        super(context);
        initView(null);
    }

    public TimerFabProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public TimerFabProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(21)
    public TimerFabProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // One paint serves both shapes; onDraw sets its colour before each one.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.pink_dark));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_light));
        // Radius is half the smaller side, so the circle fits inside the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth() / 2, getHeight() / 2), paint);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.pink_dark));

        // The float-bounds drawArc needs API 21; older versions build a RectF instead. A sweep of
        // 360 * 0.25 = 90° runs from 12 to 3 o'clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawArc(0, 0, getWidth(), getHeight(), -90, 360 * currentProgress, true, paint);
        } else {
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawArc(rect, -90, 360 * currentProgress, true, paint);
        }
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        // Invalidating makes the view redraw with the new sweep.
        invalidate();
    }
}
