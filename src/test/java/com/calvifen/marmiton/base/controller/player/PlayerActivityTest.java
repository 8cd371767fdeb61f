package com.calvifen.marmiton.base.controller.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.view.MarmitonVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    }
}
