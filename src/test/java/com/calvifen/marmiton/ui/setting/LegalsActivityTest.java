package com.calvifen.marmiton.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.webkit.WebView;

import com.calvifen.marmiton.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LegalsActivityTest {

    @Test
    public void legalsDeepLinkShowsTheTermsPage() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        LegalsActivity activity = Robolectric.buildActivity(LegalsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://legals"))).setup().get();

        WebView page = activity.findViewById(R.id.legals_webview);
        assertEquals("https://www.recipes.example/legal", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void comingBackFromTheHomeScreenIsAWakeUp() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        ActivityController<LegalsActivity> controller = Robolectric.buildActivity(LegalsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://legals"))).setup();

        // The user presses home: the launcher comes to the front and the app's process leaves the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        controller.restart().resume();
        assertTrue(controller.get().isLaunchOrWakeUp());
    }
}
