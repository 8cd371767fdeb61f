/*
 * Finds Google Analytics trackers through the application context and sends screen-view and event
 * hits through them. Both trackers come from the application object, and only when the application
 * context is a MarmitonApplication. Otherwise the lookup returns null and every send method that
 * takes a Context does nothing. Screen sends set the tracker's screen name, copy each SparseArray
 * entry into a custom dimension and can apply campaign parameters. The screen name stays on the
 * tracker for later hits.
 */
package com.calvifen.marmiton.base.helper.analytics;

import android.content.Context;
import android.util.SparseArray;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GATracker {

    /**
     * Sends a screen without custom dimensions by passing null params to the Context overload.
     */
    static void sendScreen(Context context, final String screenName, final String label){
        sendScreen(context, screenName, null, label);
    }

    /**
     * Takes a tracker directly so the OPS tracker can be used. The screen name set here stays on
     * the tracker and also labels later events sent with a null screen name.
     */
    static void sendScreen(Tracker tracker, final String screenName, final SparseArray<String> params, String label) {

        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder hitBuilderScreen = new HitBuilders.ScreenViewBuilder();

        if (params != null) {
            // Loops by index and reads by key, so each SparseArray key becomes the custom
            // dimension index.
            for (int i = 0; i < params.size(); i++) {
                int key = params.keyAt(i);
                hitBuilderScreen.setCustomDimension(key, params.get(key));
            }
        }

        if(label != null){
            // The label is parsed as a URL, and its campaign query parameters are attached to the
            // hit.
            hitBuilderScreen.setCampaignParamsFromUrl(label);
        }

        tracker.send(hitBuilderScreen.build());
    }

    static void sendScreen(Context context, final String screenName, final SparseArray<String> params, String label) {

        Tracker tracker = getTracker(context);

        if (tracker != null) {
            sendScreen(tracker, screenName, params, label) ;
        }
    }

    static void sendEvent(Context context, final String screenName ,final String category, final String action, final String label) {
        Tracker tracker = getTracker(context);
        if (tracker != null) {

            if (screenName != null) {
                tracker.setScreenName(screenName);
            }

            // With a null label the event is built without a label field.
            if (label == null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        }
    }

    public static Tracker getTracker(Context context){
        Tracker tracker = null;

        if (context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof MarmitonApplication) {
            MarmitonApplication application = (MarmitonApplication) context.getApplicationContext();
            tracker = application.getDefaultTracker();
            // Advertising id collection is turned on at every lookup of the default tracker; the
            // OPS tracker lookup does not do this.
            tracker.enableAdvertisingIdCollection(true);
        }

        return tracker;
    }

    public static Tracker getOPSTracker(Context context){
        Tracker tracker = null;

        if (context != null && context.getApplicationContext() != null && context.getApplicationContext() instanceof MarmitonApplication) {
            MarmitonApplication application = (MarmitonApplication) context.getApplicationContext();
            tracker = application.getOpsTracker();
        }

        return tracker;
    }
}
