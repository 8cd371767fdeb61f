/*
 * Draws a round colour swatch that switches between a plain filled disc and a selected look made
 * of an outer ring, a smaller disc and a centred tick. Both paints share one colour. initDrawing
 * builds them from the color field once per instance, and setColor later recolours whichever
 * paints exist. onDraw picks the look from the activated and pressed states on every pass.
 */
package com.calvifen.marmiton.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.DimensionUtil;

public class FilterColorsCellView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Default colour, read by initDrawing when the paints are first built; it stays black until
     * setColor runs.
     */
    private int color = Color.BLACK;
    private Drawable tickDrawable;

    public FilterColorsCellView(Context context) {
        super(context);
        initDrawing(context);
    }

    public FilterColorsCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing(context);
    }

    public FilterColorsCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawing(context);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public FilterColorsCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawing(context);
    }

    /**
     * Every constructor calls this. The null checks stop the paints from being rebuilt, so a
     * colour already applied survives. The 2dp stroke width is converted to pixels once here, so
     * it follows the density at construction.
     */
    private void initDrawing(Context context) {
        if(fillPaint == null) {
            this.fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);
            fillPaint.setAntiAlias(true);
        }
        if(strokePaint == null) {
            this.strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(DimensionUtil.convertDpToPx(context, 2));
            strokePaint.setColor(color);
            strokePaint.setAntiAlias(true);
        }
        if(getContext() != null) {
            // Loaded only when a context exists, yet onDraw's selected branch draws it without a
            // null check.
            tickDrawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.vd_dra_ic_tick_white);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        int centerX = width/2;
        int centerY = height/2;
        // The circles are sized from the shorter side, so a cell wider than it is tall shows them whole.
        int size = Math.min(width, height);

        // Pressing flips the look. An activated cell shows the plain disc while pressed, and an
        // inactive cell shows the ring and tick while pressed.
        if ((getContext() != null && isActivated() && !isPressed()) || (!isActivated() && isPressed())) {
            // The ring is centred on (size - 2dp)/2 with a 2dp stroke, so its outer edge touches
            // the bounds. At 2x density with size 48: radius 22, stroke 4, outer edge 24.
            canvas.drawCircle(centerX, centerY, (size - DimensionUtil.convertDpToPx(getContext(), 2))/2, strokePaint);
            // The disc edge sits at size/2 - 4dp and the ring's inner edge at size/2 - 2dp,
            // leaving a 2dp gap.
            canvas.drawCircle(centerX, centerY, (size - DimensionUtil.convertDpToPx(getContext(), 8))/2, fillPaint);
            // The tick is a fixed 24dp square centred on the view. At 2x density iconSize is 48,
            // so the bounds span 24 px either side of the centre.
            int iconSize = Math.round(DimensionUtil.convertDpToPx(getContext(), 24));
            tickDrawable.setBounds(centerX - iconSize/2, centerY - iconSize/2, centerX + iconSize/2, centerY + iconSize/2);
            tickDrawable.draw(canvas);
        } else {
            // Unselected cells fill the whole shorter side, with no ring or tick.
            canvas.drawCircle(centerX, centerY, size/2, fillPaint);
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Recolours both paints without invalidating, so the new colour shows on the next draw pass.
     */
    public void setColor(int color) {
        this.color = color;
        if(fillPaint != null) {
            fillPaint.setColor(color);
        }
        if(strokePaint != null) {
            strokePaint.setColor(color);
        }
    }
}
