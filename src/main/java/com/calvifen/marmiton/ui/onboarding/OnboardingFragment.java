/*
 * Shows the onboarding screen: a background image, a close button that opens the home screen and
 * finishes the activity, and, when connected and on API 21 or later, a looping streamed video
 * drawn into a TextureView. When the texture becomes available, its listener creates the Surface
 * and MediaPlayer. The prepared callback fades out the image and starts playback, and the error
 * callback resets the player and prepares the same stream again. onPause releases the player and
 * surface, and onResume calls the listener again so a new player is built on a texture that
 * survived. The fields mp, surface and playerShown are shared by these callbacks.
 */
package com.calvifen.marmiton.ui.onboarding;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.ui.R;

import java.io.IOException;

public class OnboardingFragment extends Fragment {

    private View contentView;

    private TextView onboardingCloseButton;

    /**
     * Set by the first successful prepare so the background fades only once; onPause does not
     * reset it.
     */
    private boolean playerShown = false;
    private MediaPlayer mp;
    private TextureView textureView;
    private ImageView backgroundImage;

    private Surface surface;

    public OnboardingFragment() {
        // Required empty public constructor
    }

    public static OnboardingFragment newInstance() {

        OnboardingFragment fragment = new OnboardingFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated and its children looked up only once per fragment instance; later
        // calls return the cached view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_onboarding, container, false);
            if (contentView == null)
                return null;

            textureView = (TextureView) contentView.findViewById(R.id.textureview);
            backgroundImage = (ImageView) contentView.findViewById(R.id.image_background);
            onboardingCloseButton = (TextView) contentView.findViewById(R.id.button_onboarding_close);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);

        // Runs on every view creation, wiring the close button and the texture listener.
        setupView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The player released in onPause is created again when the texture is still available.
        if (mp == null && textureView != null && textureView.isAvailable()
                && textureView.getSurfaceTextureListener() != null) {
            textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(
                    textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }

        // Reports the "tutorial" screen to analytics on every resume.
        GAHelper.sendScreen(getContext(), "tutorial", null);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Clearing mp after release tells onResume and the callbacks' null checks that no player
        // exists.
        if(mp != null) {
            mp.release();
            mp = null;
        }

        // The field keeps the released surface until the next texture callback replaces it.
        if(surface != null) {
            surface.release();
        }

    }

    private void setupView() {

        onboardingCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if(activity != null) {
                    // The home screen is started before playback stops, and an
                    // IllegalStateException from a player in a bad state is only printed so the
                    // activity still finishes.
                    ActivityStarter.startHomeActivity(activity);
                    try {
                        if (mp != null && mp.isPlaying()) {
                            mp.stop();
                        }
                    }catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    activity.finish();
                }
            }
        });

        setupTextureView();

    }

    /**
     * Plays the looping background video when a connection is available.
     */
    private void setupTextureView() {

        // When the connectivity mode is 0 the video view is hidden and no listener is set, so only
        // the background image shows.
        if (Connectivity.getConnectivityMode(getContext()) == 0) {
            textureView.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            // Set only on API 21 and later; on older versions the view stays visible but no player
            // is created.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // Wraps the texture so the player can render its frames into the view.
                    surface = new Surface(surfaceTexture);

                    mp = new MediaPlayer();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Only the first prepare fades out the image. Every prepare, including
                            // those from the error handler, starts playback.
                            if(mp != null) {
                                if (!playerShown) {
                                    playerShown = true;
                                    AnimationUtil.animateFadeOut(backgroundImage);
                                }
                                mp.start();
                            }
                        }
                    });
                    // Returning true marks the error as handled, so the player does not go on to
                    // call a completion listener.
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            if (mp != null) {
                                // reset returns the player to its idle state, where setDataSource
                                // is allowed again.
                                mp.reset();

                                try {
                                    mp.setDataSource(getContext(), Uri.parse("https://video.example/onboarding/intro.m3u8"));
                                    mp.setSurface(surface);
                                    mp.setLooping(true);
                                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                                    mp.prepareAsync();
                                } catch (Exception e) {
                                }
                            }
                            return true;
                        }
                    });
                    try {
                        // Looping restarts the stream at its end, and the scaling mode fills the
                        // view at the video's aspect ratio, cropping the overflow.
                        mp.setDataSource(getContext(), Uri.parse("https://video.example/onboarding/intro.m3u8"));
                        mp.setSurface(surface);
                        mp.setLooping(true);
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        // Asynchronous prepare keeps stream loading off the UI thread; playback
                        // starts in onPrepared.
                        mp.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // true lets the view release the SurfaceTexture.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }

    }
}
