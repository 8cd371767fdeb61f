package com.calvifen.marmiton.ui.deal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DealActivityTest {

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void dealDeepLinkShowsTheOfferFromTheServer() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final DealActivity activity = Robolectric.buildActivity(DealActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://deal?id=2"))).setup().get();

        TestServer.INSTANCE.awaitMain(15_000, () -> {
            WebView webView = findWebView(activity.getWindow().getDecorView());
            return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
        });

        // Deal 2 is the data set's second partner offer, the crêpe pan.
        assertEquals("https://shop.example/poele", shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
