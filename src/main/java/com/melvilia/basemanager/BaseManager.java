/*
 * Abstract base for a beacon SDK manager that tracks the app's activity lifecycle, checks location
 * and Bluetooth permissions and user consent, and turns beacon monitoring and ranging callbacks
 * into analytics events. Collaborators are injected after construction through setters, most of
 * which keep only the first value, and config, logger and privacy manager must be in place before
 * the lifecycle or monitoring methods run. startMonitoring passes its gates, then waits on the
 * analytics future and hands off to MonitoringStartCallback, which creates the scanner and
 * registers this object as its notifier. Consent events from the event bus start or stop
 * monitoring, and each resumed activity restarts ranging and records an app-open event.
 */
package com.melvilia.basemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import beacon.BeaconScanner;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;

import analytics.Analytics;
import api.HistoryEraseListener;
import app.consent3.ConsentManager;
import model.QueueChange;
import app.model.Setting;
import app.model.Token;
import parameters.SdkParametersManager;
import java.util.Optional;
import collection.RegionList;
import eventbus.ListenerRegistry;
import com.google.common.eventbus.Subscribe;
import throttle.DeviceUtils;
import throttle.NetworkChangeReceiver;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Implements both beacon notifier interfaces and the application lifecycle callbacks, so one
 * instance receives scanner events and every activity transition of the app it was built with.
 */
