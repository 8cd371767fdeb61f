/*
 * Shows the pictures of one recipe in a full-screen swipe pager. onCreate reads the recipe id and
 * swipe Smart info from the extras and closes when the id is 0. Otherwise loadPictures requests
 * the picture list, and onTaskEnd calls it again on a null result until the third attempt closes
 * the screen. Once pictures arrive, a GalleryPagerAdapter fills the pager, and a page listener
 * tracks the current position and hides the top and bottom panels on smart pages, showing them
 * again afterwards. onPushWarningGallery uses that position to choose which picture to report.
 */
package com.calvifen.marmiton.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.swipe.ActivitySmartViewPagerRegister;
import com.calvifen.common.smart.swipe.OnSmartPageChangeListener;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.marmiton.adapter.GalleryPagerAdapter;
import com.calvifen.marmiton.object.Picture;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.task.PicturesRequestTask;
import com.calvifen.marmiton.task.ReportPictureRequestTask;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;

public class GalleryActivity extends NetMetrixActivity implements RequestTaskListener, ActivitySmartViewPagerRegister, DeeplinkListener {

    /**
     * 0 means no recipe, and onCreate closes the screen in that case.
     */
    private int recipeId;
    private ArrayList<com.calvifen.marmiton.object.Picture> pictures;
    private PicturesRequestTask picturesRequestTask;
    private SmartViewPager pagerGallery;
    /**
     * Number of loadPictures calls; reaching 3 closes the screen.
     */
    private int countRequest;
    /**
     * Taken from the intent extra; if absent, filled from the first response.
     */
    private Smart smartInfoSwipe;
    /**
     * Adapter-mapped position of the shown page, used to index pictures when reporting.
     */
    private int positionCurrent = 0;
    /**
     * Records whether both panels were showing when a smart page hid them, so they are shown again
     * only in that case.
     */
    private boolean visibleSavedState = false;
    protected RelativeLayout topPanelLayout;
    protected RelativeLayout bottomPanelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, hence before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        topPanelLayout = (RelativeLayout) findViewById(R.id.gallery_top_panel);
        bottomPanelLayout = (RelativeLayout) findViewById(R.id.gallery_bottom_panel);

