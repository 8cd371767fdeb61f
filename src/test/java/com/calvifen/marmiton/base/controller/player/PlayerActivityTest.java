package com.calvifen.marmiton.base.controller.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.view.MarmitonVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRunner;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void videoDeepLinkPlaysTheVideoFromTheServer() {
        String base = TestServer.INSTANCE.start(RuntimeEnvironment.getApplication());
        final Activity activity = AppRunner.start(new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://video?id=3"))).front();

        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.find(activity.getWindow().getDecorView(), "Mousse au chocolat") != null);

        // Video 3 is the chocolate mousse's (data set: r3, video x7qmou3).
        View decor = activity.getWindow().getDecorView();
        MarmitonVideoPlayer player = (MarmitonVideoPlayer) decor.findViewById(R.id.video_player);
        assertEquals(base + "/videos/x7qmou3", shadowOf(player).getVideoPath());

        // Its recipe's info (the times in minutes) shows, without the error.
        TestServer.INSTANCE.awaitMain(15_000, () -> AppRunner.texts(activity).contains("20 min"));
        assertFalse(AppRunner.texts(activity).contains(activity.getString(R.string.error_loading_recipe)));

        // An unknown video shows the error (a snackbar, checked before its time runs out), not the video seen before.
        final Activity unknown = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://video?id=9999"))).setup().get();
        TestServer.INSTANCE.awaitMain(15_000, () -> unknown.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(unknown.getString(R.string.error_get_category_cookbook),
                ((TextView) unknown.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(AppRunner.texts(unknown).contains("Mousse au chocolat"));
    }
}
