package com.calvifen.marmiton.base.controller.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
    public void linkDeepLinksOpenTheirUrlAndClose() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        for (String host : new String[] {"external", "full_webview", "lite_webview"}) {
            Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://" + host + "?url=https%3A%2F%2Fwww.recipes.example%2Fabout"));
            ActivityController<CustomTabsActivity> controller = Robolectric.buildActivity(CustomTabsActivity.class, deepLink).setup();

            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(host, Intent.ACTION_VIEW, opened.getAction());
            assertEquals(host, "https://www.recipes.example/about", opened.getDataString());
            // The web views open in a custom tab (its session extra), the external link in the browser as is.
            assertEquals(host, !host.equals("external"), opened.hasExtra("android.support.customtabs.extra.SESSION"));
            assertTrue(host, controller.get().isFinishing());
        }
    }

    @Test
    public void linkDeepLinksWithoutUrlCloseWithNothingOpened() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        for (String host : new String[] {"external", "full_webview", "lite_webview"}) {
            ActivityController<CustomTabsActivity> controller = Robolectric.buildActivity(CustomTabsActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://" + host))).setup();

            assertNull(host, shadowOf(controller.get()).getNextStartedActivity());
            assertTrue(host, controller.get().isFinishing());
        }
    }
}
