package com.calvifen.marmiton.base.controller.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.TestServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsActivityTest {

    @Test
    public void externalDeepLinkOpensItsUrlAndCloses() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://external?url=https%3A%2F%2Fwww.recipes.example%2Fabout"));
        ActivityController<CustomTabsActivity> controller = Robolectric.buildActivity(CustomTabsActivity.class, deepLink).setup();

        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.recipes.example/about", opened.getDataString());
        assertTrue(controller.get().isFinishing());
    }
}
