/*
 * Lets the user set a countdown on a clock dial and drives TimerService with start, pause, resume
 * and stop intents. currentTimeValue, in seconds, is the shared state. It comes from the
 * arguments, is replaced by a positive remaining time saved in shared preferences, follows the
 * dial in whole minutes, and is shown as hours, minutes and seconds. After each action the start
 * button's click listener is swapped, so it cycles start, pause, resume, pause, and reset sets it
 * back to start. Countdown updates from the host arrive through updateTimer.
 */
package com.calvifen.marmiton.recipe.timer;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.ServiceHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.view.timer.OnTimerClockViewValueChangeListener;
import com.calvifen.marmiton.base.view.timer.TimerClockView;

import java.util.Locale;

public class TimerFragment extends Fragment implements OnTimerClockViewValueChangeListener {

    private View contentView;

    /**
     * Countdown value in seconds that is sent to TimerService as "timer_duration".
     */
    private int currentTimeValue;
    private TimerClockView timerClockView;
    private TextView hourTextView;
    private TextView minuteTextView;
    private TextView secondTextView;
    private Button startTimeButton;
    private Button resetTimerButton;
    private Toolbar toolbar;
    /**
     * -1 when no recipe id was passed.
     */
    private int associatedRecipeId = -1;
    /**
     * Set from the service check in onCreate and onResume, from the time sign in updateTimer, and
     * by each of the start, pause, resume and reset actions.
     */
    private boolean isRunning = false;

