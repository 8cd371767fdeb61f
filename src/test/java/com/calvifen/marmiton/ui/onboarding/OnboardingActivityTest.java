package com.calvifen.marmiton.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.calvifen.marmiton.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void onboardingPlaysItsVideoThenOpensHome() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("https://video.example/onboarding/intro.m3u8")),
                new ShadowMediaPlayer.MediaInfo(30_000, 0));
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://onboarding"))).setup().get();

        // Once the video surface is there, the player prepares, plays and the background picture fades out.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        TextureView video = activity.findViewById(R.id.textureview);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_background).getVisibility());

        activity.findViewById(R.id.button_onboarding_close).performClick();
        assertEquals("marmiton://home", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVideoPlaysAgainWhenTheScreenComesBack() {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.INSTANCE.start(context);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("https://video.example/onboarding/intro.m3u8")),
                new ShadowMediaPlayer.MediaInfo(30_000, 0));
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("marmiton://onboarding"))).setup();
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        TextureView video = controller.get().findViewById(R.id.textureview);
        SurfaceTexture texture = new SurfaceTexture(0);
        video.setSurfaceTexture(texture);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Leaving releases the player; coming back, with the video surface still there, plays the video again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
    }
}
