package com.lorveria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.consent2.IabConsentsAdapter;
import app.consent2.EvtaZaController;

import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.toolbox.SPTExtraIds;
import com.lorveria.toolbox.contracts.IEvtaZa;
import com.lorveria.toolbox.contracts.IabConsents;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public entry point of the SDK. Every member forwards to ProximityKitFacade, so this class only
 * fixes the public signatures and their nullability contracts.
 */
public class LorveRia {
   @Keep
    public static IabConsents iabConsents = new IabConsentsAdapter();
    /**
     * Follows the same rules as iabConsents: a process-wide default for the location dialog that
     * callers can replace and that survives shrinking.
     */
    @Keep
    public static IEvtaZa evtaZa = new EvtaZaController();

    /**
     * Kept so host apps can still implement it after minification. onTrigger takes no arguments,
     * so the event carries no data.
     */
    @Keep
    public interface LocationEventsCallback {
        void onTrigger();
    }

    /**
     * Each method receives one kind of gathered data as a JSONArray. The interface has no default
     * methods, so implementations must provide all three.
     */
    @Keep
    public interface GeoDataHandler {
        void onLocationsGathered(JSONArray array);
        void onTracesGathered(JSONArray array);
        void onVisitsGathered(JSONArray array);
    }

    /**
     * Groups the department calls. It holds no state and only forwards to ProximityKitFacade.
     */
    public static class Departments {
        @Keep
        public interface DepartmentCallback {
            /**
             * departmentID is nullable, so implementations must handle a call that carries no
             * department.
             */
            void onDepartmentDetermined(@Nullable Integer departmentID);
        }

        /**
         * The result arrives through the callback rather than as a return value.
         */
        public static void getDepartment(@NonNull final Context context, @NonNull final DepartmentCallback callback) {
            ProximityKitFacade.getDepartment(context, callback);
        }

        /**
         * Department updates reach a BroadcastReceiver here, not a DepartmentCallback.
         */
        public static void registerDepartmentBroadcastReceiver(@NonNull final Context context,
                                                     @NonNull final BroadcastReceiver receiver) {
            ProximityKitFacade.registerDepartmentBroadcastReceiver(context, receiver);

        }


        /**
         * This takes a plain int, so unlike DepartmentCallback it cannot express an absent
         * department.
         */
        public static void setDepartmentChangeCallback(@NonNull final Context context,
                                                       int departmentID) {
            ProximityKitFacade.setDepartmentChangeCallback(context, departmentID);
        }
    }
/**
 * This interface holds all the Callbacks getting triggered when the SPT CMP modals changes status.
 */
    @Keep
    public interface CMPEventsHandler {
        /**
         * Called when the CMP process is finished.
         *
         * @param shouldCallServer flag determining if the consents should be sent to the server
         * @param error            error object
         */
        void onCMPCompletion(boolean shouldCallServer, @Nullable Error error);

        /**
         * Called when the consent tool modal is about to be displayed.
         */
        void onCMPDisplay();

        /**
         * Called when the consents change.
         */
        void onCMPConsentsChanged();

        /**
         * Called when the CMP settings are displayed.
         */
        void onCMPSettingsDisplay();

        /**
         * Called when the CMP settings are closed.
         */
        void onCMPSettingsClose();
    }

    /**
     * Represents the different mode to proceed the consent tool
     */
    @Keep
    public enum CmpMode {
        notCmp, atLaunch, onDemand, unknown
    }

    /**
     * Represents the different modes to request the location permission
     */
    @Keep
    public enum LocationRequestMode {
        /**
         * onDemand exists in both enums, but the two types are distinct. Pass
         * LocationRequestMode.onDemand for the location argument, not CmpMode.onDemand.
         */
        serverBased, onDemand, unknown
    }

    /**
     * static synchronized locks on the LorveRia class, so all init overloads,
     * initWithMigration and setGeoDataHandlers run one at a time. Other entry points such as
     * activate take no lock. This overload passes only the credentials, with no modes and no
     * handler.
     */
    public static synchronized void init(@NonNull final Context context, @NonNull final String apiKey,
                                         @NonNull final String apiSecret) {
        ProximityKitFacade.initWithApiCredentials(context, apiKey, apiSecret);
    }

