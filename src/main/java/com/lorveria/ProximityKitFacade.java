/*
 * Exposes the SDK as static methods that check preconditions and then forward to one shared
 * ProximityManager, which is kept in a static field that initSdk fills. Every init overload
 * funnels into initSdk. It persists credentials and modes through SdkSettings, fetches the
 * manager, copies its evtaZa object into locationDialog, optionally migrates CMP config and
 * installs a CMP events handler. Place, department, permission and CMP calls go through
 * isContextUnusable or a null check on the field, so before init they log and return false or
 * nothing. Consent setters called before init park their value as pending in the ConsentsManager
 * singleton. The IAB readers other than the purpose-stack check build a fresh IabConsentManager
 * per call and need no init.
 */
package com.lorveria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorveria.consents.ConsentsManager;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;
import com.lorveria.iab.ConsentStorage;
import com.lorveria.iab.IabConsentManager;
import com.lorveria.toolbox.SPTExtraIds;

import app.device2.DeviceDataManager;
import app.device2.SdkSettings;

import org.json.JSONObject;

import app.evtaza.EvtaZaFacade;

/**
 * Static entry point of the SDK. Most calls need initSdk to have run first. Until then
 * proximityManager is null, isContextUnusable reports true, and those calls return without effect
 * or with false. getGarraDor, registerGarraDorListener, the consent getters, isActivated
 * and the IAB string readers work without init.
 */
public class ProximityKitFacade {

    /**
     * Shared manager set only by initSdk. It stays null until then, and that null is what
     * isContextUnusable and the direct null checks below test. Nothing in this class sets it back
     * to null.
     */
    private static ProximityManager proximityManager;


    /**
     * Registers a callback for a CUSTOM place. A null config is replaced by
     * SPTPlaceCallbackConfig.getDefaultConfig(). An id of 0 only logs a warning, and the request
     * still goes ahead. Unlike the home and work variants, this one keeps the transition already
     * on the config and forces only the type.
     */
    static void setCustomPlaceCallback(final Context context,
                                       @Nullable final SPTPlaceCallbackConfig callbackConfig) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling setCustomPlaceCallback");

        SPTPlaceCallbackConfig config = callbackConfig;
        if (config == null) {
            // Add empty config
            config = SPTPlaceCallbackConfig.getDefaultConfig();
        }

        // If by mistake the ID is not set set a warning message
        if (config.getId() == 0) {
            Log.w("ProximityKit", "No id set for PlaceCallback");
        }

        // Apply config
        config.setTransition(config.getTransition());
        // When the caller passed a config, the type is set on that same object, so the caller's
        // config leaves this method with type CUSTOM.
        config.setType(SPTPlaceCallbackConfig.PlaceType.CUSTOM);

