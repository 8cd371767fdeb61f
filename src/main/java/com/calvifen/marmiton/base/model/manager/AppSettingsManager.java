/*
 * Supplies app settings with a cache that is refreshed at most about once a day, kept in one
 * private SharedPreferences file. getAppSettings parses the stored last-update time and answers
 * from the cached JSON while fewer than NUMBER_OF_DAYS_BETWEEN_REFRESH days have passed; otherwise
 * it sends a Volley request. A successful answer is stored as JSON and passed on, while a null
 * answer or a network error falls back to the cache. When no settings are cached, the listener
 * gets onLoadError(0).
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.helper.DateHelper;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.AppSettingsJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.AppSettings;
import com.inmobi.commons.thinICE.icedatacollector.BuildSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppSettingsManager {

    private static String TAG_APP_SETTINGS_REQUEST = "APP_SETTINGS_REQUEST";
    private static int NUMBER_OF_DAYS_BETWEEN_REFRESH = 1;
    /**
     * The stored timestamp, its fallback value and newly written times all use this pattern with a
     * numeric zone offset, so parse and format agree.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    public static void getAppSettings(final Context context, final ThreadManager.ManagerListener<AppSettings> managerListener){
        // This file name and its keys are shared by getAppSettings, the response listener and
        // getAppSettingsFromCache; renaming one breaks the others.
        SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.appsettings", Context.MODE_PRIVATE);
        // With no stored time, a fixed timestamp in the same format is used, so parsing still
        // succeeds.
        String lastUpdate = prefs.getString("appsettings_last_update", "2017-01-01T00:00:00+0000");
        Date now = new Date();
        try {
            Date lastRefreshDate = dateFormat.parse(lastUpdate);
            // DateHelper.numberOfDayBetweenTwoDates decides this: with a threshold of 1, a result
            // of 0 answers from the cache, and any result of 1 or more fetches again.
            if(DateHelper.numberOfDayBetweenTwoDates(lastRefreshDate, now) < NUMBER_OF_DAYS_BETWEEN_REFRESH){
                answerFromCache(context, managerListener);
                return;
            }
            AppSettingsJsonRequest create = new AppSettingsJsonRequest(Request.Method.GET, UrlBuilder.getAppSettings(context), null, new Response.Listener<AppSettings>() {
                @Override
                public void onResponse(AppSettings appSettings) {
                    // A null context or null settings falls back to whatever is cached.
                    if(context != null && appSettings != null){
                        SharedPreferences.Editor editor = context.getSharedPreferences("com.calvifen.marmiton.appsettings", Context.MODE_PRIVATE).edit();
                        // The JSON is cached even without a listener, but the timestamp below is
                        // written only when there is one, so a call without a listener does not
                        // delay the next fetch.
                        editor.putString("appsettings_content_json", appSettings.getJsonSource());
                        if(managerListener != null){
                            List<AppSettings> settingsList = new ArrayList<AppSettings>();
                            settingsList.add(appSettings);
                            editor.putString("appsettings_last_update", dateFormat.format(new Date()));
                            managerListener.onLoadSuccess(new MarmitonResponse2<AppSettings>(1, settingsList, 0));
                        }
                        // apply writes in the background after the listener has already been
                        // called.
                        editor.apply();
                    } else {
                        answerFromCache(context, managerListener);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    answerFromCache(context, managerListener);
                }
            });

            // Add request to the volley
            VolleyManager.getInstance(context).cancelPendingRequests(TAG_APP_SETTINGS_REQUEST);
            // Uses one fixed tag after cancelling any pending request with it, so only the newest
            // settings request stays queued.
            VolleyManager.getInstance(context).addToRequestQueue(context, create, TAG_APP_SETTINGS_REQUEST);
        } catch (ParseException e) {
            // If the stored time fails to parse, no request is sent and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    // Answers with the cached settings, or with error 0 when none are cached.
    private static void answerFromCache(Context context, ThreadManager.ManagerListener<AppSettings> managerListener){
        // With no listener the cache is not even read.
        if(managerListener != null){
            AppSettings appSettings = getAppSettingsFromCache(context);
            if(appSettings != null){
                List<AppSettings> settingsList = new ArrayList<AppSettings>();
                settingsList.add(appSettings);
                managerListener.onLoadSuccess(new MarmitonResponse2<AppSettings>(1, settingsList, 0));
            } else {
                managerListener.onLoadError(0);
            }
        }
    }

    /**
     * Returns null when the context is null, nothing is cached, or the cached JSON fails to parse;
     * a parse error is logged only when the debug flag is set.
     */
    public static AppSettings getAppSettingsFromCache(Context context){
        AppSettings appSettings = null;
        if(context != null){
            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton.appsettings", Context.MODE_PRIVATE);
            String jsonSource = prefs.getString("appsettings_content_json", null);
            if(jsonSource != null){
                try {
                    appSettings = new AppSettings(jsonSource);
                } catch (org.json.JSONException e) {
                    if(BuildSettings.DEBUG){
                        com.calvifen.marmiton.base.helper.Log.e("MARMITON", "Error while parsing appSetting Cache :" + e.getMessage());
                    }
                }
            }
        }
        return appSettings;
    }
}
