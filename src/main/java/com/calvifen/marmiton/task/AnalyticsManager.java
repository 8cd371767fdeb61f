package com.calvifen.marmiton.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.calvifen.marmiton.activities.R;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    private static AnalyticsManager instance = null;

    private static boolean appsFlyerEnabled = false;
    private static boolean appsFlyerInitialized = false;

    public static synchronized AnalyticsManager getInstance() {
        if( instance == null ) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Enables AppsFlyer tracking for all following calls.
     */
    public static synchronized void enableAppsFlyer() {
        appsFlyerEnabled = true;
    }

    /**
     * Starts AppsFlyer tracking once, if it is enabled.
     */
    public void init( Application application ) {
        if( appsFlyerEnabled && !appsFlyerInitialized ) {
            appsFlyerInitialized = true;
            AppsFlyerLib.getInstance().setGCMProjectNumber( application.getString( R.string.af_gcm_projectNumber ) );
            AppsFlyerLib.getInstance().startTracking( application, application.getString( R.string.af_devKey ) );
        }
    }

    /**
     * Sends the current user identity to AppsFlyer.
     * @param userId An optional user id
     * @param userEmails Optional e-mail addresses of the user
     */
    public void onUserUpdate( @Nullable String userId, String... userEmails ) {
        if( appsFlyerEnabled ) {
            AppsFlyerLib.getInstance().setCustomerUserId( userId );
            if( userEmails.length > 0 ) {
                AppsFlyerLib.getInstance().setUserEmails( AppsFlyerProperties.EmailsCryptType.NONE, userEmails );
            } else {
                AppsFlyerLib.getInstance().setUserEmails( AppsFlyerProperties.EmailsCryptType.NONE );
            }
        }
    }

    /**
     * Tracks a login.
     * @param appContext application context
     * @param origin Connexion origin
     */
    public void onLogin( Context appContext, String origin ) {
        if( origin == null ) {
            origin = "";
        }
        if( appsFlyerEnabled ) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put( "af_param_1", origin );
            AppsFlyerLib.getInstance().trackEvent( appContext, "af_login", eventValue );
        }
    }

    /**
     * Tracks a logout.
     * @param appContext application context
     */
    public void onLogout( Context appContext ) {
        if( appsFlyerEnabled ) {
            AppsFlyerLib.getInstance().trackEvent( appContext, appContext.getString(R.string.auf_event_logout), null );
        }
    }

    /**
     * Tracks the end of the registration process.
     * @param appContext application context
     * @param origin Registration origin
     */
    public void onRegistrationComplete( Context appContext, String origin){
        if( origin == null ) {
            origin = "";
        }
        if( appsFlyerEnabled ) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put( "af_registration_method", origin );
            AppsFlyerLib.getInstance().trackEvent( appContext, "af_complete_registration", eventValue );
        }
    }

    /**
     * Tracks the activation of a notification category.
     * @param appContext Application context
     * @param category Notification category to enable
     */
    public void onEnableNotification( Context appContext, String category ) {
        if( category == null ) {
            category = "";
        }
        if( appsFlyerEnabled ) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put( "af_param_1", category );
            AppsFlyerLib.getInstance().trackEvent( appContext, appContext.getString(R.string.auf_event_enableNotification), eventValue );
        }
    }

    /**
     * Tracks the deactivation of a notification category.
     * @param appContext Application context
     * @param category Notification category to disable
     */
    public void onDisableNotification( Context appContext, String category ) {
        if( category == null ) {
            category = "";
        }
        if( appsFlyerEnabled ) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put( "af_param_1", category );
            AppsFlyerLib.getInstance().trackEvent( appContext, appContext.getString(R.string.auf_event_disableNotification), eventValue );
        }
    }

    /**
     * Tracks an application launch from a notification click.
     * @param appContext Application context
     * @param category Notification category
     * @param category_id Notification category id
     */
    public void onLaunchFromNotification( Context appContext, String category, String category_id ) {
        if( category == null ) {
            category = "";
        }
        if( category_id == null ) {
            category_id = "";
        }
        if( appsFlyerEnabled ) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_param_1", category);
            eventValue.put("af_param_2", category_id);
            AppsFlyerLib.getInstance().trackEvent( appContext, "af_opened_from_push_notification", eventValue );
        }
    }
    /**
     * Sends the deeplink data of the given activity to AppsFlyer.
     * @param appContext Application context
     * @param activity The activity that receive deeplink
     */
    public void onReceiveDeeplink( Context appContext, Activity activity ) {
        if( appsFlyerEnabled ) {
            AppsFlyerLib.getInstance().sendDeepLinkData( activity );
        }
    }


}
