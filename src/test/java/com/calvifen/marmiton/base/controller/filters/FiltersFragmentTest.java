package com.calvifen.marmiton.base.controller.filters;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.ui.search.SearchResultsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    @Test
    public void theFilterPanelNarrowsTheSearch() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://search_keywords?keywords=oeuf"))).setup().get();
        final View window = activity.getWindow().getDecorView();
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Quiche lorraine") != null);

        // The panel lists the data set's filters; the user picks the dish type "Dessert" and applies it.
        shadowOf(activity).clickMenuItem(R.id.menu_filters);
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Dessert") != null);
        tap(activity, AppRunner.find(window, "Dessert"));
        window.findViewById(R.id.apply_button).performClick();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(window, "Quiche lorraine") == null);
        assertTrue(AppRunner.find(window, "Mousse au chocolat") != null);
    }

    /** A finger's tap at the middle of the view, as the screen delivers it to the window. */
    private static void tap(Activity activity, View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
