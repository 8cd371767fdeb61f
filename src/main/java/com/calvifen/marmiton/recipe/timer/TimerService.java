/*
 * Runs a countdown as a started service driven by action intents: start sets the duration and
 * recipe, pause and stop cancel the java.util.Timer, and resume and add-time restart it. Each
 * one-second tick lowers timeLeftInSecond under the service lock and saves it to shared
 * preferences. It then refreshes a single notification under NOTIFICATION_ID, or, once the count
 * drops below zero, replaces it with a finish notification and stops. Every notification update
 * and every stop also broadcasts the time left and the total duration. The Timer thread and the
 * intent handlers share the counters and the timer field, guarded by synchronizing on the service.
 */
package com.calvifen.marmiton.recipe.timer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.DateHelper;
import com.calvifen.marmiton.recipe.content.ContentActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

    public static final String ACTION_TIMER_START = "timer_action_start";
    public static final String ACTION_TIMER_STOP = "timer_action_stop";
    public static final String ACTION_TIMER_PAUSE = "timer_action_pause";
    public static final String ACTION_TIMER_RESUME = "timer_action_resume";
    public static final String ACTION_TIMER_ADD_TIME = "timer_action_add_time";

    public static final int NOTIFICATION_FRAME_RATE = 1000; // in millisecond
    public static final int NOTIFICATION_DELAY = 0; // in millisecond

    public static final int NOTIFICATION_ID = 1;

    /**
     * Seconds still to count. It goes below zero on the tick that ends the timer, is set to 0 on
     * stop, and is written to shared preferences under timer_time_left on each tick.
     */
    private int timeLeftInSecond;
    /**
     * Total duration, sent next to the time left so receivers can measure progress; only start and
     * add-time change it.
     */
    private int timeStartInSecond;

    /**
     * The Timer whose ticks are live, null while stopped; tasks of any other Timer instance
     * compare against it and do nothing.
     */
    private Timer timer;

    /**
     * Recipe tied to the timer, -1 when the start bundle has none; notifications add recipe extras
     * only when it is zero or more.
     */
    private int associatedRecipeId;

    /**
     * Returning null means the service cannot be bound and is driven only through onStartCommand
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, and then no
        // action runs.
        if (intent != null) {
            Log.d(getClass().getSimpleName(), "onStartCommand, service ID :" + this.toString());
            try{
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case ACTION_TIMER_STOP: {
                            // Zeroing first makes the broadcast below report 0 left, so listeners
                            // see the timer as ended.
                            timeLeftInSecond = 0;
                            stopTimer();
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                            // Sent after the notification is cancelled, with 0 left and the last
                            // start value.
                            broadcastTimer();
                            break;
                        }
                        case ACTION_TIMER_PAUSE: {
                            // The ticks are cancelled before the paused notification is shown, so
                            // no later tick replaces it with the running one.
                            stopTimer();
                            createResumeNotification();
                            break;
                        }
                        case ACTION_TIMER_START: {
                            Bundle bundle = intent.getBundleExtra("bundle");
                            if (bundle != null) {
                                // Both counters start at the same value; a missing bundle leaves
                                // the previous state and starts no timer.
                                timeLeftInSecond = bundle.getInt("timer_duration", 0);
                                timeStartInSecond = bundle.getInt("timer_duration", 0);
                                associatedRecipeId = bundle.getInt("timer_recipe", -1);
                                processStartNotification();
                            }
                            break;
                        }
                        case ACTION_TIMER_RESUME: {
                            Bundle bundle = intent.getBundleExtra("bundle");
                            if (bundle != null) {
                                // The resume notification's intent carries no bundle, so on that
                                // path the current time left is kept and only the ticking
                                // restarts.
                                timeLeftInSecond = bundle.getInt("timer_duration", 0);
                            }
                            processStartNotification();
                            break;
                        }
                        // Adds the bundle's seconds to the time left and to the duration that
                        // progress is measured against, then ticks on from there.
                        case ACTION_TIMER_ADD_TIME: {
                            Bundle bundle = intent.getBundleExtra("bundle");
                            if (bundle != null) {
                                synchronized (this) {
                                    timeLeftInSecond += bundle.getInt("timer_duration", 0);
                                    timeStartInSecond += bundle.getInt("timer_duration", 0);
                                }
                            }
                            // Restarting with a zero delay makes a tick run at once, so the
                            // notification updates almost immediately with one second already
                            // taken off.
                            processStartNotification();
                            break;
                        }
                    }
                }
            }finally {
                if(intent != null){
                    // Releases the wake lock if the intent came through WakefulBroadcastReceiver;
                    // being in finally, it also runs when an action throws.
                    WakefulBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Replaces any running Timer with a new one that ticks at once and then every
     * NOTIFICATION_FRAME_RATE ms. Each tick lowers the count first and then shows it, so from a
     * duration of 2 the ticks leave 1, 0 and then -1, and only that third tick shows the finish
     * notification and stops the timer.
     */
    private void processStartNotification() {
        stopTimer();
        // Capturing the new Timer lets each task check that it still owns the timer field.
        final Timer currentTimer = new Timer();
        timer = currentTimer;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (TimerService.this) {
                    // Timer.cancel does not halt a task that is already running, so a tick from a
                    // replaced or stopped timer may still arrive; this check drops it instead of
                    // counting twice.
                    if (timer != currentTimer) {
                        return;
                    }

                    timeLeftInSecond = timeLeftInSecond - 1;

                    // Stored under timer_time_left in the com.calvifen.marmiton preferences; apply
                    // writes asynchronously.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);

                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putInt("timer_time_left", timeLeftInSecond);
                    prefEditor.apply();

                    // Zero still counts as running; the finish path is taken one tick later.
                    if (timeLeftInSecond < 0) {
                        createFinishNotification();
                    } else {
                        createPauseNotification();
                    }
                }
            }
        }, NOTIFICATION_DELAY, NOTIFICATION_FRAME_RATE);
    }

    /**
     * Paused notification: ongoing and not auto-cancelled, showing the frozen time left, with a
     * button whose service intent sends ACTION_TIMER_RESUME.
     */
    private void createResumeNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        Intent intent = new Intent(this, TimerService.class);
        intent.setAction(ACTION_TIMER_RESUME);
        PendingIntent pendingIntent = PendingIntent.getService(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.vd_dra_bottombar_1,
                getString(R.string.timer_notification_button_restart),
                pendingIntent);

        mBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.timer_notification_pause))
                .setContentText(getString(R.string.timer_notification_progess_description, DateHelper.convertTimeToString(timeLeftInSecond)))
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        createNotification(mBuilder, TimerActivity.class);
    }

    /**
     * Running notification, rebuilt on every tick, with the time left and a button whose service
     * intent sends ACTION_TIMER_PAUSE; a tap opens TimerActivity.
     */
    private void createPauseNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        Intent intent = new Intent(this, TimerService.class);
        intent.setAction(ACTION_TIMER_PAUSE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getService(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.vd_dra_bottombar_1,
                getString(R.string.timer_notification_button_pause),
                pendingIntent);

        mBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.timer_notification_progess_title))
                .setContentText(getString(R.string.timer_notification_progess_description, DateHelper.convertTimeToString(timeLeftInSecond)))
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        createNotification(mBuilder, TimerActivity.class);
    }

    /**
     * Final notification: dismissible, plays the default notification sound and targets
     * ContentActivity. It then stops the timer from inside the tick's lock, which is reentrant,
     * and a Timer may be cancelled from its own task.
     */
    private void createFinishNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.timer_notification_complete_title))
                .setContentText(getString(R.string.timer_notification_complete_description))
                .setAutoCancel(true)
                .setOngoing(false)
                .setSound(alarmSound)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        createNotification(mBuilder, ContentActivity.class);

        stopTimer();
    }

    /**
     * Attaches the tap and delete intents and posts under NOTIFICATION_ID, so each call replaces
     * the previous notification, then broadcasts the time.
     */
    private void createNotification(NotificationCompat.Builder notificationBuilder, Class<?> classToStart) {

        Bundle bundle = new Bundle();
        Intent resultIntent;

        // The recipe's content page opens only for the finish notification with a known recipe.
        // Otherwise the given class opens, so with no recipe even the finish notification opens
        // ContentActivity without recipe extras.
        if(classToStart.equals(ContentActivity.class) && associatedRecipeId >= 0){

            resultIntent = new Intent(getApplicationContext(), ContentActivity.class);

            ArrayList<Integer> array = new ArrayList<>();
            array.add(associatedRecipeId);
            bundle.putIntegerArrayList("content_recipes_id", array);
            bundle.putInt("start_source", 14);
            bundle.putInt("content_position", 0);
        }else{
            resultIntent = new Intent(this, classToStart);

            if(associatedRecipeId >= 0){
                bundle.putInt("timer_recipe", associatedRecipeId); // So we can start the timerActivity from the notification
            }
        }

        // Every tap intent carries the time left at the moment the notification was built.
        bundle.putInt("timer_time_left", timeLeftInSecond);

        resultIntent.putExtra("bundle", bundle);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // FLAG_UPDATE_CURRENT with the fixed request code swaps in the fresh extras on each tick,
        // so a tap gets the latest time left.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // NotificationEventReceiver supplies the intent fired when the user dismisses the
        // notification.
        notificationBuilder.setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this));

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(NOTIFICATION_ID, notificationBuilder.build());

        broadcastTimer();

    }

    /**
     * Broadcasts com.calvifen.android.intent.action.UPDATE_TIME with both counters in an extra
     * named bundle. It is sent on each notification update and on stop.
     */
    private void broadcastTimer() {
        Intent intentUpdateTimer = new Intent("com.calvifen.android.intent.action.UPDATE_TIME");

        Bundle bundle = new Bundle();
        bundle.putInt("timer_time_left", timeLeftInSecond);
        bundle.putInt("timer_time_start", timeStartInSecond);

        intentUpdateTimer.putExtra("bundle", bundle);

        sendBroadcast(intentUpdateTimer);
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so this may run on every path. The
     * field is cleared afterwards.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks from the queue; nulling the field makes late ticks of
            // this timer fail the ownership check.
            timer.purge();
            timer = null;
        }
    }

}
