/*
 * Static store of device, app and SDK details. The status code, type code and SDK name go through
 * synchronized accessors. initAppInfo fills in the user agent, app version and app name, skipping
 * any that are already set, so it can be called again to retry. The user agent is loaded later on
 * the main thread and may still be null right after initAppInfo returns.
 */
package app.bidding;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Device, app and SDK information.
 */
final class SdkInfo {
    /**
     * Both codes stay at -1 until their setters run.
     */
    private static int statusCode = -1;
    private static int typeCode = -1;
    private static String sdkName = null;

    static final String manufacturer = Build.MANUFACTURER;
    static final String model = Build.MODEL;

    static String userAgent = null;

    static String sdkVersion = "1.6.4";
    static String appVersion = "";
    static String appName = "";

    static synchronized int getStatusCode(){
        return statusCode;
    }

    static synchronized void setStatusCode(int code){
        statusCode = code;
    }

    static synchronized void initAppInfo(Context context) {
        if (userAgent == null) {
            // Posted to the main looper because the loader creates a WebView, which Android
            // requires on that thread. Another call made before it runs posts a second loader.
            Handler uaHandler = new Handler(Looper.getMainLooper());
            uaHandler.post(new UserAgentLoader(context));
        }

        if (TextUtils.isEmpty(appVersion)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // appVersion stays empty after this failure, so a later call retries the lookup.
                Logger.error("PrebidServerSettings", e.getMessage(), e);
            }
        }

        if (TextUtils.isEmpty(appName)){
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means there is no string resource, so the plain label is used
            // instead.
            if (stringId == 0) {
                if (applicationInfo.nonLocalizedLabel != null) {
                    appName = applicationInfo.nonLocalizedLabel.toString();
                }
            } else {
                appName = context.getString(stringId);
            }
        }
    }

    static synchronized void setSdkName(String name){
        sdkName = name;
    }

    static synchronized int getTypeCode(){
        return typeCode;
    }

    static synchronized void setTypeCode(int code){
        typeCode = code;
    }

    static synchronized String getSdkName (){
        return sdkName;
    }
}
