// Stand-in for AATKit (AddApptr, closed): placements hand back a plain placeholder ad view; a
// fullscreen placement reports that it has an ad once reloading starts.
package com.intentsoftware.addapptr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class AATKit {
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView);

        void aatkitNoAd(int placementId);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitObtainedAdRules(boolean rulesHaveChanged);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitUnknownBundleId();
    }

    private static Context context;
    private static Delegate delegate;
    private static final List<String> names = new ArrayList<>();
    private static final List<PlacementSize> sizes = new ArrayList<>();
    private static final List<View> views = new ArrayList<>();
    private static final List<Boolean> reloading = new ArrayList<>();

    private AATKit() {
    }

    public static void init(Application application, Delegate aatkitDelegate) {
        context = application;
        delegate = aatkitDelegate;
    }

    public static int createPlacement(String name, PlacementSize size) {
        names.add(name);
        sizes.add(size);
        views.add(null);
        reloading.add(false);
        return names.size() - 1;
    }

    public static View getPlacementView(int placementId) {
        if (placementId < 0 || placementId >= names.size() || context == null) {
            return null;
        }
        if (views.get(placementId) == null) {
            BannerPlacementLayout layout = new BannerPlacementLayout(context);
            TextView label = new TextView(context);
            label.setText("Ad");
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.LTGRAY);
            label.setGravity(Gravity.CENTER);
            layout.addView(label);
            views.set(placementId, layout);
        }
        return views.get(placementId);
    }

    public static void onActivityResume(Activity activity) {
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    public static void onActivityPause(Activity activity) {
    }

    public static void startPlacementAutoReload(int placementId) {
        if (placementId < 0 || placementId >= names.size()) {
            return;
        }
        reloading.set(placementId, true);
        if (delegate != null) {
            if (sizes.get(placementId) == PlacementSize.Fullscreen) {
                delegate.aatkitHaveAd(placementId);
            } else if (getPlacementView(placementId) instanceof BannerPlacementLayout) {
                delegate.aatkitHaveAdForPlacementWithBannerView(placementId, (BannerPlacementLayout) getPlacementView(placementId));
            }
        }
    }

    public static void stopPlacementAutoReload(int placementId) {
        if (placementId >= 0 && placementId < names.size()) {
            reloading.set(placementId, false);
        }
    }

    /** Shows a fullscreen placement: the placeholder shows and closes at once. */
    public static boolean showPlacement(int placementId) {
        if (placementId < 0 || placementId >= names.size()) {
            return false;
        }
        if (delegate != null) {
            delegate.aatkitPauseForAd(placementId);
            delegate.aatkitResumeAfterAd(placementId);
        }
        return true;
    }
}
