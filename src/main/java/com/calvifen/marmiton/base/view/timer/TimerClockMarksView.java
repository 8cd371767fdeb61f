package com.calvifen.marmiton.base.view.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * The clock's 60 minute marks on a circle of circleMarkRadius, every fifth one (the hours of the
 * dial) on hourMarkRadius. With the mask on, only the marks up to the current progress (a fraction
 * of an hour, 1 = 60 minutes) are drawn.
 */
public class TimerClockMarksView extends View {
    private final float circleMarkRadius;
    private final float hourMarkRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;
    private boolean maskEnabled;

    public TimerClockMarksView(Context context, float circleMarkRadius, float hourMarkRadius, int colorRes, float initProgress) {
        super(context);
        this.circleMarkRadius = circleMarkRadius;
        this.hourMarkRadius = hourMarkRadius;
        this.currentProgress = initProgress;
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
        invalidate();
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int shown = maskEnabled ? (int) Math.min(60, Math.ceil(currentProgress * 60)) : 60;
        for (int minute = 0; minute < shown; minute++) {
            double angle = Math.toRadians(minute * 6 - 90);
            boolean hour = minute % 5 == 0;
            float radius = hour ? hourMarkRadius : circleMarkRadius;
            float dot = hour ? 6f : 3f;
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
    }
}