    /**
     * This method is taking care of initiating the SDK.
     *
     * @param context          Context object or the attached activity context
     * @param locationType     the location request method should be set to onDemand (requesting 'always' permission) or serverBased (server decides)
     * @param cmp              the type of CMP : no CMP or CMP at launch
     * @param apiKey           api key identify your app
     * @param apiSecret        api secret identify your app
     * @param cmpEventsHandler manage CMP callbacks events
     */
    public static synchronized void init(@NonNull final Context context,
                                         @NonNull final LocationRequestMode locationType,
                                         @NonNull final CmpMode cmp, @NonNull final String apiKey,
                                         @NonNull final String apiSecret,
                                         final CMPEventsHandler cmpEventsHandler) {
        ProximityKitFacade
                .initWithCredentials(context, locationType, cmp, apiKey, apiSecret, cmpEventsHandler);
    }

    /**
     * This is the first method to call to start the SDK.
     *
     * @param context            Context object or the attached activity context
     * @param locationType       the location request method should be set to onDemand (requesting 'always' permission) or serverBased (server decides)
     * @param cmp                the type of CMP : no CMP or CMP at launch
     * @param cmpEventsHandler   manage CMP callbacks Events
     */
    @Deprecated
    public static synchronized void init(@NonNull final Context context,
                                         final LocationRequestMode locationType,
                                         final CmpMode cmp,
                                         final CMPEventsHandler cmpEventsHandler) {
        // Deprecated path without credentials. It forwards only the modes and the handler.
        ProximityKitFacade.initWithHandler(context, locationType, cmp, cmpEventsHandler);
    }

    /**
     * This is the first method to call to start the SDK.
     *
     * @param context Context object or the attached activity context
     */
    @Deprecated
    public static synchronized void init(
            @NonNull final Context context, final LocationRequestMode locationType, final CmpMode cmp) {
        ProximityKitFacade.initWithModes(context,locationType,cmp);
    }

    /**
     * This is the first method to call to start the SDK.
     *
     * @param context Context object or the attached activity context
     */
    @Deprecated
    public static synchronized void init(@NonNull final Context context) {
// Passes neither modes nor credentials, so the facade chooses everything else.
ProximityKitFacade.initDefault(context);
    }

    /**
     * This is the first method to call to start the SDK.
     *
     * @param context            Context object or the attached activity context
     * @param locationType       the location request method should be set to onDemand (requesting 'always' permission) or serverBased (server decides)
     * @param cmp                the type of CMP : no CMP or CMP at launch
     * @param apiKey             api key identify your app
     * @param apiSecret          api secret identify your app
     * @param cmpEventsHandler   manage CMP callbacks events
     * @param firstConsentString first consent string built when deploying the SDK in your app
     * @param firstIabString     first parsed iab string built when deploying the SDK in your app
     */
    public static synchronized void initWithMigration(
            @NonNull final Context context, @NonNull final LocationRequestMode locationType,
            @NonNull final CmpMode cmp, @NonNull final String apiKey,
            @NonNull final String apiSecret,
            @Nullable final CMPEventsHandler cmpEventsHandler,
            @Nullable final JSONObject firstConsentString,
            @Nullable final JSONObject firstIabString) {
        // Migration variant. Both JSON seeds and the handler may be null.
        ProximityKitFacade.initSdk(context, locationType, cmp, apiKey, apiSecret, cmpEventsHandler,
                firstConsentString, firstIabString);
    }

    /**
     * This is the first method to call to start the SDK.
     *
     * @param context   Context object or the attached activity context
     * @param apiKey    api key identify your app
     * @param apiSecret api secret identify your app
     */
    public static synchronized void init(
            @NonNull final Context context, @NonNull final LocationRequestMode locationType,
            @NonNull final CmpMode cmp, @NonNull final String apiKey,
            @NonNull final String apiSecret) {
        // Same as the overload that takes a handler, but no CMPEventsHandler is passed, so CMP
        // events have no listener on this path.
        ProximityKitFacade.initWithCredentialsNoHandler(context, locationType, cmp, apiKey, apiSecret);
    }

