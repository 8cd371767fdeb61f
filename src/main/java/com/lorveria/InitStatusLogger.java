/*
 * Decides whether SDK initialisation is complete and logs the outcome. It checks four keys: the
 * server-based network flag, the CMP config (only needed when CMP is enabled in settings), the
 * "always" location permission (only needed above API 23), and the consents. When any needed key
 * fails, it logs a line for each required key; otherwise it logs a one-line success message. It
 * also supplies a lifecycle-callback base whose methods all do nothing.
 */
package com.lorveria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorveria.cmp.CmpManager;
import com.lorveria.consents.ConsentsManager;
import com.lorveria.helper.LogManager;
import com.lorveria.permissions.LocPermissionManager;

import app.device2.DeviceDataManager;
import app.device2.SdkSettings;
import app.location.permission.LocationPermissionUtils;

public class InitStatusLogger {

    /**
     * Returns false when any needed key fails, and true when all pass. If device data is missing,
     * it instead returns onlyKeysCheckIfStatusOk unchanged. On success that flag only suppresses
     * the log line.
     */
    static boolean logManagerStatus(
            Context context,
            DeviceDataManager deviceManager,
            boolean onlyKeysCheckIfStatusOk,
            CmpManager cmpManager, LocPermissionManager locPermissionManager) {
        LogManager.log("ProximityManager", "logPublicManagerStatus", LogManager.Level.DEBUG);
        // Without a device id and state there is nothing to report, so the caller's flag becomes
        // the result. For example, a null device id with a false flag returns false and logs no
        // details.
        if (deviceManager.getDeviceId() == null || deviceManager.deviceState == null) {
            LogManager.log("ProximityManager", "    - no need to log", LogManager.Level.DEBUG);
            return onlyKeysCheckIfStatusOk;
        }
        //Setting keys
        boolean needAlwaysLocs = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
        // Network and consents are always required, so their status alone decides those two terms
        // of isStatusOk.
        boolean needNetwork = true;
        boolean needCmp = SdkSettings.isCmpEnabled(context);
        boolean needLocAlways = needAlwaysLocs;
        boolean needConsents = true;
        // Get values
        boolean statusNetwork = locPermissionManager.isServerBasedEnabled();
        boolean statusCmp = cmpManager.config != null;
        boolean statusLocAlways = new LocationPermissionUtils().isAlwaysLocationAllowed(context);
        // Either geo consent is enough, but vendor consent is mandatory. GeoData yes, GeoMedia no,
        // vendor yes gives true; the same with vendor no gives false.
        boolean statusConsents =
                (ConsentsManager.isGeoDataConsentGiven(context) || ConsentsManager.isGeoMediaConsentGiven(context))
                && ConsentsManager.isSptVendorConsentGiven(context)
        ;

        String privacyId = deviceManager.getPrivacyId();
        // Is everything ok
        boolean isStatusOk = (!needNetwork || statusNetwork) && (!needCmp || statusCmp ) && (!needLocAlways || (statusLocAlways)) && (!needConsents || statusConsents);

        // The version in the tag is fixed text and is not read from the build.
        String tag = "LorveRia v" + "2.5.25";
        if (!isStatusOk) {
            // Log partial success, by details
            Log.d(tag, "Device ID " + privacyId +" Partially initialised : ") ;
            Log.d(tag, "    - Device created ------> " + (statusNetwork ? "OK" : "NO"));


            // Optional keys are printed only when required, so a disabled CMP never shows as NO.
            if (needCmp)
                Log.d(tag, "    - CMP received --------> " + (statusCmp ? "OK" : "NO"));


            if (needLocAlways)
                Log.d(tag, "    - Location `Always` ---> " + (statusLocAlways ? "OK" : "NO"));

            if (needConsents) {
                Log.d(tag, "    - User consent --------> " + (statusConsents ? "OK" : "NO"));
                // The three consents are queried again here because the combined flag hides which
                // one failed.
                if (!statusConsents) {
                    LogManager.logConsole(tag, "      - GeoData Consent --------> " + (ConsentsManager.isGeoDataConsentGiven(context) ? "OK" : "NO"));
                    LogManager.logConsole(tag, "      - GeoMedia Consent --------> " + (ConsentsManager.isGeoMediaConsentGiven(context) ? "OK" : "NO"));
                    LogManager.logConsole(tag, "      - SPT Vendor Consent --------> " + (ConsentsManager.isSptVendorConsentGiven(context) ? "OK" : "NO"));
                }
            }
            return false;
        } else if (!onlyKeysCheckIfStatusOk) {
            // Log success
            Log.d(tag, "Successfully initialised: " + ((needNetwork) ? "network" : "") + ((needCmp) ? ", CMP" : "") + ", Consents and Location Authorization are well set up for device: " + privacyId);
        }
        return true;
    }

    /**
     * Subclasses override only the lifecycle events they need and inherit empty bodies for the
     * rest.
     */
    abstract static class EmptyActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }
    }

}
