/*
 * Wraps the AppsFlyer SDK in static methods controlled by two static flags. init sets the SDK up
 * once per process and registers a conversion listener that copies install attribution (media
 * source and campaign) into Batch user attributes, using keys from BatchHelper. The user-update
 * and event methods send nothing until enableAppsFlyer has been called, but init does not check
 * that flag. The event methods turn null string arguments into empty strings before putting them
 * into event maps.
 */
package com.calvifen.marmiton.base.helper.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.calvifen.marmiton.base.R;
import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {

    /**
     * Set by the first init with a non-null app and never reset, so later init calls do nothing.
     */
    private static boolean appsFlyerInitialized = false;
    /**
     * Can only be switched on; it gates onUserUpdate and every event method, but not init.
     */
    private static boolean appsFlyerEnabled = false;

    public static void enableAppsFlyer(){
        appsFlyerEnabled = true;
    }

    public static void init(Application app) {
        if (app != null && !appsFlyerInitialized) {
            // The flag is set before any SDK call, so an init that fails midway is not retried.
            appsFlyerInitialized = true;

                // Appsflyer
            AppsFlyerLib.getInstance().setGCMProjectNumber((Context) app, app.getString(R.string.af_gcm_projectNumber));
            // When an InstanceID is available, its id is passed to AppsFlyer as the Android ID
            // data.
            InstanceID instanceID = InstanceID.getInstance(app);
            if (instanceID != null) {
                AppsFlyerLib.getInstance().setAndroidIdData(instanceID.getId());
            }
            AppsFlyerLib.getInstance().startTracking(app, app.getString(R.string.af_devKey));
            AppsFlyerLib.getInstance().registerConversionListener(app, new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> map) {
                    // Both attribution values go into one Batch editor and are stored together by
                    // a single save.
                    BatchUserDataEditor editor = Batch.User.editor();
                    editor.setAttribute(BatchHelper.APPSFLYER_SOURCE, map.get("media_source"));
                    editor.setAttribute(BatchHelper.APPSFLYER_CAMPAIGN, map.get("campaign"));
                    editor.save();
                }

                @Override
                public void onInstallConversionFailure(String s) {
                    // Nothing to do
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    // Nothing to do
                }

                public void onAttributionFailure(String s) {
                    // Nothing to do
                }
            });
        }
    }

    /**
     * Methode à appeler pour update les informations de l'utilisateur
     */
    public static void onUserUpdate(String userId, String... listEmail) {
        if(appsFlyerEnabled) {
            // User info
            AppsFlyerLib.getInstance().setCustomerUserId(userId);

            // With no emails passed, setUserEmails is still called, with an empty list, rather
            // than skipped.
            if (listEmail.length > 0) {
                AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.NONE, listEmail);
            } else {
                AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.NONE);
            }
        }
    }

    /**
     * Methode à appeler pour l'event login
     */
    public static void onLogin(Context context, String cause) {
        // The null cause is replaced before the enabled check, so the event map never holds a null
        // value.
        if (cause == null) cause = "";
        if(appsFlyerEnabled) {
            // Event login
            Map<String, Object> valuesLogin = new HashMap<>();
            valuesLogin.put("af_param_1", cause);
            AppsFlyerLib.getInstance().trackEvent(context, "af_login", valuesLogin);
        }
    }

    /**
     * Methode à appeler pour l'event logout
     */
    public static void onLogout(Context context) {
        if(appsFlyerEnabled) {
            // Logout
            AppsFlyerLib.getInstance().trackEvent(context, context.getString(R.string.auf_event_logout), null);
        }
    }

    /**
     * Methode à appeler pour l'event registration
     */
    public static void onRegistrationComplete(Context context, String registrationMethod) {
        if (registrationMethod == null) registrationMethod = "";
        if(appsFlyerEnabled) {
            // Event register
            Map<String, Object> valuesNewInstallation = new HashMap<>();
            // The registration method is reported under the standard registration-method parameter
            // name rather than a generic af_param slot.
            valuesNewInstallation.put("af_registration_method", registrationMethod);
            AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", valuesNewInstallation);
        }
    }

    /**
     * Methode pour l'event activation des notifications push
     */
    public static void onEnableNotification(Context context, String cause) {
        if (cause == null) cause = "";
        if(appsFlyerEnabled) {
            // Enable Push Notifications.
            Map<String, Object> valuesEnablePushNotifications = new HashMap<>();
            valuesEnablePushNotifications.put("af_param_1", cause);
            AppsFlyerLib.getInstance().trackEvent(context, context.getString(R.string.auf_event_enableNotification), valuesEnablePushNotifications);
        }
    }

    /**
     * Methode pour l'event desactivation des notifications push
     */
    public static void onDisableNotification(Context context, String cause) {
        if (cause == null) cause = "";
        if(appsFlyerEnabled) {
            // Disable Push Notifications.
            Map<String, Object> valuesDisablePushNotifications = new HashMap<>();
            valuesDisablePushNotifications.put("af_param_1", cause);
            AppsFlyerLib.getInstance().trackEvent(context, context.getString(R.string.auf_event_disableNotification), valuesDisablePushNotifications);
        }
    }

    /**
     * Methode pour l'event reception d'un push notification et ouverture de celle-ci
     */
    public static void onLaunchFromNotification(Context context, String uriValue, String campaignName) {
        // Both values are replaced when null, so the push-open event always carries two string
        // parameters.
        if (uriValue == null) uriValue = "";
        if (campaignName == null) campaignName = "";
        if(appsFlyerEnabled) {
            // Launch From Notification.
            Map<String, Object> valuesLaunchNotification = new HashMap<>();
            valuesLaunchNotification.put("af_param_1", uriValue);
            valuesLaunchNotification.put("af_param_2", campaignName);
            AppsFlyerLib.getInstance().trackEvent(context, "af_opened_from_push_notification", valuesLaunchNotification);
        }
    }

    /**
     * Methode à appeler dans le onCreate de chaque activité qui peut être lancer via un deeplink
     */
    public static void onReceiveDeeplink(Context context, Activity activity){
        if(appsFlyerEnabled) {
            // AppsFlyer reads the deep link data from the given activity.
            AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        }
    }




}
