package com.calvifen.marmiton.base.view.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The clock's handle: a button of buttonSize drawn on the dial at the angle of the current
 * progress (a fraction of an hour; one turn = 60 minutes).
 */
public class TimerClockProgressView extends View {
    private final float buttonSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float currentProgress;

    public TimerClockProgressView(Context context, float buttonSize, float initProgress) {
        super(context);
        this.buttonSize = buttonSize;
        this.currentProgress = initProgress;
        paint.setColor(Color.WHITE);
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - buttonSize / 2f;
        double angle = 2 * Math.PI * (currentProgress % 1f) - Math.PI / 2;
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), buttonSize / 2f, paint);
    }
}