    public static TimerFragment newInstance(int recipeId, int timerTime) {
        TimerFragment fragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putInt("timer_recipe", recipeId);
        args.putInt("timer_initial_time", timerTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        // First guess from whether TimerService is running. onViewCreated overwrites it through
        // updateTimer.
        isRunning = ServiceHelper.isMyServiceRunning(getContext(), TimerService.class);

        Bundle args = getArguments();
        if (args != null) {
            currentTimeValue = args.getInt("timer_initial_time", 0);
            associatedRecipeId = args.getInt("timer_recipe", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The view is cached, so a second onCreateView keeps the same widgets and listeners.
        if (contentView == null) {

            // Inflate the layout for this fragment
            contentView = inflater.inflate(R.layout.fragment_timer, container, false);
            if (contentView == null) {
                return null;
            }

            timerClockView = (TimerClockView) contentView.findViewById(R.id.clockview);
            // Dragging the dial calls onChangeTimerValue, which rounds the value and updates the
            // text.
            timerClockView.setOnTimerClockViewValueChangeListener(this);
            hourTextView = (TextView) contentView.findViewById(R.id.hour_textview);
            minuteTextView = (TextView) contentView.findViewById(R.id.minute_textview);
            secondTextView = (TextView) contentView.findViewById(R.id.second_textview);
            startTimeButton = (Button) contentView.findViewById(R.id.start_timer_button);
            resetTimerButton = (Button) contentView.findViewById(R.id.reset_timer_button);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");


        SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        // Falls back to the argument time when nothing is stored. Example: argument 300 with a
        // stored 125 shows 125. A stored -1, which resetTimer writes, keeps 300.
        int timeLeft = sharedPreferences.getInt("timer_time_left", currentTimeValue);

        currentTimeValue = timeLeft > 0 ? timeLeft : currentTimeValue;
        // updateTimer also sets isRunning to currentTimeValue > 0, which replaces the value
        // computed in onCreate.
        updateTimer(currentTimeValue);
        // A countdown still running in TimerService keeps the pause action and the locked clock.
        final boolean counting = isRunning && ServiceHelper.isMyServiceRunning(getContext(), TimerService.class);
        // Because of the line above, counting needs both a positive time and a running service.
        if (counting) {
            startTimeButton.setText(R.string.timer_pause);
            timerClockView.setUserInteractionEnabled(false);
        }

        // counting is captured when the view is created, so this first listener chooses pause or
        // start from that snapshot. startTimer, pauseTimer, resumeTimer and resetTimer later
        // replace the listener.
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Start or pause timer
                if (counting) {
                    pauseTimer();
                } else {
                    startTimer();
                }
            }
        });

        resetTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reset timer
                resetTimer();
            }
        });

        // The cast requires the host activity to be an AbstractActivity; any other host throws
        // ClassCastException.
        AbstractActivity activity = (AbstractActivity) getActivity();

        if (toolbar != null && activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // Shows the up arrow without a title. Up then reaches onOptionsItemSelected, which
                // defers to the activity's back handling.
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");
        GAHelper.sendScreen(getContext(), "timer", null);

        // Refreshed on every resume, since the service may have stopped while the screen was away.
        isRunning = ServiceHelper.isMyServiceRunning(getContext(), TimerService.class);
    }

    /*
    Menu management
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                // Delegates to the activity, so TimerActivity can route back to the timer's
                // recipe.
                getActivity().onBackPressed();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /*
    Timer management
     */

    public void updateTimer(final int currentTimeValue) {
        // Zero or negative remaining time counts as stopped.
        isRunning = currentTimeValue > 0;
        updateTimerTetView(currentTimeValue);
        timerClockView.setTime(currentTimeValue, true);
    }

    private void updateTimerTetView(int currentTimeValue) {
        // Example: 3725 s gives seconds 5, minutes 62 % 60 = 2 and hours 1, shown as "01 :" "02"
        // ": 05".
        int seconds = currentTimeValue % 60;
        int minutes = (currentTimeValue / 60) % 60;
        int hours = (currentTimeValue / 60) / 60;

        // Hours are shown with two digits up to 99. At 100 hours or more, a fixed character built
        // from a code point is shown instead of digits.
        if (hours < 100) {
            hourTextView.setText(String.format(Locale.getDefault(), "%02d :", hours));
            // A unit is greyed only when it and every larger unit are zero, so leading zeros look
            // dim and the first non-zero unit turns pink.
            hourTextView.setTextColor(ContextCompat.getColor(getContext(), (hours == 0) ? R
                    .color.gray_middle_light : R.color.pink_dark));
        } else {
            hourTextView.setText(String.format("%s :", new String(Character.toChars(0x1F635))));
        }

        minuteTextView.setText(String.format(Locale.getDefault(), "%02d", minutes));
        minuteTextView.setTextColor(ContextCompat.getColor(getContext(), (hours == 0 && minutes
                == 0) ? R.color
                .gray_middle_light : R.color.pink_dark));
        // For a negative time, % yields a negative remainder (-5 % 60 = -5), so Math.max shows it
        // as 00.
        secondTextView.setText(String.format(Locale.getDefault(), ": %02d", Math.max(seconds, 0)));
        secondTextView.setTextColor(ContextCompat.getColor(getContext(), (hours == 0 && minutes
                == 0 && seconds
                == 0) ? R
                .color.gray_middle_light : R.color.pink_dark));

    }

    private void startTimer() {

        // With zero time nothing is sent, and the button and dial stay as they are.
        if (currentTimeValue > 0) {
            GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-activate-timer", null);

            Intent intent = new Intent(getActivity(), TimerService.class);
            intent.setAction("timer_action_start");

            Bundle bundle = new Bundle();
            // The duration is in seconds, and the recipe id goes with it; it is -1 when there is
            // none.
            bundle.putInt("timer_duration", currentTimeValue);
            bundle.putInt("timer_recipe", associatedRecipeId);

            intent.putExtra("bundle", bundle);

            getActivity().startService(intent);

            // Translate from current state to new state
            startTimeButton.animate().alpha(0.0f).setDuration(200).setListener(new
                    AnimationUtil.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startTimeButton.setText(R.string.timer_pause);
                    startTimeButton.animate().alpha(1.0f).setDuration(200).setListener(null).start();
                }
            }).start();

            // From now on the same button pauses.
            startTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseTimer();
                }
            });

            isRunning = true;
            // The dial is locked while counting, so dragging cannot change currentTimeValue during
            // a run.
            timerClockView.setUserInteractionEnabled(false);
        }
    }

    private void pauseTimer() {
        // A pause is sent only when time is positive, and the pause intent carries no duration or
        // recipe.
        if (currentTimeValue > 0) {
            Intent intent = new Intent(getActivity(), TimerService.class);
            intent.setAction("timer_action_pause");

            getActivity().startService(intent);

            // Translate from current state to new state
            startTimeButton.animate().alpha(0.0f).setDuration(200).setListener(new
                    AnimationUtil.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startTimeButton.setText(R.string.timer_start);
                    startTimeButton.animate().alpha(1.0f).setDuration(200).setListener(null).start();
                }
            }).start();

            // After a pause, the button resumes rather than starting over.
            startTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeTimer();
                }
            });

            isRunning = false;
            // Unlocking the dial lets the user adjust the time while paused.
            timerClockView.setUserInteractionEnabled(true);
        }
    }

    /**
     * Unlike startTimer there is no check for positive time, and it sends the current field value
     * with the recipe id.
     */
    private void resumeTimer() {
        Intent intent = new Intent(getActivity(), TimerService.class);
        intent.setAction("timer_action_resume");

        Bundle bundle = new Bundle();
        bundle.putInt("timer_duration", currentTimeValue);
        bundle.putInt("timer_recipe", associatedRecipeId);

        intent.putExtra("bundle", bundle);

        getActivity().startService(intent);

        // Translate from current state to new state
        startTimeButton.animate().alpha(0.0f).setDuration(200).setListener(new AnimationUtil.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startTimeButton.setText(R.string.timer_pause);
                startTimeButton.animate().alpha(1.0f).setDuration(200).setListener(null).start();
            }
        }).start();

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer();
            }
        });

        isRunning = true;
        timerClockView.setUserInteractionEnabled(false);
    }

    private void resetTimer() {
        Intent intent = new Intent(getActivity(), TimerService.class);
        intent.setAction("timer_action_stop");
        // The stop intent is sent first, and then the local state is cleared.
        getActivity().startService(intent);

        currentTimeValue = 0;
        updateTimerTetView(0);
        timerClockView.setTime(0, false);

        // The label is animated only when a run was active. Otherwise it already reads start, for
        // example after a pause.
        if (isRunning) {
            // Translate from current state to new state
            startTimeButton.animate().alpha(0.0f).setDuration(200).setListener(new AnimationUtil.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startTimeButton.setText(R.string.timer_start);
                    startTimeButton.animate().alpha(1.0f).setDuration(200).setListener(null).start();
                }
            }).start();
        }


        isRunning = false;

        timerClockView.setUserInteractionEnabled(true);

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a reset the button starts a new run, because the stop action cleared the
                // service's countdown.
                startTimer();
            }
        });

        SharedPreferences sharedPreferences = getContext()
                .getSharedPreferences("com.calvifen.marmiton", Context
                        .MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences.edit();
        // -1 is not above 0, so the next onViewCreated falls back to the argument time.
        editor1.putInt("timer_time_left", -1);
        editor1.apply();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
        // Removes the notification with id 1.
        notificationManagerCompat.cancel(1);

    }

    /*
    OnTimerClockViewValueChangeListener callback
     */

    @Override
    public void onChangeTimerValue(int seconds) {
        // Rounds down to whole minutes: 754 s becomes 754 - 34 = 720, shown as "00 :" "12" ": 00".
        // This changes neither isRunning nor the dial.
        currentTimeValue = seconds - (seconds % 60);
        updateTimerTetView(currentTimeValue);
    }
}
