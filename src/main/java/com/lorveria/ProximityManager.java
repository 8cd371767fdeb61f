/*
 * Runs a location-and-consent SDK as one instance per process, and building that instance performs
 * the whole startup. Startup creates device state, the API client, the consent, CMP, data and
 * permission managers in a fixed order, then starts fetching the advertising id. When that id
 * arrives, listening starts and device data, geo data and stored errors are posted. Location fixes
 * come in through onLocationReceived, get an IP address attached, and, if the data manager accepts
 * them, are saved and sent with beacon events. Each successful device post reconfigures the
 * subsystems, and permission or preference changes lead back to that post through a 500 ms
 * debouncer.
 */
package com.lorveria;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beacon.BeaconSetup;
import callbacks.ApiCallback;
import app.device2.DeviceDataManager;
import app.device2.SdkSettings;
import app.device2.SystemState;
import reporting.ApiError;
import reporting.ErrorHandler;
import app.geodata.DataManager;
import id.IpAddressResolver;
import id.LocationStore;
import cmp.consent.RegionListener;
import garrador.LocalChannelManager;
import location.BaseLocationManager;
import location.LocationReceivedListener;
import model.Location2;
import app.evtaza.EvtaZaFacade;
import app.evtaza.EvtaZaPrefs;
import app.location.permission.BasePermissionChecker;
import app.location.permission.LocationPermissionUtils;
import beacon2.BeaconsManager;
import app.remote.RemoteParameters;
import scheduling.Debouncer;

import com.lorveria.cmp.CmpManager;
import com.lorveria.consents.ConsentsManager;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.PrefsHelper;
import com.lorveria.iab.IabConsentData;
import com.lorveria.network.ApiManager;
import com.lorveria.permissions.LocPermissionManager;
import com.lorveria.toolbox.SPTExtraIds;

import java.util.Date;

import org.json.JSONObject;

