/*
 * Hosts a DealsFragment in a container and passes it the launch intent's "bundle" extra, plus the
 * intent's data string under "deeplink" when the activity starts fresh. On each resume it shows a
 * one-time coach mark from a view stub. The coach mark keeps returning until its close button
 * stores a flag in shared preferences. It also holds the web view and chrome client that a
 * fragment hands over through registerWebviewPlayer. The back key therefore goes first to the
 * chrome client, then to the web history, and only then to the default handling.
 */
package com.calvifen.marmiton.ui.deal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.ThemeUtils;
import com.calvifen.marmiton.base.view.VideoEnabledWebChromeClient;
import com.calvifen.marmiton.base.view.VideoEnabledWebView;

public class DealActivity extends AbstractActivity{

    private static final int LAYOUR_RES_ID = R.layout.activity_deal;
    private static final int CONTAINER_ID = R.id.fragment_deal_container;
    private ViewStub coachMarkViewStub;

    /**
     * Data string of the launching intent, read only on a fresh start; null when the intent
     * carries no data or it is empty.
     */
    private String deeplinkSource;
    private VideoEnabledWebView videoEnabledWebView;
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.ensureRuntimeTheme(this);
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Activity - onCreate - (" + getClass().getSimpleName() + ")");
        setContentView(LAYOUR_RES_ID);

        // On recreation this stays null, so the fragment built below gets the intent's bundle
        // without a "deeplink" entry.
        if(savedInstanceState == null){
            Intent deeplinkIntent = getIntent();
            if(deeplinkIntent != null && !TextUtils.isEmpty(deeplinkIntent.getDataString()))
                deeplinkSource = deeplinkIntent.getDataString();
        }

        DealsFragment fragment = new DealsFragment();

        Intent intent = getIntent();
        if (null != intent) {
            // With no "bundle" extra and no deep link, setArguments receives null and the fragment
            // has no arguments.
            Bundle bundle = intent.getBundleExtra("bundle");
            if (null != deeplinkSource) {
                if (null == bundle)
                    bundle = new Bundle();
                bundle.putString("deeplink", deeplinkSource);
            }
            fragment.setArguments(bundle);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so a fragment already in the container, such as one restored
        // after recreation, is swapped for the new one.
        transaction.replace(CONTAINER_ID, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MARMITON", "Activity - onResume - (" + getClass().getSimpleName() + ")");
        // Looked up again on every resume; the null check in setupCoachMark covers a stub no
        // longer in the layout, as after inflate() has replaced it.
        coachMarkViewStub = (ViewStub) findViewById(R.id.coachmark_placeholder);
        SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
        // Defaults to true, so a missing key means the coach mark has never been closed and is
        // shown.
        boolean firstTimeInDeal = prefs.getBoolean("first_time_in_deal", true);
        if (firstTimeInDeal)
            setupCoachMark();
    }

    /**
     * Both fields stay null until a fragment calls registerWebviewPlayer, so before that the
     * default handling runs.
     */
    @Override
    public void onBackPressed() {
        // Go back in the web history when the chrome client does not consume the event
        if(videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.onBackPressed()){
            // The chrome client consumed the event, for example by leaving fullscreen video
        } else if(videoEnabledWebChromeClient != null
                && videoEnabledWebView != null && videoEnabledWebView.canGoBack()){
            videoEnabledWebView.goBack();
        } else { // Standard back button implementation (for example this could close the app)
            super.onBackPressed();
        }
    }

    /**
     * Inflates the coach mark and animates its hand. The hand first slides 50 px right over 750
     * ms, then swings endlessly between +50 and -50 px.
     */
    private void setupCoachMark() {
        if(coachMarkViewStub == null)
            return;
        final View coachMarkView = coachMarkViewStub.inflate();
        Button closeButton = (Button) coachMarkView.findViewById(R.id.close_button);

        final View handImageView = coachMarkView.findViewById(R.id.hand_image_view);

        final TranslateAnimation firstAnimation = new TranslateAnimation(0, 50, 0, 0);
        firstAnimation.setDuration(750);
        firstAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        firstAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Starts at +50, where the first animation ended, so the hand does not jump;
                // REVERSE with INFINITE repeats makes it go 50 to -50 and back, 1500 ms per leg.
                TranslateAnimation translateAnimation = new TranslateAnimation(50, -50, 0, 0);
                translateAnimation.setDuration(1500);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                handImageView.startAnimation(translateAnimation);
            }
        });
        handImageView.startAnimation(firstAnimation);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the coach mark out over 200 ms before hiding it. The infinite hand
                // animation has to be cleared at the end, or it would keep running on a gone view.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
                alphaAnimation.setDuration(200);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setAnimationListener(new AnimationUtil.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        coachMarkView.setVisibility(View.GONE);
                        handImageView.clearAnimation();
                    }
                });
                coachMarkView.startAnimation(alphaAnimation);
                // The flag is written as soon as the button is tapped, not after the fade. Leaving
                // without tapping close keeps the coach mark for the next resume.
                SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("first_time_in_deal", false);
                editor.apply();
            }
        });
    }

    /**
     * Each call replaces the previous pair, so back handling follows the most recently registered
     * web view.
     */
    public void registerWebviewPlayer(VideoEnabledWebView videoEnabledWebView, VideoEnabledWebChromeClient videoEnabledWebChromeClient) {
        this.videoEnabledWebView = videoEnabledWebView;
        this.videoEnabledWebChromeClient = videoEnabledWebChromeClient;
    }
}
