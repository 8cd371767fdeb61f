/*
 * Draws a circular timer dial whose value is in seconds, where one full turn of the dial is 3600
 * seconds, and lets the user drag a button around the dial to set that value. On the first draw,
 * once the size is known, it builds its children from the smaller side: a gray marks view, a
 * masked orange marks view, a progress view and the draggable button. setTime and the drag
 * listener both push the same progress (seconds / 3600) into the progress view and the orange
 * marks. The drag also reports whole seconds to the listener. Values given to setTime before the
 * first draw are kept in initProgress and applied when the children are built.
 */
package com.calvifen.marmiton.base.view.timer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.DimensionUtil;

public class TimerClockView extends RelativeLayout {
    /**
     * Sizes in pixels; the one-argument constructor sets 3, 10 and 5 dp, while the XML
     * constructors read them from attributes with the same defaults.
     */
    private float hourMarkRadius = 0;
    private float defaultMargin = 0;
    private float minuteMarkHeight = 0;
    private float viewHeight = 0;
    private float viewWidth = 0;
    /**
     * Smaller of width and height, set in initClock; every dial radius and child size is derived
     * from it.
     */
    private float minDimension = 0;
    private Paint paint;
    /**
     * Progress in turns, kept by setTime so children built later in initClock start at the last
     * value set.
     */
    private float initProgress;
    /**
     * Distance from the view centre to the button centre along which the button travels.
     */
    private float buttonCenterRadius = 0;
    private float foregroundCircleRadius = 0;
    private RadialGradient circleBackgroundGradiant;
    private RadialGradient circleForegroundGradiant;
    private boolean userInteractionEnabled = true;

    private TimerClockMarksView orangeTimerClockMarksView;
    private TimerClockProgressView progressView;
    private ImageView timerButton;
    /**
     * Set once initClock has built the children, so onDraw adds them only once.
     */
    private boolean isInit;

    private OnTimerClockViewValueChangeListener listener;

    public TimerClockView(Context context) {
        super(context);
        // ViewGroups skip onDraw by default; without this the background circles are never drawn
        // and initClock, which onDraw calls, never runs.
        setWillNotDraw(false);
        hourMarkRadius = DimensionUtil.convertDpToPx(context, 3);
        defaultMargin = DimensionUtil.convertDpToPx(context, 10);
        minuteMarkHeight = DimensionUtil.convertDpToPx(context, 5);
    }