@Keep
public abstract class BaseManager implements
        BaseManagerInterface, MonitorNotifier,
        RangeNotifier, Application.ActivityLifecycleCallbacks {

    /**
     * Passed to requestPermissions by askPermissions; onRequestPermissionsResult acts only on
     * results carrying this code and ignores every other code.
     */
    public static final int K_PERMISSIONS_REQUEST_CODE = 333;

    @NonNull
    protected Application mApp;
    /**
     * Static, so shared across instances; startMonitoring logs and returns while it is null, and
     * onRequestPermissionsResult checks permissions through it rather than through this.
     */
    protected static volatile BaseManager mInstance;
    /**
     * Stored by setDebug and read by MonitoringStartCallback while it configures the scanner.
     */
    protected boolean mProdDebug = false;


    private boolean mVisible = false;
    /**
     * Raised on each resume and lowered on each pause; isAppInForeground reads any value of one or
     * more as foreground.
     */
    private int mActiveActivityCount = 0;

    /**
     * Set once through setConfig; canRun, onActivityResumed, shouldAskTrackingPreferences and
     * MonitoringStartCallback dereference it without a null check, so it has to be set before they
     * run.
     */
    protected SdkConfig config = null;
    protected ListenerRegistry mEventBus = null;
    protected Logger mLogger = null;

    /**
     * startMonitoring attaches MonitoringStartCallback to this future, whose Analytics result
     * becomes mAnalyticsManager.
     */
    protected ListenableFuture mAnalyticsManagerFuture;
    /**
     * eraseClientHistory attaches EraseHistoryCallback to this future.
     */
    protected ListenableFuture mHistoryClientFuture;

    /**
     * Null until MonitoringStartCallback succeeds; onActivityResumed checks for null, while the
     * region and ranging callbacks rely on it being assigned before the scanner exists.
     */
    protected Analytics mAnalyticsManager = null;
    protected ConsentManager mPrivacyManager;
    protected SdkParametersManager mSdkParametersManager = null;

    /**
     * Runs both future callbacks; with a single thread they execute one after another, never
     * concurrently.
     */
    @NonNull
    protected ListeningExecutorService mDagguerExecutor;

    /**
     * Holds a ManagerListener or nothing; the raw Optional is why each use casts the value.
     */
    Optional mListener;
    /**
     * Created and bound by MonitoringStartCallback and null until then, which several methods
     * below check for.
     */
    BeaconScanner mBeaconManager;

    NetworkChangeReceiver mNetworkReceiver;

    /// Last known activity
    private Optional mLastKnownActivity;

    /**
     * Rejects a null secret or token and a secret of any length other than 32 characters, e.g. a
     * 31-character secret throws IllegalArgumentException. Registering the lifecycle callbacks
     * here means activity events are counted from construction onward.
     */
    public BaseManager(
            @NonNull final Application app,
            @NonNull String secret,
            @NonNull String appToken,
            BaseManagerInterface.ManagerListener listener
    ) {
        if (secret == null || appToken == null) {
            throw new IllegalArgumentException("Secret or appToken MUST not be empty");
        }
        if (secret.length() != 32) {
            throw new IllegalArgumentException("Bad secret length, " +
                    "you might have inverted token and secret.");
        }
        this.mApp = Optional.of(app).get();
        this.mLastKnownActivity = Optional.empty();
        // A null listener becomes an empty Optional, so onError calls are skipped until
        // setListener supplies one.
        this.mListener = Optional.ofNullable(listener);

        this.mApp.registerActivityLifecycleCallbacks(this);
        this.mDagguerExecutor = MoreExecutors.listeningDecorator(java.util.concurrent.Executors.newFixedThreadPool(1));
    }

    /**
     * Returns false, after notifying the listener, when config lacks the location flag on a device
     * whose build fingerprint does not start with "generic"; a "generic" fingerprint always passes
     * with only an error logged, so flag absent plus such a fingerprint yields true.
     */
    @NonNull
    protected final boolean canRun() {
        if (!this.config.hasLocationFlag() && !Build.FINGERPRINT.startsWith("generic")) {
            this.mLogger.warn("Cannot start beacon manager: missing BLE chip");
            if (this.mListener.isPresent()) {
                ((ManagerListener) this.mListener.get()).onError("Cannot start beacon manager: missing BLE chip");
            }
            return false;
        }
        if (Build.FINGERPRINT.startsWith("generic")) {
            this.mLogger.error("Application cannot run on the simulator");
        }
        return true;
    }

    /**
     * @return Check required permissions, that depends on the configuration
     * We assume our app is configured to work with both fine and coarse location
     */
    public final boolean hasOsPermissions() {
        Context context = this.mApp.getApplicationContext();

        boolean coarseGranted = DeviceUtils.hasCoarseLocationPermission(context);
        boolean fineGranted = DeviceUtils.hasFineLocationPermission(context);
        // Either fine or coarse location is enough; with neither granted the listener gets onError
        // and the result is false.
        boolean hasAnyLocationPermission = fineGranted || coarseGranted;
        if (!hasAnyLocationPermission) {
            String message = "Cannot start beacon manager: location permissions not granted";
            this.mLogger.warn(message);
            if (this.mListener.isPresent()) {
                ((ManagerListener) this.mListener.get()).onError(message);
            }
            return false;
        }

        // Missing background location or Bluetooth scan permission is only logged and never
        // changes the result.
        boolean hasBackgroundLocation = DeviceUtils.hasBackgroundLocationPermission(
                this.mApp.getApplicationContext()
        );
        if (!hasBackgroundLocation) {
            this.mLogger.error("Background location permission not granted, app won't be able to work correctly in background");
        }

        boolean hasBluetoothScan = DeviceUtils.hasBluetoothScanPermission(
                this.mApp.getApplicationContext()
        );
        if (!hasBluetoothScan) {
            this.mLogger.error("Bluetooth scan permission not granted, app won't be able to detect beacons");
        }
        // We return true. In fact, the app can run with both coarse or fine location.
        return true;
    }

    /**
     * Clean existing monitored regions not in parameters
     *
     * @param regionList ids of the regions to keep monitoring
     */
    final void cleanRegions(RegionList regionList) {
        // Only regions whose unique id contains "k.region" are candidates, keyed by id1 as a string. Ids
        // in regionList are kept and every other candidate stops being monitored.
        Map<String, Region> regionMap = new HashMap<String, Region>();
        for (Region region : mBeaconManager.getMonitoredRegions()) {
            if (region.getUniqueId().contains("k.region")) {
                regionMap.put(region.getId1().toString(), region);
            }
        }
        for (String regionid : regionList) {
            regionMap.remove(regionid);
        }
        // Each stop is tried on its own, so a failing region is logged and the rest are still
        // stopped. For example, candidates with id1 A and B and a regionList of just A leave A
        // monitored and stop B.
        for (Region region : regionMap.values()) {
            this.mLogger.debug("stop monitoring for region " + region.getUniqueId());
            try {
                this.mBeaconManager.stopMonitoringRegion(region);
            } catch (Exception e) {
                this.mLogger.warn("Could not stop monitoring region " + region.toString());
                this.mLogger.warn(e.getMessage());
            }
        }
    }

    /**
     * The callback runs on mDagguerExecutor once mHistoryClientFuture completes; resultCallback
     * then hears onComplete or onError.
     */
    private void eraseClientHistory(HistoryEraseListener resultCallback) {
        Futures.addCallback(this.mHistoryClientFuture, new EraseHistoryCallback(this, resultCallback),
                this.mDagguerExecutor);
    }

    private void startRangingRegion(Region region) {
        // No scanner null check here; its callers, startRangingRegions and didEnterRegion, reach
        // this only with mBeaconManager set.
        if (this.mLogger != null) this.mLogger.debug("Start ranging region: " + region.getUniqueId());
        this.mBeaconManager.startRangingBeaconsInRegion(region);
    }

    private void stopRangingRegion(Region region) {
        if (this.mBeaconManager == null) {
            this.mLogger.error("Manager is null");
            return;
        }
        if (this.mLogger != null) this.mLogger.debug("Stop ranging region: " + region.getUniqueId());
        this.mBeaconManager.stopRangingBeaconsInRegion(region);
    }

    /**
     * Stops ranging in every monitored region whatever its unique id, unlike the "k.region" filter
     * used when stopping monitoring.
     */
    private void stopRangingRegions() {
        if (this.mBeaconManager == null) {
            this.mLogger.error("Manager is null");
            return;
        }
        for (Region region : this.mBeaconManager.getMonitoredRegions()) {
            if (this.mLogger != null) this.mLogger.debug("Stop ranging region: " + region.getUniqueId());
            this.mBeaconManager.stopRangingBeaconsInRegion(region);
        }
    }

    @Subscribe
    public void ConsentChangeEvent(Setting consentevent) {
        // Only the exact value "yes" starts monitoring; every other value, including other casing,
        // stops it.
        if (consentevent.getValue().equals("yes")) {
            this.mLogger.debug("Received privacy event: consent was given");
            this.startMonitoring();
        } else {
            this.mLogger.debug("Received privacy event: consent was withdrawed");
            this.stopMonitoring();
        }
    }

    @Subscribe
    public void NetworkChangeEvent(Token sdkevent) {
        // Only logs the token value; no other work is triggered.
        this.mLogger.debug("Received network event " + sdkevent.getValue() + " signal in " + this.getClass().getName() + " class");
    }

    @Subscribe
    public void QueueChangeEvent(QueueChange queuechangeevent) {
        throw null;
    }

    @Override
    public void askPermissions(@NonNull Activity activity) {
        askPermissions(activity, null);
    }


    @Override
    public void askPermissions(@NonNull Activity activity, @Nullable List<String> additionalPermissions) {
        // Only permissions not yet granted come back, so an empty array means nothing is missing
        // and no system dialog is requested.
        String permissions[] = getRequiredPermissions(additionalPermissions);
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(activity, permissions, K_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        if (state == MonitorNotifier.INSIDE) {
            if (this.mLogger != null) this.mLogger.info("Inside region: " + region.getUniqueId());
            // Only INSIDE starts ranging. Other states neither stop ranging nor report anything.
            mBeaconManager.startRangingBeaconsInRegion(region);
        }
    }

    /**
     * BeaconLibrary callback handler. When a region is entered, report it
     * and start ranging in it.
     *
     * @param region -> The region the beacon belongs to
     */
    @Override
    public void didEnterRegion(@NonNull Region region) {
        if (this.mLogger != null) this.mLogger.debug("Enter region: " + region.getUniqueId());
        // The region's unique id is the label; analytics is assigned before the scanner is
        // created, so it is set by the time this callback fires.
        this.mAnalyticsManager.trackRegion(
                "region_event",
                "enter_region",
                region.getUniqueId(),
                region,
                null
        );
        // Entering starts ranging, as an INSIDE state does in didDetermineStateForRegion.
        this.startRangingRegion(region);
    }

    /**
     * BeaconLibrary callback handler. Reports the exit from this region
     *
     * @param region -> The region from which we're exiting
     */
    @Override
    public void didExitRegion(@NonNull Region region) {
        if (this.mLogger != null) this.mLogger.debug("Exit region: " + region.getUniqueId());
        // Exit only records the event; ranging started on entry keeps running until
        // stopRangingRegions or stopMonitoring ends it.
        this.mAnalyticsManager.trackRegion(
                "region_event",
                "exit_region",
                region.getUniqueId(),
                region,
                null
        );
    }


    /**
     * BeaconLibrary callback handler. Reports every ranged beacon
     * with its distance.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void didRangeBeaconsInRegion(@NonNull Collection beacons, @NonNull Region region) {
        // An empty collection is logged and tracks nothing.
        if (beacons.isEmpty()) {
            this.mLogger.info("didRangeBeacons with no beacons");
            return;
        }
        for (Object b : beacons) {
            Beacon beacon = (Beacon) b;
            // A missing distance becomes -1, so the label sent is "-1.0".
            double bestGuessDistance = Optional.ofNullable(beacon.getDistance()).orElse(Double.valueOf(-1));
            // One found_beacon event per beacon, labelled with its distance and carrying the last
            // known location, or null via orNull.
            this.mAnalyticsManager.trackBeacon(
                    "beacon_event",
                    "found_beacon",
                    String.valueOf(bestGuessDistance),
                    beacon,
                    DeviceUtils.getLastKnownLocation(this.mApp.getApplicationContext()).orNull()
            );
        }
    }

    /**
     * Empty until the first activity is created, started or resumed; destroy, stop and pause leave
     * it unchanged.
     */
    @NonNull
    protected Optional getLastKnownActivity() {
        return this.mLastKnownActivity;
    }

    @Override
    public String[] getRequiredPermissions() {
        return getRequiredPermissions(null);
    }

    @Override
    public String[] getRequiredPermissions(@Nullable List<String> additionalPermissions) {
        // A set drops duplicates, so a permission both passed in and found missing appears once,
        // e.g. an additional BLUETOOTH_SCAN while scan is not granted yields a single entry.
        HashSet<String> permissionsToAsk = new HashSet<>();
        if (additionalPermissions != null) {
            permissionsToAsk.addAll(additionalPermissions);
        }

        if (!DeviceUtils.hasBluetoothScanPermission(this.mApp.getApplicationContext())) {
            permissionsToAsk.add("android.permission.BLUETOOTH_SCAN");
        }

        if (!DeviceUtils.hasCoarseLocationPermission(this.mApp.getApplicationContext())) {
            permissionsToAsk.add("android.permission.ACCESS_COARSE_LOCATION");
        }

        if (!DeviceUtils.hasFineLocationPermission(this.mApp.getApplicationContext())) {
            permissionsToAsk.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // Request background location permission only if not granted, and from Android 11 only
        // once a foreground location permission has been granted
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || DeviceUtils.hasCoarseLocationPermission(this.mApp.getApplicationContext())
                || DeviceUtils.hasFineLocationPermission(this.mApp.getApplicationContext()))
                && !DeviceUtils.hasBackgroundLocationPermission(this.mApp.getApplicationContext())) {
            // For example, on Android 11 with neither location granted, background location is
            // left out; once coarse or fine is granted, the next call asks for background location
            // if it is still missing.
            permissionsToAsk.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }

        // Array order follows set iteration, not the order of the checks above.
        return permissionsToAsk.toArray(new String[permissionsToAsk.size()]);
    }

    @Override
    @Deprecated
    public final boolean hasTrackingEnabled() {
        this.mLogger.error("hasTrackingEnabled has been deprecated, please use " +
                "hasTrackingGeodataEnabled or hasTrackingGeomediaEnabled.");
        // True when either geodata or geomedia is allowed.
        return this.mPrivacyManager.isGeoDataAllowed() || this.mPrivacyManager.isGeoMediaAllowed();
    }

    @Override
    public final boolean hasTrackingGeodataEnabled() { return this.mPrivacyManager.isGeoDataAllowed(); }

    @Override
    public final boolean hasTrackingGeomediaEnabled() { return this.mPrivacyManager.isGeoMediaAllowed(); }

    @NonNull
    protected final boolean isAppInForeground() {
        return mActiveActivityCount >= 1;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.mLogger != null) this.mLogger.info("Activity created");
        this.mLastKnownActivity = Optional.of(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.mLogger != null) this.mLogger.info(">> Activity destroyed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // No lower bound here; onActivityResumed lifts the count back to at least one.
        this.mActiveActivityCount -= 1;
        if (this.mLogger != null) this.mLogger.info(">> Activity paused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.mLogger.info(">> Activity resumed");
        this.mLastKnownActivity = Optional.of(activity);
        this.mActiveActivityCount += 1;
        // For example, a count of -1 after unmatched pauses becomes 0 on resume and is raised to
        // 1, so the app reads as foreground while an activity is resumed.
        if (this.mActiveActivityCount < 1) {
            this.mActiveActivityCount = 1;
        }
        // The count and last activity are updated before the permission and consent gates, so they
        // stay current even when the rest returns early.
        if (!hasOsPermissions()) {
            this.mLogger.info(">> No location permissions");
            return;
        }

        if (!this.mPrivacyManager.hasGlobalConsent()) {
            this.mLogger.info(">> No consent");
            return;
        }

        // Each resume restarts ranging for all monitored regions when a scanner exists and config
        // enables ranging.
        if (this.mBeaconManager != null && this.config.isRangingEnabled()) {
            this.mLogger.info(">> setBackgroundMode to false");
            this.startRangingRegions();
        }
        if (this.mEventBus != null) {
            // Sends the same network_up Token that MonitoringNetworkReceiver dispatches on
            // reconnection.
            this.mEventBus.dispatch(new Token("network_up"));
        }
        if (this.mAnalyticsManager != null) {
            // Records open_app on every resume that passes the gates, so moving between activities
            // records one per resume.
            this.mAnalyticsManager.trackLocation(
                    "app_event",
                    "open_app",
                    null,
                    DeviceUtils.getLastKnownLocation(this.mApp.getApplicationContext()).orNull()
            );
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (this.mLogger != null) this.mLogger.info("Activity saved");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.mLogger != null) this.mLogger.info("Activity started");
        this.mLastKnownActivity = Optional.of(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.mLogger != null) this.mLogger.info("Activity stopped");
    }

    @Override
    @Deprecated
    public void onRequestPermissionResult(int requestCode,
                                          @NonNull String[] permissions,
                                          int[] grantResults) {
        // Forwards to onRequestPermissionsResult unchanged.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case K_PERMISSIONS_REQUEST_CODE:
                // grantResults is not read; current grants are checked again, and monitoring
                // starts when any location permission is held.
                if (!mInstance.hasOsPermissions()) return;
                this.startMonitoring();
                break;
            default:
                break;
        }
    }

    @Override
    public void resfreshOptinTrackingDate() {
        this.mPrivacyManager.recordOptInDate();
    }

    /**
     * Only the first non-null config is kept and later calls are ignored; setEventBus, setLogger
     * and setPrivacyManager follow the same rule, while setListener and setSdkParametersManager
     * overwrite.
     */
    public void setConfig(SdkConfig managerConfig) {
        if (this.config == null) {
            this.config = managerConfig;
        }
    }

    @Override
    public void setDebug(boolean debug) {
        // mProdDebug is stored even when no logger is set yet.
        if (this.mLogger != null) this.mLogger.setDebugEnabled(debug);
        this.mProdDebug = debug;
    }

    /**
     * Package-private; BaseManagerInjector is the route in from outside this class.
     */
    void setEventBus(ListenerRegistry eventBus) {
        if (this.mEventBus == null) {
            this.mEventBus = eventBus;
        }
    }

    @Override
    public void setListener(@NonNull ManagerListener listener) {
        this.mListener = Optional.of(listener);
    }

    void setLogger(Logger logger) {
        if (this.mLogger == null) {
            this.mLogger = logger;
        }
    }

    public void setPrivacyManager(ConsentManager privacyManager) {
        if (this.mPrivacyManager == null) {
            this.mPrivacyManager = privacyManager;
        }
    }

    public void setSdkParametersManager(SdkParametersManager parametersmanager) {
        this.mSdkParametersManager = parametersmanager;
    }

    @Override
    @Deprecated
    public final void setTrackingEnabled(boolean enabled)  {
        this.mLogger.warn("SetTrackingEnabled has been deprecated and won't do anything.");
        this.mLogger.warn("Please use an IAB compatible CMP or setTrackingGeomediaEnabled " +
                "and setTrackingGeodataEnabled provided methods.");
        // This method should appear in the manager but it does not really
        // have any effect.
    }

    @Override
    public final void setTrackingGeodataEnabled(boolean enabled) {
        this.mPrivacyManager.setGeoDataTracking(enabled);
    }

    @Override
    public final void setTrackingGeomediaEnabled(boolean enabled) {
        this.mPrivacyManager.setGeoMediaTracking(enabled);
    }

    @Override
    public boolean shouldAskTracking() {
        return this.shouldAskTrackingPreferences();
    }

    @Override
    public boolean shouldAskTrackingPreferences() {
        // Asks the privacy manager whether the opt-in has expired for the tracking interval taken
        // from config.
        return this.mPrivacyManager.isOptInExpired(config.getTrackingAuthInterval());
    }

    public void startForegroundRanging() {
        // Ranging starts only while at least one activity is resumed.
        if (this.isAppInForeground()) {
            this.mLogger.debug("Start foreground ranging");
            this.startRangingRegions();
        } else {
            this.mLogger.warn("Cannot start foreground ranging");
        }
    }

    @Override
    public void startMonitoring() {
        // Gates run in order: device check, permissions, initialisation, consent; each failure
        // logs and returns without starting anything.
        if (!canRun()) return;

        if (!hasOsPermissions()) return;

        if (mInstance == null) {
            this.mLogger.info("Beacon Manager has not been initialized");
            return;
        }

        if (!this.mPrivacyManager.hasGlobalConsent()) {
            this.mLogger.info("Cannot start beacon manager: no consent");
            return;
        }

        // Start the beacon manager once the analytics manager is available
        Futures.addCallback(this.mAnalyticsManagerFuture, new MonitoringStartCallback(this), this.mDagguerExecutor);
    }

    public void startMonitoringRegions(@NonNull ArrayList<Region> regionList) {
        for (Region region : regionList) {
            // Every region given is monitored, with no "k.region" filtering; mBeaconManager must
            // already exist.
            mBeaconManager.startMonitoringRegion(region);
        }
    }

    public void startRangingRegions() {
        if (!canRun()) return;
        // Beyond canRun, ranging needs a scanner and global consent; otherwise it returns
        // silently.
        if (mBeaconManager == null || !this.mPrivacyManager.hasGlobalConsent()) return;
        this.mLogger.debug("Add all regions to ranging");
        for (Region region : mBeaconManager.getMonitoredRegions()) {
            this.startRangingRegion(region);
        }
    }

    public void stopMonitoring() {
        if (this.mBeaconManager == null) {
            this.mLogger.error("Manager has not been initialized");
            return;
        }
        // Ranging stops for every monitored region. Only "k.region" regions stop being monitored,
        // matching cleanRegions.
        this.stopRangingRegions();
        for (Region region : this.mBeaconManager.getMonitoredRegions()) {
            if (!region.getUniqueId().contains("k.region")) continue;
            try {
                // Failures are logged per region so the loop carries on with the rest.
                this.mBeaconManager.stopMonitoringRegion(region);
            } catch (Exception e) {
                this.mLogger.warn("Could not stop monitoring region " + region.toString());
                this.mLogger.warn(e.getMessage());
            }
        }
        this.mLogger.debug("Stopped monitoring regions");
    }

}
