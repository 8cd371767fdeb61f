// Stand-in for the AppsFlyer SDK (closed): keeps the user and the events it is given, sends nothing;
// an organic install is reported to the conversion listener.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<String> events = new ArrayList<>();
    private String customerUserId;
    private List<String> emails = new ArrayList<>();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setGCMProjectNumber(Context context, String projectNumber) {
    }

    public void setGCMProjectNumber(String projectNumber) {
    }

    public void setAndroidIdData(String id) {
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        listener.onInstallConversionDataLoaded(data);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... userEmails) {
        emails = Arrays.asList(userEmails);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
    }

    public void sendDeepLinkData(Activity activity) {
    }

    /** The id of this install, kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public List<String> getEvents() {
        return events;
    }
}
