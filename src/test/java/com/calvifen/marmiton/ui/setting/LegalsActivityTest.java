package com.calvifen.marmiton.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calvifen.marmiton.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
