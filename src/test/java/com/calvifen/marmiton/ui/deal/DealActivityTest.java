package com.calvifen.marmiton.ui.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvifen.marmiton.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void theFactoryOpensTheDealsPagerOnTheGivenOffer() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final DealActivity activity = Robolectric.buildActivity(DealActivity.class).setup().get();

        // The factory's fragment, in the screen's container, pages through the deals from the one it is given.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_deal_container, DealsFragment.newInstance(2, 0)).commitNow();
        TestServer.INSTANCE.awaitMain(15_000, () -> {
            WebView webView = findWebView(activity.getWindow().getDecorView());
            return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
        });
        assertEquals("https://shop.example/poele", shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheOffersSharingText() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final DealActivity activity = Robolectric.buildActivity(DealActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://deal?id=2"))).setup().get();
        TestServer.INSTANCE.awaitMain(15_000, () -> findWebView(activity.getWindow().getDecorView()) != null);

        // The toolbar's Share hands on the offer's sharing: its subject and its text (the crêpe pan's price).
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("Poêle à crêpes", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("19,90 €", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void playVideosFullscreen(View view) {
        if (view instanceof WebView) {
            if (shadowOf((WebView) view).getWebChromeClient() != null) {
                shadowOf((WebView) view).getWebChromeClient().onShowCustomView(new View(view.getContext()), null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideosFullscreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void backDuringAFullscreenVideoLeavesTheVideoNotTheScreen() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final DealActivity activity = Robolectric.buildActivity(DealActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://deal?id=2"))).setup().get();
        TestServer.INSTANCE.awaitMain(15_000, () -> findWebView(activity.getWindow().getDecorView()) != null);

        // Each built page's video goes fullscreen, so the player the screen registered last is among them.
        playVideosFullscreen(activity.getWindow().getDecorView());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheDealScreenSavesItsStateAsAParcel() {
        TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final ActivityController<DealActivity> controller = Robolectric.buildActivity(DealActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://deal?id=2"))).setup();
        TestServer.INSTANCE.awaitMain(15_000, () -> findWebView(controller.get().getWindow().getDecorView()) != null);

        // Android writes the saved state (the pager's deals, which the server sends without dates) to a parcel when the
        // screen is left, and a screen recreated from it shows the same offer.
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(DealActivity.class.getClassLoader());
        parcel.recycle();
        final DealActivity recreated = Robolectric.buildActivity(DealActivity.class, controller.getIntent()).setup(restored).get();
        TestServer.INSTANCE.awaitMain(15_000, () -> {
            WebView webView = findWebView(recreated.getWindow().getDecorView());
            return webView != null && shadowOf(webView).getLastLoadedUrl() != null;
        });
        assertEquals("https://shop.example/poele", shadowOf(findWebView(recreated.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