public class ProximityManager
        implements LocationReceivedListener, RegionListener, ConsentsManager.ConsentsListener {

    /**
     * Message of the Error passed to the CMP events handler when the device post errors or fails.
     */
    private static final String DEVICE_CONFIG_ERROR = "[LorveRia] Can't get Device Configuration";


    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ProximityManager instance;

    private LocPermissionManager locPermissionManager;
    /**
     * Comes from BaseLocationManager.getInstance with this passed as its last argument;
     * stopListening fetches it again before stopping updates.
     */
    private BaseLocationManager locationTracker;

    private CmpManager cmpManager;
    private ConsentsManager consentsManager;

    public ApiManager apiManager;
    /**
     * Holds the device and privacy ids, the loaded device state and the enabled flag; created
     * before apiManager, which is built from its privacy id.
     */
    private DeviceDataManager deviceState;
    DataManager dataManager;

    public EvtaZaFacade evtaZa = new EvtaZaFacade();

    /**
     * Delays updateDeviceData so that permission and preference changes arriving within 500 ms of
     * each other collapse into a single device post.
     */
    private Debouncer debouncer = new Debouncer(500);
    private final IabConsentData iabManager = new IabConsentData();
    /**
     * Status value that changeStatusListener passes to InitStatusLogger.logManagerStatus and then
     * replaces with the value it returns.
     */
    private boolean started = false;

    /**
     * Private, so only getInstance creates it; LogManager is initialised first so that every later
     * startup step can log.
     */
    private ProximityManager(@NonNull Context context) {
        LogManager.init(context);
        LogManager.log("ProximityManager", "init in: " + "Release", LogManager.Level.DEBUG);
        startSdk(context);
    }

    /**
     * Runs the startup on the caller's thread. An exception is turned into an ApiError and handed
     * to ErrorHandler instead of escaping, so getInstance still returns an instance, though every
     * manager after the failing step stays unset.
     */
    private void startSdk(@NonNull Context context) {
        Runnable runnable = () -> runFinishInit(context);

        try {
            runnable.run();
        } catch (Exception e) {
            ApiError error = new ApiError(
                    "Android ProximityManager",
                    "Error while starting the sdk",
                    e.toString(),
                    null);

            new ErrorHandler(context).handleError(context, error);
        }
    }

    private void runFinishInit(final Context context) {
        finishInit(context);
    }

    /**
     * Order matters: deviceState comes before apiManager, which needs the privacy id; apiManager
     * comes before dataManager and cmpManager; consentsManager comes before cmpManager. The
     * lifecycle callback, the GPS consent request and the EvtaZa prompt only happen when the
     * caller passed an Activity; an application context skips all three.
     */
    private void finishInit(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        LogManager.log("ProximityManager", "finishInit", LogManager.Level.DEBUG);
        // Increments the SystemState counter and persists it before any manager is built.
        SystemState.getInstance(applicationContext).increment();
        SystemState.getInstance(applicationContext).saveToPrefs(applicationContext);
        deviceState = new DeviceDataManager(applicationContext);
        apiManager = new ApiManager(applicationContext, deviceState.getPrivacyId());
        consentsManager = new ConsentsManager(applicationContext, iabManager, this);
        dataManager = new DataManager(applicationContext, apiManager);

        // this implements LocationReceivedListener, which is how tracked fixes come back to
        // onLocationReceived.
        locationTracker = BaseLocationManager.getInstance(applicationContext, iabManager, this);

        locPermissionManager = new LocPermissionManager(applicationContext);
        locPermissionManager.refreshPermState(applicationContext);

        cmpManager = new CmpManager(applicationContext, consentsManager, apiManager, this);
        cmpManager.resendConsents(applicationContext);

        evtaZa.clearEvtaZaState(applicationContext);

        initSubsystems(applicationContext);

        // Passes the caller's original context rather than the application context. The fetch
        // callback carries it through configureWithGaid into updateDeviceData, whose Activity
        // check can then start the launch CMP.
        updateDeviceGaid(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            registerActivityCallbacks(activity);

            boolean storedConsent = consentsManager.getStoredConsent(context);
            locPermissionManager.requestGpsConsent(activity, storedConsent);

            // The EvtaZa prompt is shown when on-demand location is server-based, or when location
            // on demand is turned off entirely.
            if (LocPermissionManager.Companion.isOnDemandServerBased(applicationContext) || !SdkSettings.isLocationOnDemand(context)) {
                evtaZa.showIfNeeded(activity);
            }
        }

        // Runs last, so that startListening inside updatePermissions sees every manager already
        // built.
        checkAndUpdatePermissions(applicationContext);
    }

    private void registerActivityCallbacks(@NonNull Activity activity) {
        try {
            // re-check the CMP each time an activity is resumed
            activity.getApplication()
                    .registerActivityLifecycleCallbacks(
                            new InitStatusLogger.EmptyActivityCallbacks() {
                                @Override
                                public void onActivityResumed(@NonNull Activity activity) {
                                    // No CMP request is scheduled on resume until consentStore
                                    // holds CMP data.
                                    if (cmpManager.consentStore.cmpData != null) {
                                        cmpManager.scheduleCmpRequest(activity, false);
                                    }
                                }
                            });
        } catch (Exception e) {
            // A failed registration is only logged; startup carries on without the resume hook.
            LogManager.error("ProximityManager", "Couldn't Register Activity Callbacks correctly");
        }
    }

    /**
     * A null array from the checker skips updatePermissions entirely, including its startListening
     * call.
     */
    private void checkAndUpdatePermissions(@NonNull Context context) {
        LogManager.log("ProximityManager", "checkAndUpdatePermissions", LogManager.Level.DEBUG);
        String[] androidPermissions = new BasePermissionChecker().getNotGrantedPermissions(context);
        if (androidPermissions != null) updatePermissions(context, androidPermissions);
    }

    /**
     * Each fine or coarse location entry stamps the current time as the foreground grant time, and
     * every entry is marked as requested. A changed permission status then schedules the debounced
     * device post, and listening is retried in all cases.
     */
    private void updatePermissions(@Nullable Context context, @NonNull String[] androidPermissions) {
        if (context == null) return;

        LogManager.log("ProximityManager", "********* Update Android Permissions ********", LogManager.Level.DEBUG);
        for (String p : androidPermissions) {
            if (p.equals(Manifest.permission.ACCESS_FINE_LOCATION) || p.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                EvtaZaPrefs.INSTANCE.setForegroundGrantTime(context, System.currentTimeMillis());
            }
            new BasePermissionChecker().markPermissionRequested(context, p);
        }
        // An unchanged status skips the device post but still falls through to startListening.
        if (locPermissionManager.isStatusChanged(context)) {
            // the task resets the debouncer before posting the device data
            this.debouncer.debounce(createPermissionUpdateTask(context));
        }
        startListening(context);
    }

    /**
     * Runs once the advertising id fetch completes. Listening is attempted first, then device
     * data, geo data and stored errors are posted in that order.
     */
    private void configureWithGaid(@NonNull Context context) {
        LogManager.log("ProximityManager", "configure With GAID: " + deviceState.getDeviceId(), LogManager.Level.DEBUG);
        startListening(context.getApplicationContext());
        updateDeviceData(context);
        sendGeoData(context);
        postErrors(context);
    }

    private void onGaidFetched(@NonNull Context context) {
        configureWithGaid(context);
    }

    /**
     * Stores whatever status InitStatusLogger returns, so the next call is compared against it.
     */
    private void changeStatusListener(@NonNull Context context) {
        started = InitStatusLogger.logManagerStatus(context, deviceState, started, cmpManager, locPermissionManager);
    }

    /**
     * Updates start only when both the tracker's own check and isReadyForLocation pass; otherwise
     * nothing happens.
     */
    private void startListening(@NonNull Context context) {
        LogManager.log("ProximityManager", "************ startListeningForLocations ****************", LogManager.Level.DEBUG);

        if (this.locationTracker.canLaunchLocationUpdate() && isReadyForLocation(context))
            locationTracker.startLocationUpdates(context);
    }

    /**
     * Returns true only when the SDK is active, device state is loaded, location is allowed always
     * or as fine without background, stored consent is true, and the SDK is enabled. For example,
     * with fine-only permission, consent true and everything else set but isSdkEnabled false, the
     * result is false and the inputs are logged.
     */
    private boolean isReadyForLocation(@NonNull Context context) {
        boolean storedConsent = consentsManager.getStoredConsent(context);
        boolean locationAlways = new LocationPermissionUtils().isAlwaysLocationAllowed(context) || new LocationPermissionUtils().hasFineWithoutBackground(context);
        boolean hasDeviceState = DeviceDataManager.isSdkActive(context) && deviceState.deviceState != null;
        boolean responsePost = hasDeviceState && locationAlways && storedConsent && deviceState.isSdkEnabled();
        if (!responsePost) {
            LogManager.log("ProximityManager", "- DeviceDataManager isActive: " + DeviceDataManager.isSdkActive(context), LogManager.Level.DEBUG);
            LogManager.log("ProximityManager", "- isActivated: " + DeviceDataManager.isSdkActive(context), LogManager.Level.DEBUG);
            LogManager.log("ProximityManager", "- mDeviceState != null: " + (deviceState.deviceState != null), LogManager.Level.DEBUG);
            LogManager.log("ProximityManager", "- loc always || in Use: " + locationAlways, LogManager.Level.DEBUG);
            LogManager.log("ProximityManager", "- this.isSdkEnabled(): " + deviceState.isSdkEnabled(), LogManager.Level.DEBUG);
            LogManager.log("ProximityManager", "- consent: " + storedConsent, LogManager.Level.DEBUG);
        }
        LogManager.log("ProximityManager", "=> isReadyForLocation: " + responsePost, LogManager.Level.DEBUG);
        return responsePost;
    }

    /**
     * Replaces the tracker field with a fresh getInstance result for the given context before
     * stopping updates.
     */
    private void stopListening(@NonNull Context context) {
        LogManager.log("ProximityManager", "stopListeningForLocation", LogManager.Level.DEBUG);
        this.locationTracker = BaseLocationManager.getInstance(context, iabManager, this);
        locationTracker.stopLocationUpdates(context);
    }

    /**
     * An id that is null or empty starts a fetch instead of sending. The fetch callback runs
     * configureWithGaid, which calls this method again with the id in place.
     */
    private void sendGeoData(@NonNull Context context) {
        LogManager.log("GeoDataAPI", "*********** Send Geo Data ***********", LogManager.Level.DEBUG);
        String gaid = deviceState.getDeviceId();
        if (gaid == null || gaid.isEmpty()) {
            LogManager.log("GeoDataAPI", "- mGAID NULL: -> fetch and return", LogManager.Level.DEBUG);
            updateDeviceGaid(context);
            return;
        }
        LogManager.log("GeoDataAPI", "- mGAID: " + deviceState.getDeviceId(), LogManager.Level.DEBUG);
        dataManager.sendGeoData(context, deviceState.identity);

    }

    private void postBeaconEvents(@NonNull Context context) {
        LogManager.log("ProximityManager", "postBeaconEventsApi", LogManager.Level.DEBUG);
        // Sends beacon events tagged with both the device id and the privacy id.
        dataManager.postBeaconEvents(context, deviceState.getDeviceId(), deviceState.getPrivacyId());
    }

    private void updateDeviceGaid(@NonNull Context context) {
        LogManager.log("ProximityManager", "updateDeviceManagerGAID", LogManager.Level.DEBUG);
        // Asynchronous: onGaidFetched runs in the fetch callback, not before this method returns.
        deviceState.fetchAdId(context, () -> onGaidFetched(context));
    }

    /**
     * Posts device parameters when deviceState decides they should be sent and a device id exists.
     * The success handler then reapplies the server response across the subsystems. When no post
     * is made and the context is an Activity, the launch-time CMP starts instead.
     */
    private void updateDeviceData(@Nullable Context context) {
        LogManager.log("ProximityManager", "postDeviceDataApi", LogManager.Level.DEBUG);

        // The consent update time and CMP consent status are read here and go into the post
        // parameters.
        Long consentUpdated = this.consentsManager.consentStorage.getUpdateTime();
        int consentStatus = this.cmpManager.consentStore.consentStatus;


        // Nothing is posted or started, not even the CMP, until dataManager has both a last
        // location and geo data.
        if (this.dataManager.getLastLocation() == null || this.dataManager.getGeoData() == null) return;

        final JSONObject params = deviceState.buildPostParams(context, consentsManager, dataManager, consentUpdated, consentStatus);

        if (deviceState.shouldPostDevice(context, params) && deviceState.getDeviceId() != null) {
            apiManager.postDevice(context, params, new ApiCallback() {
                @Override
                public void onSuccess(Context context, JSONObject deviceObj) {
                    consentsManager.applyDeviceResponse(context, deviceObj);
                    // The flag is captured before applySdkConfig so that applyEnabled runs only on
                    // a change: going from true to false stops updates, and going from false to
                    // true tries to start them.
                    boolean wasEnabled = deviceState.isSdkEnabled();
                    deviceState.applySdkConfig(context, deviceObj);
                    if (wasEnabled != deviceState.isSdkEnabled()) applyEnabled(context, deviceState.isSdkEnabled());
                    // Parameters are saved only after a successful post; errors and failures leave
                    // the saved set unchanged.
                    deviceState.saveSentParams(context, params);
                    RemoteParameters.Companion.getInstance(context).apply(deviceObj);
                    // Refresh beacon manager with new parameters in case they are updated
                    initSubsystems(context.getApplicationContext());
                    locPermissionManager.applyServerConfig(context, deviceObj);
                    locPermissionManager.setLocationStatus(context);
                    cmpManager.fetchCmpConfig(context, apiManager);
                    BeaconsManager.applyConfig(context, deviceObj);
                    LorveRia.CmpMode mode = SdkSettings.getCmpMode(context);
                    boolean notAtLaunch = LorveRia.CmpMode.atLaunch != mode;
                    // Only outside atLaunch CMP mode and with an Activity; when requestGpsConsent
                    // returns false, the status is logged right away.
                    if (context instanceof Activity && notAtLaunch) {
                        boolean storedConsent = consentsManager.getStoredConsent(context);
                        if (!locPermissionManager.requestGpsConsent((Activity) context, storedConsent)) {
                            changeStatusListener(context);
                        }
                    }
                    consentsManager.syncConsents(context);
                    evtaZa.updateConfig(context, deviceObj);

                    startListening(context);
                }

                @Override
                public void onError(final Context context, ApiError error) {
                    // Stores the time of the failed attempt, even when the context is null. With a
                    // context and a CMP handler, the handler hears of the failure and the status
                    // is logged; with a context but no handler, only the status is logged; with a
                    // null context, the method returns.
                    deviceState.saveLastPostAttempt(context, new Date().getTime());
                    if (context != null && cmpManager.cmpEventsHandler != null) {
                        Error CMPError = new Error(DEVICE_CONFIG_ERROR);
                        cmpManager.cmpEventsHandler.onCMPCompletion(false, CMPError);
                    } else if (context == null) {
                        return;
                    }
                    changeStatusListener(context);
                }

                @Override
                public void onFailure(final Context context) {
                    // Same branches as onError, except that no attempt time is saved.
                    if (context != null && cmpManager.cmpEventsHandler != null) {
                        Error CMPError = new Error(DEVICE_CONFIG_ERROR);
                        cmpManager.cmpEventsHandler.onCMPCompletion(false, CMPError);
                    } else if (context == null) {
                        return;
                    }
                    changeStatusListener(context);
                }
            });
            // The return keeps the launch CMP below from starting once a post has been sent.
            return;
        }

        // Reached when the post is skipped, for example because parameters have not changed or
        // there is no device id.
        if (context instanceof Activity) {
            cmpManager.startCmp((Activity) context, CmpManager.CmpDisplayType.atLaunch);
        }
    }

    private void postErrors(@NonNull Context context) {
        // Nothing is posted when apiManager has no error handler.
        if (apiManager.getErrorHandler() == null) return;
        apiManager.getErrorHandler().postErrors(context, deviceState.getDeviceId(), deviceState.getPrivacyId(), apiManager);
        LogManager.log("ProximityManager", "postErrorsApi", LogManager.Level.DEBUG);
    }

    /**
     * The local class captures the given context, possibly null, for the later updateDeviceData
     * call.
     */
    private Runnable createPermissionUpdateTask(@Nullable Context context) {
        class ReinitTask implements Runnable {
            @Override
            public void run() {
                debouncer = new Debouncer(500);
                updateDeviceData(context);
            }
        }
        return new ReinitTask();
    }

    //------------------INIT METHODS----------------------//
    public static ProximityManager getInstance(@NonNull Context context) {
        // The first check avoids locking once the instance exists, and the second, under the lock,
        // stops two threads from both constructing it. Only the first caller's context drives
        // startup; contexts passed later are ignored.
        if (instance == null) {
            synchronized (ProximityManager.class) {
                if (instance == null) {
                    instance = new ProximityManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Saves the flag only when it differs from the stored one, so repeating the same value does
     * nothing. Deactivating always stops updates, while activating only attempts a start, which
     * isReadyForLocation can still block.
     */
    void setActivate(@NonNull Context context, boolean activate) {
        LogManager.log("ProximityManager", "************ Set Activate ****************", LogManager.Level.VERBOSE);
        LogManager.log("ProximityManager", "- activate: " + activate, LogManager.Level.VERBOSE);
        LogManager.log("ProximityManager", "- isActive(): " + DeviceDataManager.isSdkActive(context), LogManager.Level.VERBOSE);

        if (activate == DeviceDataManager.isSdkActive(context)) return;

        DeviceDataManager.setSdkActive(activate, context);
        if (activate) {
            startListening(context);
        } else {
            stopListening(context);
        }
    }

    private void applyEnabled(@NonNull Context context, boolean enabled) {
        LogManager.log("ProximityManager", "setEnabled : " + enabled, LogManager.Level.DEBUG);
        // Called only when the enabled flag changed; starts or stops location updates accordingly.
        if (enabled) {
            // Starting still depends on isReadyForLocation, which also checks isSdkEnabled.
            startListening(context);
        } else {
            stopListening(context);
        }
    }

    /**
     * Entry point for permission results: the same handling as at startup, followed by a status
     * log through changeStatusListener.
     */
    void updateAndroidPermissions(@NonNull Context context, @NonNull String[] androidPermissions) {
        LogManager.log("ProximityManager", "********* Update Android Permissions ********", LogManager.Level.DEBUG);
        updatePermissions(context, androidPermissions);
        changeStatusListener(context);
    }

    /**
     * Below Android 10 the legacy foreground request is made first and its result ignored; on
     * every version the returned value comes from showEvtaZaOrRequest.
     */
    public boolean requestBackgroundLocPermission(@NonNull Activity activity) {
        LogManager.log("ProximityManager", "requestBackgroundLocationPermission", LogManager.Level.VERBOSE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            locPermissionManager.requestForegroundPermissionLegacy(activity);
        return locPermissionManager.showEvtaZaOrRequest(activity);
    }


    /**
     * Below Android 10 there is no separate background location permission, so the legacy
     * foreground result is returned. From Android 10 on, the background permission is requested
     * directly without going through showEvtaZaOrRequest.
     */
    public boolean requestBackgroundLocPermissionNoDialog(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return locPermissionManager.requestForegroundPermissionLegacy(activity);
        else {
            LogManager.log("ProximityManager", "requestBackgroundLocationPermission", LogManager.Level.VERBOSE);
            return locPermissionManager.requestBackgroundPermission(activity);
        }
    }

    /**
     * On older versions the legacy request runs first; the returned value always comes from
     * requestForegroundPermission.
     */
    public boolean requestForegroundLocPermission(@NonNull Activity activity) {
        LogManager.log("ProximityManager", "requestBackgroundLocationPermission", LogManager.Level.VERBOSE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            locPermissionManager.requestForegroundPermissionLegacy(activity);
        return locPermissionManager.requestForegroundPermission(activity);
    }

    void setCMPEventsHandler(LorveRia.CMPEventsHandler CMPEventsHandler) {
        LogManager.log("ProximityManager", "setCMPEventsHandler", LogManager.Level.DEBUG);
        // A handler set while cmpManager is null, for example after a startup that failed early,
        // is dropped.
        if (cmpManager != null) {
            cmpManager.cmpEventsHandler = CMPEventsHandler;
        }
    }

    /**
     * Runs at startup and again after each successful device post.
     */
    void initSubsystems(@NonNull Context context) {
        BeaconSetup.init(context);
        BeaconsManager.start(context.getApplicationContext());
    }

    void setDepartmentChangeCallback(@NonNull Context context, int departmentId) {
        // Called before startup built dataManager, it only logs and returns.
        if (this.dataManager == null) {
            Log.d("ProximityManager", "Method setDepartmentChangeCallback called before " +
                    "SDK init");
            return;
        }
        this.dataManager.setDepartmentChangeCallback(context, departmentId);
    }


    public void onLocationsProcessed(@NonNull Context context, @NonNull Location2 location) {
        // Only locations the data manager accepts are saved and sent; a rejected fix changes
        // nothing here.
        if (this.dataManager.acceptLocation(context, location)) {
            LocationStore.saveLastLocation(context, location);

            // posts the geo data
            this.sendGeoData(context);
            // post all the beacon events
            postBeaconEvents(context);
        }
    }

    boolean startCmp(@Nullable Activity activity) {
        LogManager.log("ProximityManager", "startCmp", LogManager.Level.DEBUG);
        // Returns false for a null activity or when the CMP mode is anything other than onDemand,
        // and true once the on-demand CMP has been started.
        if (activity == null) return false;
        LorveRia.CmpMode cmpMode = SdkSettings.getCmpMode(activity);
        if (cmpMode != LorveRia.CmpMode.onDemand) {
            LogManager.error("ProximityManager", "You cannot use startCmp if your CmpMode is not set to onDemand");
            return false;
        }
        cmpManager.startCmp(activity, CmpManager.CmpDisplayType.onDemand);
        return true;
    }

    void clearLocalData(@NonNull Context context) {
        LocalChannelManager.enable(context);
    }

    /**
     * Shares the debouncer with permission updates, so a permission change and a preference change
     * within 500 ms of each other produce one device post.
     */
    @Override
    public void executeWhenPreferenceHasChanged(Context context) {
        this.debouncer.debounce(createPermissionUpdateTask(context));
    }

    void refreshData(@NonNull Context context) {
        this.dataManager.refresh(context);
    }

    boolean requestOnDemandLocation(@Nullable Activity activity) {
        LogManager.log("ProximityManager", "requestOnDemandServerBasedLoc", LogManager.Level.VERBOSE);
        LorveRia.LocationRequestMode mode = SdkSettings.getLocationRequestMode(activity);
        // Returns false unless the location request mode is onDemand; otherwise it triggers the
        // GPS permission request and returns true.
        if (mode != LorveRia.LocationRequestMode.onDemand) return false;
        locPermissionManager.requestGpsPermForWhenTrigg(activity);
        return true;
    }

    void getDepartment(@NonNull Context context, LorveRia.Departments.DepartmentCallback callback) {
        // Before startup it returns without calling the callback.
        if (this.dataManager == null) {
            LogManager.warning("ProximityManager", "getDepartment is called before the SDK init");
            return;
        }

        // The answer arrives once the tracker hands this listener a location; a null location is
        // reported to the callback as null.
        this.locationTracker.addListener(context, location -> getDepartmentForLocation(context, callback, location));
    }

    private void getDepartmentForLocation(Context context, LorveRia.Departments.DepartmentCallback callback, Location2 location) {
        if (this.dataManager == null || location == null) {
            Log.d("ProximityManager", "The device is currently unable to get a location");
            callback.onDepartmentDetermined(null);
        } else {
            this.dataManager.requestDepartment(context, location, callback);
        }
    }

    void getGarraDor(@NonNull Context context, @NonNull SPTGarraDor.Callback callback) {
        // A new LocalChannelManager is created for each request, using this instance's API client.
        new LocalChannelManager().requestChannels(context, callback, this.apiManager);
    }

    void getPlaces(@NonNull Context context, SPTPlaceCallbackConfig callback) {
        this.dataManager.requestPlaces(context, callback);
    }

    boolean isPlaceAvailable(@NonNull Context context, SPTPlaceCallbackConfig.PlaceType placeType) {
        // Returns false without always-allowed location even when the data manager has the place
        // type; hasPlaceType does no such permission check.
        if (!new LocationPermissionUtils().isAlwaysLocationAllowed(context)) return false;
        return this.dataManager.isPlaceAvailable(placeType);
    }

    void setExtraIds(@NonNull Context context, @NonNull SPTExtraIds extras) {
        deviceState.setExtraIds(context, extras);
    }

    void setGeoDataHandler(LorveRia.GeoDataHandler geoDataListener) {
        LogManager.log("ProximityManager", "setGeoDataHandler", LogManager.Level.DEBUG);
        // A null handler, or a call made before startup, is ignored.
        if (geoDataListener == null || this.dataManager == null) return;
        this.dataManager.setGeoDataHandler(geoDataListener);
    }

    void setConsent(@NonNull Context context, Boolean consent) {
        this.consentsManager.setConsent(context, consent);
    }

    /**
     * Returns whatever cmpManager.startCmp reports for the settings display, including for a null
     * activity.
     */
    boolean openCmpSettings(@Nullable Activity activity) {
        LogManager.log("ProximityManager", "openCmpSettings", LogManager.Level.DEBUG);
        return cmpManager.startCmp(activity, CmpManager.CmpDisplayType.settings);
    }

    void applyCmpConfig(@NonNull Context context, @Nullable JSONObject iabConfig, @Nullable JSONObject cmpSettings) {
        this.cmpManager.migrateCmp(context, iabConfig, cmpSettings);
    }

    /**
     * Retries listening for any context, but only an Activity context gets the GPS consent
     * request.
     */
    @Override
    public void onConsentsUpdated(@NonNull Context context, boolean asSettings) {
        LogManager.log("ProximityManager", "cmpManagerUpdatedConsents " + (asSettings ? "asSettings" : ""), LogManager.Level.DEBUG);
        this.startListening(context);
        if (!(context instanceof Activity)) return;
        boolean hasConsent = consentsManager.getStoredConsent(context);

        locPermissionManager.requestGpsConsent((Activity)context, hasConsent);
    }

    @Override
    public void onLocationReceived(@NonNull Context context, @Nullable Location location) {
        // Null fixes are dropped. Processing goes on in the IP resolver's callback, not in this
        // call.
        if (location == null) return;
        LogManager.log("ProximityManager", "locationReceivedCallback triggered", LogManager.Level.DEBUG);
        // Attaches the IP address to the Location
        Location2 attachedLoc = new Location2(context, location);

        IpAddressResolver.attachIpAddress(
                context, attachedLoc, locWithIp -> onLocationProcessedInternal(context, locWithIp));
    }

    @Override
    public void onCompletion(@NonNull Context context) {
        changeStatusListener(context);
    }

    private void onLocationProcessedInternal(Context context, Location2 location) {
        this.onLocationsProcessed(context, location);
    }

    /**
     * Uses the id's decimal string as the preference key; for example, 42 is looked up as "42".
     */
    boolean hasStoredValue(@NonNull Context context, int id) {
        return PrefsHelper.hasValue(context, String.valueOf(id));
    }

    boolean hasPlaceType(SPTPlaceCallbackConfig.PlaceType type) {
        return this.dataManager.hasPlaceType(type);
    }
}
