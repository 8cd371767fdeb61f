package com.calvifen.marmiton.recipe.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.view.timer.TimerClockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Test
    public void timerDeepLinkCountsDownInTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://timer"));
        Bundle bundle = new Bundle();
        bundle.putInt("timer_recipe", 2);
        bundle.putInt("timer_initial_time", 90);
        deepLink.putExtra("bundle", bundle);
        ActivityController<TimerActivity> screen = Robolectric.buildActivity(TimerActivity.class, deepLink).setup();

        // The user starts the timer and leaves the screen: the countdown goes on in the notification.
        screen.get().findViewById(R.id.start_timer_button).performClick();
        screen.pause().stop();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TimerService.ACTION_TIMER_START, start.getAction());
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);

        // The first tick comes at once: 90 s become 89 s.
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        TestServer.INSTANCE.awaitMain(5_000, () -> shadowOf(manager).getNotification(TimerService.NOTIFICATION_ID) != null);
        Notification notification = shadowOf(manager).getNotification(TimerService.NOTIFICATION_ID);
        assertEquals("Time left: 01:29", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        service.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_TIMER_STOP)).startCommand(0, 2);
    }

    @Test
    public void stoppingTheTimerRemovesItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ServiceController<TimerService> service = runningTimer(90);

        // The timer screen's reset stops the countdown: its ongoing notification goes with it.
        service.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_TIMER_STOP)).startCommand(0, 2);

        assertNull(shadowOf(manager).getNotification(TimerService.NOTIFICATION_ID));
    }

    @Test
    public void addingTimeToARunningTimerCountsDownFromTheLongerTime() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ServiceController<TimerService> service = runningTimer(90);

        // One more minute on the 1 min 30 s running.
        Bundle more = new Bundle();
        more.putInt("timer_duration", 60);
        service.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_TIMER_ADD_TIME).putExtra("bundle", more)).startCommand(0, 2);

        TestServer.INSTANCE.awaitMain(5_000, () -> String.valueOf(shadowOf(manager).getNotification(TimerService.NOTIFICATION_ID)
                .extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Time left: 02:2"));
        service.withIntent(new Intent(app, TimerService.class).setAction(TimerService.ACTION_TIMER_STOP)).startCommand(0, 3);
    }

    /** The timer service counting down from the given seconds, its first notification posted. */
    private static ServiceController<TimerService> runningTimer(int seconds) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putInt("timer_duration", seconds);
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class,
                new Intent(app, TimerService.class).setAction(TimerService.ACTION_TIMER_START).putExtra("bundle", bundle)).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        TestServer.INSTANCE.awaitMain(5_000, () -> shadowOf(manager).getNotification(TimerService.NOTIFICATION_ID) != null);
        return service;
    }

    /** The timer screen opened on a recipe's step time, its window drawn once as the display draws it. */
    private static TimerActivity timerDrawn(int seconds) {
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://timer"));
        Bundle bundle = new Bundle();
        bundle.putInt("timer_recipe", 2);
        bundle.putInt("timer_initial_time", seconds);
        deepLink.putExtra("bundle", bundle);
        TimerActivity screen = Robolectric.buildActivity(TimerActivity.class, deepLink).setup().get();
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theClockShowsItsDialAndButton() {
        TimerClockView clock = timerDrawn(90).findViewById(R.id.clockview);

        // The gray and orange marks, the progress and the button to drag.
        assertEquals(4, clock.getChildCount());
    }

    @Test
    public void aSmallDragOnATimeOverAnHourKeepsItsHours() {
        TimerActivity screen = timerDrawn(5400);
        View button = ((TimerClockView) screen.findViewById(R.id.clockview)).getChildAt(3);

        // The button stands at half past (1 h 30 min): the finger moves it a little further clockwise.
        long now = SystemClock.uptimeMillis();
        float x = button.getX() + button.getWidth() / 2f;
        float y = button.getY() + button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x - 20, y, 0));

        assertEquals("01 :", ((TextView) screen.findViewById(R.id.hour_textview)).getText().toString());
    }
}