    /**
     * This is the first method to call to start the SDK.
     *
     * @param context            Context object or the attached activity context
     * @param locationType       the location request method should be set to onDemand (requesting 'always' permission) or serverBased (server decides)
     * @param cmp                the type of CMP : no CMP or CMP at launch
     * @param cmpEventsHandler   manage CMP callbacks Events
     * @param firstConsentString first consent string built when deploying the SDK in your app
     * @param firstIabString     first parsed iab string built when deploying the SDK in your app
     */
    @Deprecated
    public static synchronized void initWithMigration(@NonNull final Context context,
                                                      final LocationRequestMode locationType,
                                                      final CmpMode cmp,
                                                      final CMPEventsHandler cmpEventsHandler,
                                                      @Nullable final JSONObject firstConsentString,
                                                      @Nullable final JSONObject firstIabString) {
        // Passes null for apiKey and apiSecret. It is the only overload that reaches initSdk
        // without credentials.
        ProximityKitFacade.initSdk(context, locationType, cmp, null, null, cmpEventsHandler, firstConsentString, firstIabString);
    }

    /**
     * This is the method to activate the SDK.
     *
     * @param context Context object or the attached activity context
     */
    public static void activate(@NonNull final Context context) {
        // Not synchronized, so it does not wait for an init call running on another thread.
        ProximityKitFacade.activate(context);
    }

    /**
     * This is the method to deactivate the SDK.
     *
     * @param context Context object or the attached activity context
     */
    public static void deactivate(@NonNull final Context context) {
        ProximityKitFacade.deactivate(context);
    }

    /**
     * This method should be called to stop all the place callbacks.
     *
     * @param context Context object or the attached activity context
     */
    public static void disableAllPlaceCallbacks(@NonNull final Context context) {
        ProximityKitFacade.disableAllPlaceCallbacks(context);
    }

    /**
     * Requests the location permissions.
     *
     * @param activity activity from where the method is triggered
     */
    @Deprecated
    public static boolean requestLocationPermissions(@NonNull final Activity activity) {
        return ProximityKitFacade.requestLocationPermissions(activity);
    }

    /**
     * This method should be called to update the status of device permissions in the SDK.
     *
     * @param permissions   array of the permission names
     * @param activity      activity from where the method is triggered
     */
    public static boolean updatePermission(@NonNull final Activity activity,
                                           @NonNull final String[] permissions) {
        // Only the permission names are passed on, not any grant results.
        return ProximityKitFacade.updateAndroidPermissions(activity, permissions);
    }

    /**
     * Will request the foreground permissions if not granted
     *
     * @param activity to start the request
     */
    public static boolean requestForegroundLocPermission(@NonNull Activity activity) {
        return ProximityKitFacade.requestForegroundLocationPermission(activity);
    }

    /**
     * Will request the always/background location permission
     *
     * @param activity to start the request
     */
    public static boolean requestBackgroundLocPermission(@NonNull Activity activity) {
        return ProximityKitFacade.requestBackgroundLocationPermission(activity);
    }

    /**
     * Will request the always permission without a dialog
     *
     * @param activity to start the request
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    public static boolean requestBackgroundLocPermissionNoDialog(@NonNull Activity activity) {
        // @RequiresApi(Q) makes lint flag calls on lower API levels that are not guarded by a
        // version check.
        return ProximityKitFacade.requestBackgroundLocationPermissionNoDialog(activity);
    }

    /**
     * Starts the CMP or Consent modal.
     *
     * @param hostActivity: the Activity on top of the screen where you want the modal to be presented
     */
    public static boolean startCmp(@NonNull final Activity hostActivity) {
        // hostActivity must be the activity currently on screen, since the modal is shown over it.
        return ProximityKitFacade.startCmp(hostActivity);
    }

    /**
     * Manually sets a {@link GeoDataHandler} object as a geolocation data handler.
     *
     * @param geoDataHandler the geo data handler object to set
     */
    public static synchronized void setGeoDataHandlers(@NonNull final GeoDataHandler geoDataHandler) {
        // Synchronized like init, so setting the handler cannot interleave with an init call.
        ProximityKitFacade.setGeoDataHandlers(geoDataHandler);
    }

    /**
     * Manually sets an {@link SPTPlaceCallbackConfig} instance as a custom place callback.
     *
     * @param customPlaceCallback the custom place callback object to set
     */
    public static void setCustomPlaceCallback(@NonNull final Context context, @NonNull final SPTPlaceCallbackConfig customPlaceCallback) {
        ProximityKitFacade.setCustomPlaceCallback(context, customPlaceCallback);
    }

    public static void setEnterHomeCallback(@NonNull final Context context, final SPTPlaceCallbackConfig config) {
        ProximityKitFacade.setEnterHomeCallback(context, config);
    }