        // Apply the turning on all registered transitions
        proximityManager.getPlaces(context, config);
    }

    /**
     * Same flow as setCustomPlaceCallback, but it overwrites transition and type with ENTER and
     * HOME whatever the caller set. If one config object is reused across these calls, it ends up
     * holding the values of the last call.
     */
    static void setEnterHomeCallback(final Context context,
                                     @Nullable final SPTPlaceCallbackConfig callbackConfig) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling setEnterHomeCallback");

        SPTPlaceCallbackConfig config = callbackConfig;
        if (config == null) {
            // Add empty config
            config = SPTPlaceCallbackConfig.getDefaultConfig();
        }

        // Apply config
        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.ENTER);
        config.setType(SPTPlaceCallbackConfig.PlaceType.HOME);

        // Apply the turning on all registered transitions
        proximityManager.getPlaces(context, config);
    }

    /**
     * Exit counterpart of setEnterHomeCallback: transition EXIT and type HOME, again written into
     * the passed config.
     */
    static void setExitHomeCallback(final Context context,
                                    @Nullable final SPTPlaceCallbackConfig callbackConfig) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling setExitHomeCallback");

        SPTPlaceCallbackConfig config = callbackConfig;
        if (config == null) {
            // Add empty config
            config = SPTPlaceCallbackConfig.getDefaultConfig();
        }

        // Apply config
        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.EXIT);
        config.setType(SPTPlaceCallbackConfig.PlaceType.HOME);

        // Apply the turning on all registered transitions
        proximityManager.getPlaces(context, config);
    }

    /**
     * Forces ENTER and WORK on the config. A null config becomes the default config first.
     */
    static void setEnterWorkCallback(final Context context,
                                     @Nullable final SPTPlaceCallbackConfig callbackConfig) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling setEnterWorkCallback");

        SPTPlaceCallbackConfig config = callbackConfig;
        if (config == null) {
            // Add empty config
            config = SPTPlaceCallbackConfig.getDefaultConfig();
        }

        // Apply config
        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.ENTER);
        config.setType(SPTPlaceCallbackConfig.PlaceType.WORK);

        // Apply the turning on all registered transitions
        proximityManager.getPlaces(context, config);
    }

    /**
     * Forces EXIT and WORK. The passed config is changed in place before it is handed to
     * getPlaces.
     */
    static void setExitWorkCallback(final Context context,
                                    @Nullable final SPTPlaceCallbackConfig callbackConfig) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling setExitWorkCallback");

        SPTPlaceCallbackConfig config = callbackConfig;
        if (config == null) {
            // Add empty config
            config = SPTPlaceCallbackConfig.getDefaultConfig();
        }

        // Apply config
        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.EXIT);
        config.setType(SPTPlaceCallbackConfig.PlaceType.WORK);

        // Apply the turning on all registered transitions
        proximityManager.getPlaces(context, config);
    }

    /**
     * Stops every place callback registered so far. Needs init.
     */
    static void disableAllPlaceCallbacks(final Context context) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling disableAllPlaceCallbacks");

        // Disabling goes through the manager's dataManager field rather than a manager method, so
        // the manager must exist, which the guard above ensures.
        proximityManager.dataManager.disablePlaceCallbacks(context);
    }

    /**
     * Tests the manager field directly instead of calling isContextUnusable, since no context is
     * taken. Before init it returns false with no log. placeType must not be null, because it is
     * dereferenced for the log message before the lookup.
     */
    static boolean isAtPlace(SPTPlaceCallbackConfig.PlaceType placeType) {
        if (proximityManager == null) {
            return false;
        }

        LogManager.debug("ProximityKit" , "Calling isAtPlace: " + placeType.toString());

        return proximityManager.hasPlaceType(placeType);
    }

    /**
     * Returns false before init or with a null context. Otherwise the manager decides availability
     * for this place type. placeType must be non-null for the same logging reason as in isAtPlace.
     */
    static boolean isPlaceCallbackAvailable(Context context,
                                            SPTPlaceCallbackConfig.PlaceType placeType) {
        if (isContextUnusable(context)) return false;

        LogManager.debug("ProximityKit", "Calling isPlaceCallbackAvailable: " + placeType.toString());

        return proximityManager.isPlaceAvailable(context, placeType);
    }

    /**
     * Asks the manager to refresh its data. Unlike its neighbours, it logs nothing on the success
     * path, so only the error from isContextUnusable tells a pre-init call apart.
     */
    static void startProximity(final Context context) {
        if (isContextUnusable(context)) return;

        proximityManager.refreshData(context);
    }

    /**
     * The id is passed through unchecked, so any int, including 0, reaches the manager.
     */
    static void setDepartmentChangeCallback(final Context context, int departmentChangeCallbackId) {
        if (isContextUnusable(context)) return;

        LogManager.debug("ProximityKit" , "Calling setDepartmentChangeCallback");

        proximityManager.setDepartmentChangeCallback(context, departmentChangeCallbackId);
    }

    /**
     * Uses ProximityManager.getInstance instead of the static field and does not store the
     * instance in proximityManager, so calling this does not count as init for later guards. Only
     * the context is null-checked.
     */
    static void getGarraDor(final Context context,
                                 final SPTGarraDor.Callback localChannelCallback) {
        if(context == null) return;

        LogManager.debug("ProximityKit" , "Calling getGarraDor");

        ProximityManager.getInstance(context).getGarraDor(context, localChannelCallback);
    }

    /**
     * Public but needs init. A null callback is dropped silently, with no log, once the init guard
     * has passed.
     */
    public static void getDepartment(final Context context,
                              final LorveRia.Departments.DepartmentCallback departmentCallback) {
        if (isContextUnusable(context)) return;
        if (departmentCallback == null) return;

        LogManager.debug("ProximityKit" , "Calling getDepartment");

        proximityManager.getDepartment(context, departmentCallback);
    }

    /**
     * Static synchronized like the init methods, so it holds the same class lock and cannot
     * interleave with an initSdk call. A null handler is reported with the same 'before SDK
     * Initialisation' warning as an unset manager.
     */
    static synchronized void setGeoDataHandlers(LorveRia.GeoDataHandler geoDataHandlers) {
        if (proximityManager == null || geoDataHandlers == null) {
            // SDK is not properly initialised
            LogManager.warning("LorveRia",
                    "setGeoDataHandlers() called before SDK Initialisation.");
            return;
        }

        LogManager.info("ProximityKit" , "Calling setGeoDataHandlers");
        proximityManager.setGeoDataHandler(geoDataHandlers);
    }

    // Initialises the proximity SDK with the credentials from the manifest
    // Default on-demand location requests
    // Default not used as CMP
    @Deprecated
    public static synchronized void initDefault(@Nullable final Context context) {
        // Credentials come from the manifest meta-data via getApiKey and getApiSecret. When either
        // entry is absent, null is passed on to SdkSettings unchanged.
        Log.d("SDK", "init method #31");
        initSdk(context, LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, getApiKey(context),
                getApiSecret(context), null, null, null);
    }

    // Initialises the proximity SDK with the credentials from the manifest
    // and the given location request and CMP modes
    @Deprecated
    public static synchronized void initWithModes(@Nullable final Context context, LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode) {
        // Same manifest lookup as initDefault, with caller-chosen modes and no CMP events handler.
        Log.d("SDK", "init method #32");
        initSdk(context, locationRequestMode, cmpMode, getApiKey(context), getApiSecret(context), null, null, null);
    }

    // Initialises the proximity SDK with the credentials from the manifest,
    // the given location request and CMP modes and a CMP events handler
    @Deprecated
    public static synchronized void initWithHandler(@Nullable final Context context, LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode, LorveRia.CMPEventsHandler cmpEventsHandler) {
        Log.d("SDK", "init method #33");
        // The only manifest-based overload that forwards a CMP events handler. Both JSON arguments
        // are null, so migrateCmpConfig does nothing.
        initSdk(context, locationRequestMode, cmpMode, getApiKey(context), getApiSecret(context), cmpEventsHandler, null, null);
    }

    // Initialises the proximity SDK with the given credentials and modes
    public static synchronized void initWithCredentialsNoHandler(@NonNull final Context context, @NonNull LorveRia.LocationRequestMode locationRequestMode, @NonNull LorveRia.CmpMode cmpMode, @NonNull String apiKey, @NonNull String apiSecret) {
        Log.d("SDK", "init method #12");
        initSdk(context, locationRequestMode, cmpMode, apiKey, apiSecret, null, null, null);
    }

    // Initialises the proximity SDK with the given credentials, modes and CMP events handler
    public static synchronized void initWithCredentials(@NonNull final Context context, @NonNull LorveRia.LocationRequestMode locationRequestMode, @NonNull LorveRia.CmpMode cmpMode, @NonNull String apiKey, @NonNull String apiSecret, @Nullable LorveRia.CMPEventsHandler cmpEventsHandler) {
        Log.d("SDK", "init method #13");
        initSdk(context, locationRequestMode, cmpMode, apiKey, apiSecret, cmpEventsHandler, null, null);
    }

    // Default on-demand location requests, not used as CMP
    public static synchronized void initWithApiCredentials(@NonNull final Context context, @NonNull String apiKey, @NonNull String apiSecret) {
        Log.d("SDK", "init method #11");
        // Equivalent to initDefault, but with explicit credentials instead of manifest ones.
        initSdk(context, LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, apiKey, apiSecret, null, null, null);
    }


    /**
     * Every overload ends here. A null context returns before anything is written, which leaves
     * any earlier manager in place. A repeat call re-runs all steps: settings are overwritten, the
     * field is reassigned from getInstance and locationDialog is reloaded.
     */
    public static synchronized void initSdk(@Nullable final Context context, LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode, String apiKey, String apiSecret, LorveRia.CMPEventsHandler cmpEventsHandler, @Nullable JSONObject storedJson, @Nullable JSONObject apiJson) {
        if (context == null) return;

        // Fix conf before using as cmp
        applyInitConfig(context, locationRequestMode, cmpMode, apiKey, apiSecret);

        // Assigning the field is what makes isContextUnusable return false from now on.
        // loadLocationDialog and migrateCmpConfig both read it, so they must come after this line.
        proximityManager = ProximityManager.getInstance(context);
        loadLocationDialog();

        // Cmp config migration - cmp flow
        migrateCmpConfig(context, storedJson, apiJson , cmpMode);

        // Add your event hendler
        if (cmpEventsHandler != null) {
            // A null handler skips this call, so nothing the manager already holds is replaced.
            proximityManager.setCMPEventsHandler(cmpEventsHandler);
        }

    }

    /**
     * Reads the 'com.lorveria.ApiKey' string from the application's manifest meta-data. It returns
     * null in three cases: the package has no meta-data bundle, the key is absent, or the package
     * lookup throws NameNotFoundException.
     */
    private static String getApiKey(Context context){
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String apiKey = bundle == null ? null : bundle.getString(("com.lorveria.ApiKey"));
            return apiKey;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            LogManager.debug("SPTSdkConfigState", "Geoplex could not find the key or secret from the Manifest");
            return null;
        }
    }
    /**
     * Same lookup as getApiKey, for 'com.lorveria.ApiSecret', with the same three null cases. Both
     * methods share one log message, so the log does not tell which value failed.
     */
    private static String getApiSecret(Context context){
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String apiSecret = bundle == null ? null : bundle.getString("com.lorveria.ApiSecret");
            return  apiSecret;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            LogManager.debug("SPTSdkConfigState", "Geoplex could not find the key or secret from the Manifest");
            return null;
        }
    }


    /**
     * Public guard used by most facade methods. It returns true, after an error log, when the
     * context is null or when initSdk has not yet set the manager, so a non-null context alone is
     * not enough.
     */
    public static boolean isContextUnusable(Context context) {
        if (context == null) {
            LogManager.error("ProximityKit", "The context is null, ignoring request");
            return true;
        }
        if (proximityManager == null) {
            LogManager.error("ProximityKit", "Your context is null, ignoring request");
            return true;
        }
        return false;
    }

    // Add location dialog object on the sdk facade
    @Nullable
    static public EvtaZaFacade locationDialog;

    /**
     * Copies the manager's evtaZa reference into the public field. It is called only from initSdk,
     * so the field keeps whatever evtaZa referenced at that init.
     */
    private static void loadLocationDialog(){
        locationDialog = proximityManager.evtaZa;
    }

    /**
     * An Activity is a Context, so the usual guard applies. Any exception from the manager is
     * caught and turned into false with an error log, so callers cannot tell a failure from a
     * plain false result.
     */
    static boolean openCmpSettings(@Nullable Activity activity) {
        if (isContextUnusable(activity)) {
            return false;
        }

        try {
            return proximityManager.openCmpSettings(activity);
        } catch (Exception e) {
            LogManager.error("ProximityKit", "Couldn't start openCMPSettings");
            return false;
        }
    }

    /**
     * Persists credentials and modes before the manager is fetched. Any CMP mode other than notCmp
     * first marks the user as subject to GDPR. Without an Activity, the serverBased and atLaunch
     * modes only log warnings, and the settings below are still written, so init goes on.
     */
    private static void applyInitConfig(Context context,
            LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode, String apiKey, String apiSecret) {
        if (context == null) return;

        // This runs on every init in a CMP mode, so a subject-to-GDPR value changed elsewhere is
        // set back to CMPGDPREnabled at the next such init.
        if (cmpMode != LorveRia.CmpMode.notCmp) {
            // When used as CMP Consider GDPR , by default
            new IabConsentManager().setSubjectToGdpr( ConsentStorage.SubjectToGdpr.CMPGDPREnabled, context);
        }

        // Apply Alerts if not the case
        if (!(context instanceof Activity)) {

            if (locationRequestMode == LorveRia.LocationRequestMode.serverBased) {
                LogManager.warning("ProximityKit" , "An activity shall be passed as context in init methods if 'LocationRequestMode.serverBased' is used !!! Location permissions won't be requested");
            }

            if (cmpMode == LorveRia.CmpMode.atLaunch) {
                LogManager.warning("ProximityKit" , "An activity shall be passed as context in init methods if 'CmpMode.atLaunch' is used !!! Consents won't be requested");
            }
        }

        // Apply the config after generating the necessary warnings
        SdkSettings.setApiKey(context, apiKey);
        // Values are written as given, nulls included. The warnings above do not stop these
        // writes.
        SdkSettings.setApiSecret(context, apiSecret);
        SdkSettings.setLocationRequestMode(context, locationRequestMode);
        SdkSettings.setCmpMode(context, cmpMode);
    }



    /**
     * Both JSON objects must be non-null, or the method returns with no log at all; only then does
     * the mode matter. With notCmp and both JSONs present it only warns, so applyCmpConfig runs
     * solely in a CMP mode.
     */
    private static void migrateCmpConfig(Context context, @Nullable JSONObject storedJson, @Nullable JSONObject refJson , LorveRia.CmpMode cmpMode) {

        if (context == null) return;

        // Migrate CMP consents configuration
        if (refJson != null && storedJson != null) {
                if (cmpMode != LorveRia.CmpMode.notCmp){
                    proximityManager.applyCmpConfig(context, storedJson , refJson);
                }else{
                    LogManager.warning("ProximityKit", "Call confCmpMigration only if Geoplex is used as CMP");
                }
            }
    }

    /**
     * After init, the manager handles activation with the caller's context. Before init, the flag
     * is written straight through DeviceDataManager with the application context. On that second
     * path context must not be null, because getApplicationContext is called on it.
     */
    static void activate(final Context context) {
        LogManager.debug("ProximityKit" , "Calling activate");

        if (proximityManager != null) {
            proximityManager.setActivate(context, true);
        } else {
            DeviceDataManager.setSdkActive(true, context.getApplicationContext());
        }
    }

    /**
     * Reads the flag from DeviceDataManager whether or not init has run, always through the
     * application context.
     */
    static boolean isActivated(final Context context) {
        LogManager.debug("ProximityKit" , "Calling isActivated");

        return DeviceDataManager.isSdkActive(context.getApplicationContext());
    }

    /**
     * Mirror of activate with false: the same two paths and the same non-null context requirement
     * before init.
     */
    static void deactivate(final Context context) {
        LogManager.debug("ProximityKit" , "Calling deactivate");

        if (proximityManager != null) {
            proximityManager.setActivate(context, false);
        } else {
            DeviceDataManager.setSdkActive(false, context.getApplicationContext());
        }
    }

    /**
     * Returns true only when the manager exists and its call did not throw. The debug log is
     * written after the call. When the call throws, the error log is followed by the 'before
     * initialisation' warning as well, since both failures fall through to the same final lines.
     */
    static boolean updateAndroidPermissions(@Nullable Activity activity, @NonNull String[] permissions) {
        if (proximityManager != null) {
            try {
                proximityManager.updateAndroidPermissions(activity, permissions);
                LogManager.debug("ProximityKit" , "Calling updateAndroidPermissions");

                return true;
            } catch (Exception e) {
                LogManager.error("ProximityKit", "Couldn't start updatePermission");
            }
        }
        LogManager.warning("ProximityKit" , "updatePermission called before initialisation");
        return false;
    }

    /**
     * A null manager and a null activity both fall through to the same warning and false. On
     * success, the true or false comes from requestOnDemandLocation.
     */
    static boolean requestLocationPermissions(@Nullable Activity activity) {
        try {
            if (proximityManager != null && activity != null) {
                LogManager.debug("ProximityKit" , "Calling requestLocationPermissions");

                return proximityManager.requestOnDemandLocation(activity);
            }
        } catch (Exception e) {
            LogManager.error("ProximityKit", "Couldn't start requestLocationPermissions");
        }
        LogManager.warning("ProximityKit" , "requestLocationPermissions called before initialisation");
        return false;
    }

    /**
     * The serverBased check comes first, so with that mode this returns false even after init. The
     * mode read, the null checks and the request all sit inside one try, so any exception becomes
     * false after an error log and a warning log.
     */
    static boolean requestForegroundLocationPermission(@Nullable Activity activity){
        try {
            if (SdkSettings.getLocationRequestMode(activity) == LorveRia.LocationRequestMode.serverBased) {
                // Server based
                LogManager.warning("ProximityKit","The SDK config is set to ServerBased");
                return false;
            }

            if (proximityManager != null && activity != null) {

                LogManager.debug("ProximityKit" , "Calling requestBackgroundLocPermission");

                return proximityManager.requestForegroundLocPermission(activity);
            }
        } catch (Exception e) {
            LogManager.error("ProximityKit", "Couldn't start requestForegroundLocPermission");
        }
        LogManager.warning("ProximityKit" , "requestLocationPermissions called before initialisation");
        return false;
    }

    /**
     * Same order of checks as the foreground variant. Only the manager method and the error text
     * differ.
     */
    static boolean requestBackgroundLocationPermission(@Nullable Activity activity) {
        try {
            if (SdkSettings.getLocationRequestMode(activity) == LorveRia.LocationRequestMode.serverBased) {
                // Server based
                LogManager.warning("ProximityKit","The SDK config is set to ServerBased");
                return false;
            }

            if (proximityManager != null && activity != null) {

                LogManager.debug("ProximityKit" , "Calling requestBackgroundLocPermission");

                return proximityManager.requestBackgroundLocPermission(activity);
            }
        } catch (Exception e) {
            LogManager.error("ProximityKit", "Couldn't start requestBackgroundLocPermission");
        }
        LogManager.warning("ProximityKit" , "requestLocationPermissions called before initialisation");
        return false;
    }

    /**
     * Third copy of the pattern, calling requestBackgroundLocPermissionNoDialog. A serverBased
     * mode again returns false before the manager is consulted.
     */
    static boolean requestBackgroundLocationPermissionNoDialog(@Nullable Activity activity) {
        try {
            if (SdkSettings.getLocationRequestMode(activity) == LorveRia.LocationRequestMode.serverBased) {
                // Server based
                LogManager.warning("ProximityKit","The SDK config is set to ServerBased");
                return false;
            }

            if (proximityManager != null && activity != null) {

                LogManager.debug("ProximityKit" , "Calling requestBackgroundLocPermission");

                return proximityManager.requestBackgroundLocPermissionNoDialog(activity);
            }
        } catch (Exception e) {
            LogManager.error("ProximityKit", "Couldn't start requestBackgroundLocPermissionNoDialog");
        }
        LogManager.warning("ProximityKit" , "requestLocationPermissions called before initialisation");
        return false;
    }

    // CMP set Consent data
    // IABTfv2
    public static String getIabParsedPurposeConsents(Context context){
       // The IAB string readers return an empty string for a null context and need no init. A new
       // IabConsentManager is built on each call and given the application context.
       if (context == null) return "";

        LogManager.debug("ProximityKit", "Calling getIABParsedPurposeConsents");

        return new IabConsentManager().getParsedPurposeConsents(context.getApplicationContext());
    }

    public static String getIabParsedVendorConsents(Context context){
        if (context == null) return "";

        LogManager.debug("ProximityKit", "Calling getIABParsedVendorConsents");

        return new IabConsentManager().getParsedVendorConsents(context.getApplicationContext());
    }

    public static String getIabConsentString(@Nullable Context context){
        if (context == null) return "";

        LogManager.debug("ProximityKit", "Calling getIABConsentString");

        return new IabConsentManager().getConsentString(context.getApplicationContext());
    }

    /**
     * Reads the stored consent string and hands it, with the vendor id, to ConsentsManager for the
     * check. The Cmp and Stored variants below differ only in which ConsentsManager method
     * receives that same string.
     */
    public static boolean isConsentGivenForIabVendor(Context context, int vendorId){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForIABVendor for IABVendor: " + vendorId);

        return ConsentsManager.isVendorConsentGiven(vendorId, new IabConsentManager().getConsentString(context.getApplicationContext()));
    }

    public static boolean isConsentGivenForIabPurpose(Context context, int purposeId){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForIABPurpose for IABPurpose: " + purposeId);

        return ConsentsManager.isPurposeConsentGiven(purposeId, new IabConsentManager().getConsentString(context.getApplicationContext()));
    }

    public static boolean isConsentGivenForIabVendorCmp(Context context, int vendorId){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForIABVendor for IABVendor: " + vendorId);

        return ConsentsManager.isVendorConsentGivenCmp(vendorId, new IabConsentManager().getConsentString(context.getApplicationContext()));
    }

    public static boolean isConsentGivenForIabPurposeCmp(Context context, int purposeId){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForIABPurpose for IABPurpose: " + purposeId);

        return ConsentsManager.isPurposeConsentGivenCmp(purposeId, new IabConsentManager().getConsentString(context.getApplicationContext()));
    }

    public static boolean isConsentGivenForIabPurposeStored(Context context, int purposeId){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForIABPurpose for IABPurpose: " + purposeId);

        return ConsentsManager.isPurposeConsentGivenStored(purposeId, new IabConsentManager().getConsentString(context.getApplicationContext()));
    }

    /**
     * Unlike the other IAB checks, this one needs init. With no manager it returns false without
     * any warning, because the && short-circuits before hasStoredValue.
     */
    public static boolean isConsentGivenForPurposeStack(Context context, int iabPurposeStack){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForPurposeStack for IABPurposeStack: " + iabPurposeStack);

        return proximityManager != null && proximityManager.hasStoredValue(context.getApplicationContext(), iabPurposeStack);
    }

    /**
     * Reads the IAB TCF v2 key 'IABTCF_SpecialFeaturesOptIns' through IabConsentManager.isBitSet,
     * passing featureId through unchanged. Unlike the consent checks above, it writes no log.
     */
    public static boolean isIabSpecialFeatureOptedIn(Context context, int featureId) {
        if (context == null) return false;
        return IabConsentManager.isBitSet(context, "IABTCF_SpecialFeaturesOptIns", featureId);
    }

    /**
     * Same isBitSet lookup, on the purpose legitimate-interest key, with purposeId passed
     * unchanged.
     */
    public static boolean isLegitimateInterestGivenForIabPurpose(Context context, int purposeId) {
        if (context == null) return false;
        return IabConsentManager.isBitSet(context, "IABTCF_PurposeLegitimateInterests", purposeId);
    }

    /**
     * Same isBitSet lookup, on the vendor legitimate-interest key, with vendorId passed unchanged.
     */
    public static boolean isLegitimateInterestGivenForIabVendor(Context context, int vendorId) {
        if (context == null) return false;
        return IabConsentManager.isBitSet(context, "IABTCF_VendorLegitimateInterests", vendorId);
    }

    // Custom vendors purposes
    static boolean isConsentGivenForCustomVendor(Context context, String vendor){
        // Custom vendors are checked by name through a fresh IabConsentManager. This works without
        // init and returns false for a null context.
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForCustomVendor for vendor: " + vendor);

        return new IabConsentManager().isConsentGivenForCustomVendor(vendor, context.getApplicationContext());
    }

    /**
     * Purpose counterpart of the custom vendor check, with the same null and no-init behaviour.
     */
    static boolean isConsentGivenForCustomPurpose(Context context, String purpose){
        if (context == null) return false;

        LogManager.debug("ProximityKit", "Calling isConsentGivenForCustomPurpose for purpose: " + purpose);

        return new IabConsentManager().isConsentGivenForCustomPurpose(purpose, context.getApplicationContext());
    }

    /**
     * Before init, the value is parked as pending in the ConsentsManager singleton and false is
     * returned even though the value was kept. After init, the call is refused with false when
     * SdkSettings reports CMP mode. Otherwise the manager applies the value and true is returned.
     */
    static boolean setSdkConsent(Context context, boolean hasConsent){

        if (context == null) return false;

        Context contextLocal = context.getApplicationContext();

        if (proximityManager == null) {
            // Just store pending consend value
            ConsentsManager.getInstance().setPendingSdkConsent(hasConsent);
            return false;
        }

        if (SdkSettings.isCmpEnabled(contextLocal)){
            Log.d("ProximityKit", "-setGeoplexConsent can only be called if LorveRia is not used as CMP");
            return false;
        }

        // send legacy consent - flow not using a Cmp
        LogManager.debug("ProximityKit" , "Calling setGeoplexConsent as: " + hasConsent);
        proximityManager.setConsent(contextLocal, hasConsent);

        return true;
    }


    /**
     * Reads through ConsentsManager with the application context and does not depend on init.
     */
    static boolean getSdkConsent(Context context){

        if (context == null) return false;

        Context contextLocal = context.getApplicationContext();
        LogManager.debug("ProximityKit" , "Calling getGeoplexConsent");
        return ConsentsManager.getSdkConsent(contextLocal);

    }

    /**
     * Same three outcomes as setSdkConsent: pending and false before init, false in CMP mode, and
     * true after writing. The value is written through a new IabConsentManager rather than the
     * manager. The log warns that it has no effect when the CMP uses IAB TCF v2.
     */
    static boolean setGeoMediaConsent(Context context, boolean hasConsent) {

        if (context == null) return false;

        Context contextLocal = context.getApplicationContext();

        if (proximityManager == null) {
            // store something to be aplied afterwards
            ConsentsManager.getInstance().setPendingGeoMediaConsent(hasConsent);
            return false;
        }

        if (SdkSettings.isCmpEnabled(contextLocal)) {
            // Send warning and do nosing
            Log.d("LorveRia", " - setGeoMediaConsent can only be called if LorveRia is not used as CMP");
            return false;
        }

        // send consent directly if the SDK is not used as CMP
        LogManager.debug("ProximityKit" , "Calling setGeoMediaConsent as: " + hasConsent);
        LogManager.warning("ProximityKit", "Warning: If your CMP provider is using IABTcf v2, this function will have no effect on the sdk behavior");
        new IabConsentManager().setGeoMediaConsent(hasConsent, contextLocal);
        return true;
    }

    /**
     * Static ConsentsManager read with the application context; works before init.
     */
    static boolean getGeoMediaConsent(Context context){

        if (context == null) return false;

        Context contextLocal = context.getApplicationContext();
        LogManager.debug("ProximityKit" , "Calling getGeoMediaConsent");
        return ConsentsManager.getGeoMediaConsent(contextLocal);
    }

    /**
     * Mirrors setGeoMediaConsent without the TCF warning: pending before init, refused in CMP
     * mode, and otherwise stored via a new IabConsentManager with true returned.
     */
    static boolean setGeoDataConsent(Context context, boolean hasConsent) {

        if (context == null) return false;

        Context contextLocal = context.getApplicationContext();

        if (proximityManager == null) {
            // store something to be aplied afterwards

            ConsentsManager.getInstance().setPendingGeoDataConsent(hasConsent);
            return false;
        }

        if (SdkSettings.isCmpEnabled(contextLocal)) {
            // Send warning and do nosing
            Log.d("ProximityKit", " - setGeoDataConsent can only be called if LorveRia is not used as CMP");
            return false;
        }

        // send consent directly if the SDK is not used as CMP
        LogManager.debug("ProximityKit" , "Calling setGeoDataConsent as: " + hasConsent);
        new IabConsentManager().setGeoDataConsent(hasConsent, contextLocal);
        return true;
    }

    /**
     * Static ConsentsManager read with the application context; works before init.
     */
    static boolean getGeoDataConsent(Context context){

        if (context == null) return false;

        Context contextLocal = context.getApplicationContext();
        LogManager.debug("ProximityKit" , "Calling getGeoDataConsent");
        return ConsentsManager.getGeoDataConsent(contextLocal);
    }

    // Whether the user is subject to GDPR
    public static boolean isSubjectToGdpr(@Nullable Context context){

        // Logged before the null check, so a null context still produces the debug line. Only
        // CMPGDPREnabled maps to true; every other stored value gives false.
        LogManager.debug("ProximityKit", "Calling isSubjectToGDPR");

        if (context == null) return false;

        switch (new IabConsentManager().getSubjectToGdpr(context.getApplicationContext())) {
            case CMPGDPREnabled:
                return true;
            default:
                return false;
        }
    }

    // Starts the CMP
    static boolean startCmp(@Nullable Activity activity) {

        // Logs before the guard, so a rejected call still shows 'Calling startCmp'. As in
        // openCmpSettings, exceptions from the manager become false.
        LogManager.debug("ProximityKit" , "Calling startCmp");

        if (isContextUnusable(activity)) {
            return false;
        }

        try {
            return proximityManager.startCmp(activity);
        } catch (Exception e) {
            LogManager.error("ProximityKit", "Couldn't start startCmp");
            return false;
        }
    }

    /**
     * Works before init because the manager comes from getInstance. LocalBroadcastManager delivers
     * only in-process intents whose action is SPTGarraDor.BROADCAST_ACTION_KEY. Local channel
     * data is cleared right after registering. The receiver stays registered until the caller
     * unregisters it.
     */
    static void registerGarraDorListener(Context context, BroadcastReceiver garraDorListener){
        // Both arguments are needed; if either is null the method returns silently, with no log.
        if (context == null || garraDorListener == null) return;

        LogManager.debug("ProximityKit" , "Calling registerGarraDorListener");

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SPTGarraDor.BROADCAST_ACTION_KEY);

        LocalBroadcastManager.getInstance(context).registerReceiver(garraDorListener, intentFilter);

        ProximityManager.getInstance(context).clearLocalData(context);
    }

    /**
     * Needs init, unlike registerGarraDorListener. Only local intents with exactly this
     * action reach the receiver. Nothing in this class unregisters it.
     */
    static void registerDepartmentBroadcastReceiver(Context context, BroadcastReceiver departmentChangeReceiver) {
        if (isContextUnusable(context)) return;

        // Checked after the init guard, so a null receiver passed before init logs the init error
        // rather than returning quietly.
        if (departmentChangeReceiver == null) {
            return;
        }

        LogManager.debug("ProximityKit" , "Calling registerDepartmentBroadcastReceiver");

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selnovan.broadcast.DEPARTMENT_CALLBACK");

        LocalBroadcastManager.getInstance(context).registerReceiver(departmentChangeReceiver, intentFilter);
    }

    /**
     * Same pattern as the department receiver, for the PLACE_CALLBACK action. It needs init, a
     * null receiver is ignored, and nothing here unregisters it.
     */
    static void registerPlaceBroadcastReceiver(Context context, BroadcastReceiver placeBroadcastReceiver) {
        if (isContextUnusable(context)) return;


        if (placeBroadcastReceiver == null) {
            return;
        }

        LogManager.debug("ProximityKit" , "Calling registerPlaceBroadcastReceiver");

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selnovan.broadcast.PLACE_CALLBACK");

        LocalBroadcastManager.getInstance(context).registerReceiver(placeBroadcastReceiver, intentFilter);
    }

    /**
     * Needs init. A null SPTExtraIds is dropped silently, and the manager receives the application
     * context rather than the caller's context.
     */
    static void setExtraIds(final Context context, final SPTExtraIds extraIds) {
        if (isContextUnusable(context)) return;

        if (extraIds == null) {
            return;
        }

        Context contextLocal = context.getApplicationContext();

        proximityManager.setExtraIds(contextLocal, extraIds);
    }

}
