/*
 * Manages three AATKit ad placements. createPlacements registers them and stores the returned ids.
 * The lifecycle methods start or stop auto-reload of the top and center banners, and the delegate
 * callback shows the fullscreen placement once an ad is ready for it. The ids stay at -1 until
 * createPlacements runs, so it has to be called before onResume or the getters are used.
 * showAddAppTRAds is a public switch read in onResume; when it is false, both banners are stopped
 * whatever flags the caller passes.
 */
package com.calvifen.marmiton.base.helper;

import android.app.Activity;
import android.app.Application;

import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.PlacementSize;
import com.intentsoftware.addapptr.BannerPlacementLayout;

public class AATKitWrapper implements AATKit.Delegate {

    private int topBannerPlacementId = -1;
    private int centerBannerPlacementId = -1;
    private int fullscreenBannerPlacementId = -1;
    public boolean showAddAppTRAds = true;

    public AATKitWrapper(Application application) {
    }

    public void createPlacements() {
        topBannerPlacementId = AATKit.createPlacement("addapptr-top", PlacementSize.Banner320x53);
        centerBannerPlacementId = AATKit.createPlacement("addapptr-center", PlacementSize.Banner300x250);
        fullscreenBannerPlacementId = AATKit.createPlacement("addapptr-fullscreen", PlacementSize.Fullscreen);

    }

    /**
     * A banner reloads only when the caller asks for it and showAddAppTRAds is true; otherwise it
     * is stopped. For example, (true, false) with ads on starts the center banner and stops the
     * top one.
     */
    public void onResume(Activity activity, boolean showCenterBanner, boolean showTopBanner) {
        AATKit.onActivityResume(activity);

        if (showCenterBanner && showAddAppTRAds) {
            AATKit.startPlacementAutoReload(centerBannerPlacementId);
        } else {
            AATKit.stopPlacementAutoReload(centerBannerPlacementId);
        }

        if (showTopBanner && showAddAppTRAds) {
            AATKit.startPlacementAutoReload(topBannerPlacementId);
        } else {
            AATKit.stopPlacementAutoReload(topBannerPlacementId);
        }
    }

    /**
     * Stops both banners unconditionally; auto-reload comes back only on the next onResume.
     */
    public void onPause(Activity activity) {
        AATKit.onActivityPause(activity);
        AATKit.stopPlacementAutoReload(centerBannerPlacementId);
        AATKit.stopPlacementAutoReload(topBannerPlacementId);
    }

    public void stopAddAppTRRefresh() {
        AATKit.stopPlacementAutoReload(centerBannerPlacementId);
        AATKit.stopPlacementAutoReload(topBannerPlacementId);
    }

    public int getTopBannerPlacementId() {
        return topBannerPlacementId;
    }


    public int getCenterBannerPlacementId() {
        return centerBannerPlacementId;
    }


    public int getFullscreenBannerPlacementId() {
        return fullscreenBannerPlacementId;
    }

    @Override
    public void aatkitHaveAd(int placementId) {
        // Only the fullscreen placement is shown from this callback; readiness reports for the
        // banners are ignored here.
        if (placementId == fullscreenBannerPlacementId) {
            AATKit.showPlacement(fullscreenBannerPlacementId);
        }
    }

    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout adView) {

    }

    @Override
    public void aatkitNoAd(int placementId) {

    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId) {

    }

    @Override
    public void aatkitObtainedAdRules(boolean rulesHaveChanged) {

    }

    @Override
    public void aatkitPauseForAd(int placementId) {

    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {

    }

    @Override
    public void aatkitShowingEmpty(int placementId) {

    }

    @Override
    public void aatkitUnknownBundleId() {

    }


}