    public static void setEnterWorkCallback(@NonNull final Context context, final SPTPlaceCallbackConfig config) {
        ProximityKitFacade.setEnterWorkCallback(context, config);
    }

    public static void setExitHomeCallback(@NonNull final Context context, final SPTPlaceCallbackConfig config) {
        ProximityKitFacade.setExitHomeCallback(context, config);
    }

    public static void setExitWorkCallback(@NonNull final Context context, final SPTPlaceCallbackConfig config) {
        ProximityKitFacade.setExitWorkCallback(context, config);
    }

    /**
     * Method to set extra IDs for your device
     *
     * @param context  Context object
     * @param extraIds object with extra IDs info
     */
    public static void setExtraIds(@NonNull final Context context, @NonNull final SPTExtraIds extraIds) {
        ProximityKitFacade.setExtraIds(context, extraIds);
    }

    /**
     * Get the current activation status
     *
     * @param context Context object or the attached activity context
     * @return true if activated
     */
    public static boolean isActivated(@NonNull final Context context) {
        return ProximityKitFacade.isActivated(context);
    }

    /**
     * Threshold helper
     * Check if the device is currently physically at the home place
     *
     * @return true if the device is at the HOME place
     */
    public static boolean isAtHome(@NonNull Context context) {
        return ProximityKitFacade.isAtPlace(SPTPlaceCallbackConfig.PlaceType.HOME);
    }

    /**
     * Threshold helper
     * Check if the device is currently physically at the work place
     *
     * @return true if the device is at the WORK place
     */
    public static boolean isAtWork(@NonNull Context context) {
        return ProximityKitFacade.isAtPlace(SPTPlaceCallbackConfig.PlaceType.WORK);
    }

    /**
     * Callback helper.
     * Check if a home place is available
     *
     * @return true if a home place is available
     */
    public static boolean isHomePlaceAvailable(@NonNull Context context) {
        return ProximityKitFacade.isPlaceCallbackAvailable(context, SPTPlaceCallbackConfig.PlaceType.HOME);
    }

    /**
     * Callback helper.
     * Check if a work place is available
     *
     * @return true if a work place is available
     */
    public static boolean isWorkPlaceAvailable(@NonNull final Context context) {
        return ProximityKitFacade
                .isPlaceCallbackAvailable(context,SPTPlaceCallbackConfig.PlaceType.WORK);
    }

    /**
     * Public access to the GeoData consent
     *
     * @param context Context object or the attached activity context
     */
    public static boolean getGeoDataConsent(@NonNull Context context) {
        return ProximityKitFacade.getGeoDataConsent(context);
    }

    /**
     * Public access to the GeoMedia consent
     *
     * @param context Context object or the attached activity context
     */
    public static boolean getGeoMediaConsent(@NonNull Context context) {
        return ProximityKitFacade.getGeoMediaConsent(context);
    }

    /**
     * Public access to the Selnovan consent
     *
     * @param context Context object or the attached activity context
     */
    public static boolean getSelnovanConsent(@NonNull Context context) {
        return ProximityKitFacade.getSdkConsent(context);
    }

    /**
     * Sets true or false the consent for GeoData.
     *
     * @param context Context object or the attached activity context
     * @param status  bool consent status
     */
    public static boolean setGeoDataConsent(@NonNull final Context context,
                                            boolean status) {
        return ProximityKitFacade.setGeoDataConsent(context, status);
    }

    /**
     * Sets true or false the consent for GeoMedia.
     *
     * @param context Context object or the attached activity context
     * @param status  bool consent status
     */
    public static boolean setGeoMediaConsent(@NonNull final Context context, boolean status) {
        return ProximityKitFacade.setGeoMediaConsent(context, status);
    }

    /**
     * Sets true or false the consent for Selnovan.
     *
     * @param context Context object or the attached activity context
     * @param status  bool consent status
     */
    public static boolean setSelnovanConsent(@NonNull final Context context,
                                               boolean status) {
        return ProximityKitFacade.setSdkConsent(context, status);
    }

    /**
     * Opens the CMP settings.
     *
     * @param activity: the activity on top of the screen where the modal will be presented
     */
    public static boolean openCMPSettings(@NonNull final Activity activity) {
        return ProximityKitFacade.openCmpSettings(activity);
    }

