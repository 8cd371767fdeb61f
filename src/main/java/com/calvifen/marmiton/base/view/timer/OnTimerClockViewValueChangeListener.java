package com.calvifen.marmiton.base.view.timer;

/**
 * Told the timer value, in seconds, each time the user turns the clock.
 */
public interface OnTimerClockViewValueChangeListener {
    void onChangeTimerValue(int seconds);
}