        pagerGallery = (SmartViewPager) findViewById(R.id.pager_gallery);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            recipeId = bundle.getInt("gallery_recipe_id", 0);
            smartInfoSwipe = bundle.getParcelable("gallery_smart_info");
        }
        // Covers both a missing extras bundle and a missing or zero id.
        if (recipeId == 0) {
            Toast.makeText(this, getString(R.string.error_loading_gallery), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            countRequest = 0;
            loadPictures();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreen(this, "diaporama");

        Intent intent = getIntent();
        if (intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_gallery), String.valueOf(recipeId));
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (picturesRequestTask != null) {
            picturesRequestTask.cancel(true);
        }
    }

    @Override
    public void onDeeplinkReceive(@NonNull String link) {
        Uri uri = Uri.parse(link);
        try {
            recipeId = Integer.valueOf(uri.getQueryParameter("id"));
        } catch (NumberFormatException e) {
            // A missing or non-numeric id parameter keeps the current recipe id.
        }
        // Only links starting with the app's deeplink scheme are reported to analytics; the id is
        // parsed either way.
        if(link.startsWith(getString(R.string.deeplink_scheme))) {
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
        }
    }

    /**
     * Toggles both panels: each one showing fades out, each hidden one fades in.
     */
    public void computeAnimationGalleryPanel() {
        animatePanel(topPanelLayout, topPanelLayout.isShown());
        animatePanel(bottomPanelLayout, bottomPanelLayout.isShown());
    }


    private void animatePanel(RelativeLayout panel, boolean isVisible) {
        AnimationSet set = new AnimationSet(true);
        // Example: a visible panel gets alpha 1.0 to 0.0 over 60 ms and becomes GONE; a hidden one
        // gets 0.0 to 1.0 over 250 ms and becomes VISIBLE.
        Animation animation = new AlphaAnimation(isVisible ? 1.0f : 0.0f, isVisible ? 0.0f : 1.0f);
        animation.setDuration(isVisible ? 60 : 250);
        set.addAnimation(animation);
        // The controller's delay (0 or 0.25) applies to the panel's child layout animation; the
        // panel itself is animated by startAnimation.
        LayoutAnimationController controller = new LayoutAnimationController(set, isVisible ? 0.0f : 0.25f);
        panel.setLayoutAnimation(controller);
        panel.startAnimation(animation);
        // Visibility is switched straight after starting the animation, not when it ends.
        panel.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void loadPictures() {
        // The count rises before the check, so calls 1 and 2 send a request and call 3 closes: one
        // first request plus one retry.
        countRequest++;
        // Cancels any running request so that only one is in progress.
        if (picturesRequestTask != null) {
            picturesRequestTask.cancel(true);
            picturesRequestTask = null;
        }
        URL url = UrlGenerator.getPicturesForRecipe(recipeId);
        // The task is built even on the third attempt, where it is never executed.
        picturesRequestTask = new PicturesRequestTask(this, this, url);
        // At the third attempt, an error toast is shown and the screen closes instead.
        if (countRequest >= 3) {
            Toast.makeText(this, getString(R.string.error_loading_gallery), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            picturesRequestTask.execute(null, null, null);
        }

    }

    @Override
    public void onTaskEnd(RequestTask requestTask) {
        // A null task counts as a failure and leads to another loadPictures attempt.
        if (requestTask != null) {

            pictures = ((PicturesRequestTask) requestTask).getPictures();
            // The inherited smartInfo always takes the response value, while smartInfoSwipe keeps
            // a value that came with the intent.
            smartInfo = ((PicturesRequestTask) requestTask).getSmart();
            if (smartInfoSwipe == null) {
                smartInfoSwipe = ((PicturesRequestTask) requestTask).getSmart();
            }
            // An empty list closes the screen with a message.
            if (pictures != null && pictures.isEmpty()) {
                Toast.makeText(this, getString(R.string.activity_gallery_no_picture), Toast.LENGTH_LONG).show();
                finish();
            } else {
                GalleryPagerAdapter adapterPager = new GalleryPagerAdapter(getSupportFragmentManager(), pictures, pagerGallery);
                adapterPager.setSmartInfo(smartInfoSwipe);
                pagerGallery.setAdapter(adapterPager);
                pagerGallery.setOnPageChangeListener(new OnSmartPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The adapter converts the pager position; the result is what
                        // onPushWarningGallery uses to index pictures.
                        positionCurrent = ((GalleryPagerAdapter) pagerGallery.getAdapter()).getItemPosition(position);
                        AnalyticsTracker.sendScreen(GalleryActivity.this, "diaporama");
                    }

                    @Override
                    public void isSmartPage(boolean isSmart) {
                        // On a smart page the panels are hidden only if both are showing, and that
                        // is recorded; leaving the page shows them again only when they were
                        // hidden this way.
                        if (isSmart) {
                            if (bottomPanelLayout.isShown() && topPanelLayout.isShown()) {
                                visibleSavedState = true;
                                animatePanel(topPanelLayout, true);
                                animatePanel(bottomPanelLayout, true);
                            } else {
                                visibleSavedState = false;
                            }
                        } else {
                            if (visibleSavedState) {
                                animatePanel(topPanelLayout, false);
                                animatePanel(bottomPanelLayout, false);
                            }
                        }
                    }
                });
            }
        } else {
            loadPictures();
        }
    }

    public void onPushWarningGallery(View v) {
        // The positive button reports the current picture, the negative one just closes; the
        // dialog is not cancelable, so one of them must be chosen.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setPositiveButton(R.string.activity_gallery_picture_not_good, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Guards against a missing or empty list or a stale position before indexing.
                if (pictures != null && pictures.size() > 0 && positionCurrent < pictures.size()) {
                    // the picture guid is the part of the file name before the first '_'
                    String[] splitURL = pictures.get(positionCurrent).getUrl().split("/");
                    // Example: for a URL ending in /abc_250.jpg the last segment is abc_250.jpg
                    // and the guid is abc.
                    String[] splitURLBis = splitURL[splitURL.length - 1].split("_");
                    String guid = splitURLBis[0];
                    URL url = UrlGenerator.getReportPicture(guid);
                    // A null report URL skips sending the report.
                    if (url != null) {
                        ReportPictureRequestTask rprt = new ReportPictureRequestTask(getBaseContext(), url.toString());
                        rprt.execute();
                    }
                }
            }
        });
        ad.setNegativeButton(R.string.global_cancel, null);
        ad.setTitle(R.string.app_name);
        ad.setMessage(R.string.activity_gallery_wrong_photo);
        ad.setCancelable(false);
        ad.show();
    }

    public void onPushCloseGallery(View v) {
        // The close button behaves like back.
        onBackPressed();
    }


    @Override
    public SmartViewPager getSmartViewPager() {
        // Gives the pager to ActivitySmartViewPagerRegister callers.
        return pagerGallery;
    }
}