    /**
     * Checks whether consent is given for the given custom purpose.
     *
     * @param context   Context
     * @param customTcf the custom purpose key
     */
    public static boolean isConsentGivenForCustomPurpose(@NonNull final Context context, String customTcf) {
        // customTcf is not annotated, so a null key is passed to the facade as is.
        return ProximityKitFacade.isConsentGivenForCustomPurpose(context, customTcf);
    }

    /**
     * Checks whether consent is given for the given custom vendor.
     *
     * @param context Context
     */
    public static boolean isConsentGivenForCustomVendor(@NonNull final Context context, String customTcf) {
        return ProximityKitFacade.isConsentGivenForCustomVendor(context, customTcf);
    }

    /**
     * This uses kotlin.Deprecated instead of java.lang.Deprecated, so javac gives Java callers no
     * deprecation warning. The same holds for every member below marked this way.
     */
    @kotlin.Deprecated(message = "")
    public static boolean isSubjectToGDPR(@NonNull final Context context) {
        return ProximityKitFacade.isSubjectToGdpr(context);
    }

    /**
     * @param purposeId purpose Id
     * @param context
     * @return true if user give the consent for IAB stack
     */
    @kotlin.Deprecated(message = "")
    public static boolean isConsentGivenForIABStack(@NonNull final Context context, int purposeId) {
        // Asks the facade's purpose-stack lookup. isConsentGivenForIABPurpose below calls a
        // different facade method, the stored purpose lookup.
        return ProximityKitFacade.isConsentGivenForPurposeStack(context, purposeId);
    }

    /**
     * @param purposeId purpose Id
     * @param context
     * @return true if user give the legitimate interest for IAB purpose
     */
    @kotlin.Deprecated(message = "")
    public static boolean isLegitimateInterestGivenForIABPurpose(@NonNull final Context context, int purposeId) {
        return ProximityKitFacade.isLegitimateInterestGivenForIabPurpose(context, purposeId);
    }

    /**
     * @param vendorId vendor Id
     * @param context
     * @return true if user give the consent for IAB vendor
     */
    @kotlin.Deprecated(message = "")
    public static boolean isConsentGivenForIABVendor(@NonNull final Context context, int vendorId) {
        return ProximityKitFacade.isConsentGivenForIabVendor(context, vendorId);
    }

    /**
     * @param vendorId vendor Id
     * @param context
     * @return true if user give the legitimate interest for IAB vendor
     */
    @kotlin.Deprecated(message = "")
    public static boolean isLegitimateInterestGivenForIABVendor(@NonNull final Context context, int vendorId) {
        return ProximityKitFacade.isLegitimateInterestGivenForIabVendor(context, vendorId);
    }

    /**
     * @param context
     * @return true if user give the consent for IAB purpose
     */
    @kotlin.Deprecated(message = "")
    public static boolean isConsentGivenForIABPurpose(@NonNull final Context context, int purposeId) {
        return ProximityKitFacade.isConsentGivenForIabPurposeStored(context, purposeId);
    }

    /**
     * @param featureId features Id
     * @param context
     * @return return true if the user opted in to an IAB special feature.
     */
    @kotlin.Deprecated(message = "")
    public static boolean isIABSpecialFeatureOptedIn(@NonNull final Context context, int featureId) {
        return ProximityKitFacade.isIabSpecialFeatureOptedIn(context, featureId);
    }

    @kotlin.Deprecated(message = "")
    public static String getIABConsentString(@NonNull final Context context) {
        return ProximityKitFacade.getIabConsentString(context);
    }

    @kotlin.Deprecated(message = "")
    public static String getIABParsedPurposeConsents(@NonNull final Context context) {
        return ProximityKitFacade.getIabParsedPurposeConsents(context);
    }

    @kotlin.Deprecated(message = "")
    public static String getIABParsedVendorConsents(@NonNull final Context context) {
        return ProximityKitFacade.getIabParsedVendorConsents(context);
    }

    /**
     * Register a BroadcastReceiver for place callbacks.
     *
     * @param context          the context requesting the callback
     * @param broadcastReceiver the receiver that needs to receive the callback
     */
    public static void registerPlaceBroadcastReceiver(@NonNull final Context context,@NonNull final BroadcastReceiver broadcastReceiver) {
        // Place events reach this receiver. It is separate from the department receiver registered
        // through Departments.
        ProximityKitFacade.registerPlaceBroadcastReceiver(context,broadcastReceiver);

    }


}