    public TimerClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        applyAttributes(context, attrs);
    }

    public TimerClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        // The styled attributes must be recycled, so the read is wrapped in try/finally.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TimerClockView, 0, 0);
        try {
            hourMarkRadius = ta.getDimension(R.styleable.TimerClockView_hourMarkRadius, DimensionUtil.convertDpToPx(context, 3));
            minuteMarkHeight = ta.getDimension(R.styleable.TimerClockView_minuteMarkHeight, DimensionUtil.convertDpToPx(context, 5));
            defaultMargin = ta.getDimension(R.styleable.TimerClockView_markSpace, DimensionUtil.convertDpToPx(context, 10));
        } finally {
            ta.recycle();
        }
    }

    private int buttonSize = 0;

    private void initClock() {
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        viewHeight = getHeight();
        viewWidth = getWidth();
        minDimension = Math.min(viewHeight, viewWidth);

        // With 6, 10 and 20 px for mark radius, minute height and margin and a 600 px side, the
        // minute marks sit at 300-6-20-10-20 = 244 and the hour marks (next line) at 274.
        float circleMarkRadius = (minDimension / 2) - hourMarkRadius - defaultMargin - minuteMarkHeight - defaultMargin;
        // This local shadows the field, so the field is read as this.hourMarkRadius below.
        float hourMarkRadius = (minDimension / 2) - this.hourMarkRadius - defaultMargin;

        foregroundCircleRadius = minDimension / 4;
        // With the same numbers: foreground radius 150, button 150-6-10-60 = 74 px, progress view
        // 600-76*2 = 448 px square.
        buttonSize = (int) (foregroundCircleRadius - this.hourMarkRadius - minuteMarkHeight - 3 * defaultMargin);
        int progressSize = (int) (minDimension - (this.hourMarkRadius + minuteMarkHeight + 3 * defaultMargin) * 2);

        paint = new Paint();
        //Affichage du cadran en gris
        addView(new TimerClockMarksView(getContext(), circleMarkRadius, hourMarkRadius, R.color.gray_light, initProgress), (int) viewWidth, (int) viewHeight);

        //Affichage du cadran en orange
        orangeTimerClockMarksView = new TimerClockMarksView(getContext(), circleMarkRadius, hourMarkRadius, R.color.orange_middle, initProgress);
        orangeTimerClockMarksView.setMaskEnabled(true);
        addView(orangeTimerClockMarksView, (int) viewWidth, (int) viewHeight);

        //Affichage de la progression
        progressView = new TimerClockProgressView(getContext(), buttonSize, initProgress);
        addView(progressView, progressSize, progressSize);
        // Centres the progress view inside this view.
        progressView.setX((getWidth() - progressSize) / 2);
        progressView.setY((getHeight() - progressSize) / 2);

        //Affichage du bouton
        timerButton = new ImageView(getContext());
        timerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_timer_button));
        timerButton.setImageResource(R.drawable.fab_timer_white);
        timerButton.setOnTouchListener(new TimerButtonDragListener());
        addView(timerButton, buttonSize, buttonSize);
        timerButton.setX((viewWidth - buttonSize) / 2);
        // Puts the button just above the foreground circle at 12 o'clock;
        // updateTimerButtonPosition below moves it to the initial value anyway.
        timerButton.setY((viewHeight / 2) - buttonSize - foregroundCircleRadius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            timerButton.setElevation(20);
        }

        // Button centre rides on the foreground circle's edge plus half the button, e.g. 150 + 37
        // = 187.
        buttonCenterRadius = foregroundCircleRadius + (buttonSize / 2);

        // Converts the stored progress back to seconds and places the button with no animation.
        updateTimerButtonPosition((int) (initProgress * 3600), false);
        isInit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children need the real size, which is only known by draw time, not in the constructor.
        if (!isInit) {
            initClock();
        }

        // initGradient does nothing while the height is 0, so this retries on each draw until the
        // gradients exist.
        if (circleBackgroundGradiant == null) {
            initGradient();
        }

        canvas.drawColor(Color.TRANSPARENT);
        //Affichage du cercle de fond
        drawCircleBackground(canvas);


        paint.reset();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_middle_light));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    private void initGradient() {
        if (getHeight() > 0) {
            // Shadow gradient: opaque gray at the centre fading to transparent at the shadow
            // circle's radius (foreground radius + 50).
            circleBackgroundGradiant = new RadialGradient(getWidth() / 2,
                    getHeight() / 2,
                    foregroundCircleRadius + 50,
                    Color.parseColor("#FF696969"),
                    Color.parseColor("#00696969"),
                    Shader.TileMode.MIRROR);
            // Foreground gradient is transparent out to 80% of the radius, then turns into a
            // mostly opaque light gray rim.
            circleForegroundGradiant = new RadialGradient(getWidth() / 2,
                    getHeight() / 2,
                    foregroundCircleRadius,
                    new int[]{Color.parseColor("#00EEEEEE"), Color.parseColor("#00EEEEEE"), Color.parseColor("#CCEEEEEE")},
                    new float[]{0f, 0.8f, 1f},
                    Shader.TileMode.MIRROR);
        }
    }

    /**
     * Layers three circles: the gradient shadow, a white disc, then the rim gradient over it; each
     * reset clears the previous shader and style.
     */
    private void drawCircleBackground(Canvas canvas) {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_middle_dark));
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(circleBackgroundGradiant);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, foregroundCircleRadius + 50, paint);

        paint.reset();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, foregroundCircleRadius, paint);

        //foreground
        paint.reset();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setShader(circleForegroundGradiant);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, foregroundCircleRadius, paint);
    }

    /**
     * Active ou désactive l'interaction de l'utilisateur avec le composant
     */
    public void setUserInteractionEnabled(boolean userInteractionEnabled) {
        this.userInteractionEnabled = userInteractionEnabled;
    }

    public void setOnTimerClockViewValueChangeListener(OnTimerClockViewValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Value is seconds; 5400 gives progress 1.5, a turn and a half.
     */
    public void setTime(int value, boolean animate) {
        float newProgress = value / (float) 3600;
        this.initProgress = newProgress;

        if (progressView != null) {
            progressView.setCurrentProgress(newProgress);
        }

        if (orangeTimerClockMarksView != null) {
            orangeTimerClockMarksView.setCurrentProgress(newProgress);
        }

        updateTimerButtonPosition(value, animate);
    }

    private void updateTimerButtonPosition(int value, boolean animate) {
        float newX;
        float newY;

        float progress = value / (float) 3600;

        if (timerButton != null) {
            if (progress > 0) {
                // Subtracting π/2 makes zero point to 12 o'clock; 900 s gives progress 0.25 and
                // angle 0, so the button sits at 3 o'clock.
                double angle = (progress * 2f * Math.PI) - (Math.PI / 2);
                newX = (float) ((viewWidth / 2) + (Math.cos(angle) * buttonCenterRadius));
                newY = (float) ((viewHeight / 2) + (Math.sin(angle) * buttonCenterRadius));
            } else {
                // Zero or negative values place the button at 12 o'clock.
                newX = viewWidth / 2;
                newY = (viewHeight / 2) - buttonCenterRadius;
            }
            // Animates the button's top-left corner, hence the half-size offset; duration 0 jumps
            // at once.
            timerButton.animate().x(newX - (buttonSize / 2))
                    .y(newY - (buttonSize / 2))
                    .setDuration(!animate ? 0 : 300)
                    .start();
        }
    }

    /**
     * Turns finger movement into an angle around the centre and counts passes through 12 o'clock,
     * so the value can exceed one turn.
     */
    private class TimerButtonDragListener implements OnTouchListener {
        /**
         * Despite its name this holds an angle in radians (0 to 2π), not a fraction of a turn.
         */
        private float previousProgress;
        private float deltaX;
        private float deltaY;

        private int roundCount = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touches are consumed while interaction is disabled, so the button ignores them.
            if (!userInteractionEnabled) {
                return true;
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each drag starts from the time shown, set by setTime or by the last drag (a drag
                    // that ended below zero shows 0).
                    roundCount = (int) progressView.getCurrentProgress();
                    // Splits the shown progress into whole turns and the angle of the rest; 1.25
                    // gives roundCount 1 and π/2.
                    previousProgress = (float) ((progressView.getCurrentProgress() % 1) * 2 * Math.PI);
                    // Offset so that deltaX + rawX during a move is the button centre shifted by
                    // the finger's travel since the press.
                    deltaX = view.getX() - motionEvent.getRawX() + (buttonSize / 2);
                    deltaY = view.getY() - motionEvent.getRawY() + (buttonSize / 2);
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float subX = deltaX + motionEvent.getRawX();
                    float subY = deltaY + motionEvent.getRawY();
                    // atan2 returns -π to π from 3 o'clock; since screen y points down, growing
                    // angles go clockwise.
                    double angle = Math.atan2(subY - (viewHeight / 2), subX - (viewWidth / 2));

                    // Angle mesuré depuis midi, dans le sens horaire, entre 0 et 2π
                    float progress = Math.max((float) (((2f * Math.PI) + angle + (Math.PI / 2f)) % (2f * Math.PI)), 0);

                    // Going clockwise through 12 o'clock (e.g. from 350° to 10°) adds a turn;
                    // going back removes one.
                    if (progress < Math.PI / 2 && previousProgress > ((3 * Math.PI) / 2)) {
                        roundCount++;
                    } else if (progress > (3 * Math.PI) / 2 && previousProgress < Math.PI / 2) {
                        roundCount--;
                    }

                    float newX;
                    float newY;
                    // roundCount 1 and an angle of π give 1.5 turns, reported as 5400 s.
                    float totalProgress = roundCount + (float) (progress / (2 * Math.PI));

                    // roundCount itself is not clamped, so while the total stays at or below zero
                    // the button stays pinned at 12 o'clock and the value shows 0.
                    if (totalProgress > 0) {
                        newX = (float) ((viewWidth / 2) + (Math.cos(angle) * buttonCenterRadius));
                        newY = (float) ((viewHeight / 2) + (Math.sin(angle) * buttonCenterRadius));
                    } else {
                        newX = viewWidth / 2;
                        newY = (viewHeight / 2) - buttonCenterRadius;
                        totalProgress = 0;
                    }
                    view.animate().x(newX - (buttonSize / 2))
                            .y(newY - (buttonSize / 2))
                            .setDuration(0)
                            .start();

                    progressView.setCurrentProgress(totalProgress);
                    orangeTimerClockMarksView.setCurrentProgress(totalProgress);
                    // The raw angle is kept, even when the total was clamped, so the next move
                    // compares against the finger's real position.
                    previousProgress = progress;
                    if (listener != null) {
                        // Seconds are truncated toward zero.
                        listener.onChangeTimerValue((int) (totalProgress * 3600));
                    }
                }
                break;
                default:
                    // Other actions, such as up or cancel, are not consumed.
                    return false;
            }
            return true;
        }
    }
}
