/*
 * Picks one location backend per process and gives every backend shared bookkeeping. getInstance
 * creates the single instance through createManager, which chooses a fused-client, fused or
 * platform subclass from Google Play services availability and version, and then rebinds the
 * listeners on each call. One-shot requests go through addListener, which queues
 * LocationResultListener objects until a subclass delivers lastLocation. Periodic updates go
 * through startLocationUpdates and stopLocationUpdates, which queue a StateCallback and let the
 * subclass's flushPendingCallbacks decide when it runs.
 */
package location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import app.location.permission.LocationPermissionUtils;

import com.google.android.gms.common.ConnectionResult;
import com.lorveria.helper.LogManager;
import com.lorveria.iab.IabManager;
import com.lorveria.locServices.LocationReceiver;

import java.util.ArrayList;
import java.util.List;

import model.Location2;

public abstract class BaseLocationManager {

	public interface LocationResultListener {
		void onLocation(Location2 result);
	}

	private static BaseLocationManager instance;
	final Handler handler = new Handler();
	/**
	 * True while a one-shot request is running; addListener reads it so that extra listeners join
	 * the running request instead of starting another.
	 */
	boolean isRequestPending = false;
	public abstract void requestUpdates(Context context);
	public abstract void startListening(Context context);
	public abstract void stopListening(Context context);
	public abstract void flushPendingCallbacks();
	/**
	 * Best fix so far as judged by isBetterLocation; it is null until a first fix arrives, and it
	 * is what queued LocationResultListener objects receive.
	 */
	Location2 lastLocation = null;
	protected LocationReceivedListener locationListener;
	private boolean isUpdatingLocation;
	private final ArrayList<StateCallback> pendingCallbacks = new ArrayList<>();
	List<LocationResultListener> pendingListeners = new ArrayList<>();
	IabManager iabListener;

    /**
     * Creates the manager once under the class lock. Every later call returns the same object but
     * replaces iabListener and locationListener, so the last caller's listeners are the ones in
     * use.
     */
    public static synchronized BaseLocationManager getInstance(Context context,
                                                               IabManager iabListener,
                                                               LocationReceivedListener locationListener) {
        if (instance == null) {
            instance = createManager(context);
        }

        instance.iabListener = iabListener;
        instance.locationListener = locationListener;

        return instance;
    }

    /**
     * On false, clears isUpdatingLocation so that canLaunchLocationUpdate allows a new attempt.
     */
    private void onPermissionChecked(Context context, boolean hasPermission) {
        if (hasPermission) {
            startListening(context);
        } else {
            // TODO on ajoute un pending callback ?
            isUpdatingLocation = false;
        }
    }

    /**
     * Chooses a backend from the Play services package's versionCode. If services report SUCCESS
     * and the code is at least 11600000, it uses FusedClientLocationManager; if at least 3200000,
     * FusedLocationManager; otherwise DefaultLocationManager. For example, a code of 5000000 with
     * services available picks FusedLocationManager. Any exception, such as getPackageInfo failing
     * because the package is absent, falls back to DefaultLocationManager.
     */
    private static BaseLocationManager createManager(Context context) {
        BaseLocationManager baseLocationManager;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.google.android.gms", 0);
            int currentVersion = pi.versionCode;
            if (BaseLocationManager.isGooglePlayServicesAvailable(context)
                    && currentVersion >= 11600000) {
                LogManager.log("abstract SPTLocationManager", "SPTLocationManagerFusedClient", LogManager.Level.DEBUG);
                baseLocationManager = new FusedClientLocationManager(context);
            }else{
                if (BaseLocationManager
                        .isGooglePlayServicesAvailable(context)
                        && currentVersion >= 3200000) {
                    LogManager.log("abstract SPTLocationManager", "SPTLocationManagerFused", LogManager.Level.DEBUG);
                    baseLocationManager = new FusedLocationManager(context);
                } else {
                    LogManager.log("abstract SPTLocationManager", "SPTLocationManagerDefault", LogManager.Level.DEBUG);
                    baseLocationManager = new DefaultLocationManager(context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.log("abstract SPTLocationManager", "SPTLocationManagerDefault", LogManager.Level.DEBUG);
            baseLocationManager = new DefaultLocationManager(context);
        }
        return baseLocationManager;
    }

    private static boolean isGooglePlayServicesAvailable(Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Builds the broadcast target for periodic updates, aimed at LocationReceiver with a fixed
     * request code so that the subclasses' start and stop refer to the same target. Above API
     * level R, an explicit mutability flag is required, hence FLAG_MUTABLE. FLAG_CANCEL_CURRENT
     * cancels any earlier matching PendingIntent first.
     */
    PendingIntent createPendingIntent(Context context) {
        Intent i = new Intent(context, LocationReceiver.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            return PendingIntent.getBroadcast(context, 84, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, 84, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * Queues the listener and starts a request only when none is running; a listener added during
     * a running request is answered when that request delivers lastLocation.
     */
    public synchronized void addListener(Context context, LocationResultListener listener) {
        pendingListeners.add(listener);
        // TODO voir si on ne peut pas degager la requete pour fused ?
        if(!isRequestPending){
            requestUpdates(context);
        }
    }

    /**
     * Runs each queued StateCallback once with the given value, skipping nulls, then empties the
     * queue so that a later flush does not repeat them.
     */
    synchronized void notifyCallbacks(boolean success) {
        for (StateCallback sc : pendingCallbacks)
            if (null != sc)
                sc.onComplete(success);

        pendingCallbacks.clear();
    }

    public interface StateCallback {
        void onComplete(boolean success);
    }

    /**
     * A fix more than 2000 ms newer always wins, and one more than 2000 ms older always loses;
     * inside that window accuracy decides. For example, a fix 500 ms newer with accuracy 10
     * against 30 gives accuracyDelta -20, so true. A fix 500 ms newer with 50 against 30 gives
     * +20, which wins only when both providers match. A fix 1000 ms older with equal accuracy
     * gives false.
     */
    boolean isBetterLocation(Location2 newLocation, Location2 previousLocation) {
        // Better enough to be returned immediately
        int minBetterTimeMilliseconds = 2000;
        // shorter than this and don't even compare
        int maxMyLocTimeMilliseconds = -2000;
        // max distance (in meters) to use location provider if more accurate, but same time
        int maxCrossProviderDistance = 200;

        if(previousLocation == null) return true;

        long newTime = newLocation.getTime();
        long oldTime = previousLocation.getTime();

        boolean newIsMuchBetter, newIsBetterThanMine, newIsBetterOrSame;

        long timeDelta = newTime - oldTime;
        newIsMuchBetter = timeDelta > minBetterTimeMilliseconds;
        newIsBetterThanMine = timeDelta < maxMyLocTimeMilliseconds;
        newIsBetterOrSame = timeDelta > 0;

        if (newIsMuchBetter) {
            return true;
        } else if (newIsBetterThanMine) {
            return false;
        }

        // The int cast truncates toward zero, so for example 10.7 against 10.0 gives 0 and counts
        // as equally accurate.
        int accuracyDelta = (int) (newLocation.getAccuracy() - previousLocation.getAccuracy());
        boolean newIsMoreAccurate = accuracyDelta < 0;
        boolean newIsLessAccurate = accuracyDelta > 0;
        boolean newIsMuchLessAccurate = accuracyDelta > maxCrossProviderDistance;


        return newIsMoreAccurate
                || (newIsBetterOrSame && !newIsLessAccurate)
                || (newIsBetterOrSame && !newIsMuchLessAccurate && isSameString(
                newLocation.getProvider(),
                previousLocation.getProvider()));
    }

    /**
     * Queues a callback that starts periodic listening when it gets true; flushPendingCallbacks
     * decides when that callback runs, either at once or after a connection in
     * FusedLocationManager.
     */
    public void startLocationUpdates(Context context) {
        isUpdatingLocation = true;
        addCallback(hasPermission -> onPermissionChecked(context, hasPermission));
        flushPendingCallbacks();
    }

    /**
     * Clears the running flag at once, but stopListening runs only when the subclass later reports
     * true to the queued callback.
     */
    public void stopLocationUpdates(Context context) {
        isUpdatingLocation = false;
        addCallback(hasPermission -> onStopPermissionChecked(context, hasPermission));
        flushPendingCallbacks();
    }

    public boolean canLaunchLocationUpdate() {
        if (isUpdatingLocation) {
            LogManager.log("SPTLocationManager", " - ALREADY isUpdatingLocation -> RETURN ", LogManager.Level.DEBUG);
            return false;
        }
        LogManager.log("SPTLocationManager", " => canLaunchLocationUpdate : true", LogManager.Level.DEBUG);
        return true;
    }

    private synchronized void addCallback(StateCallback sc) {
        pendingCallbacks.add(sc);
    }

    private boolean isSameString(String str1, String str2) {
        if (str1 == null) return str2 == null;
        return str1.equals(str2);
    }

    private void onStopPermissionChecked(Context context, boolean hasPermission) {
        if (hasPermission) {
            stopListening(context);
        }
    }

    static boolean hasCoarseLocationPermission(Context context) {
        LocationPermissionUtils locationPermissionUtils = new LocationPermissionUtils();

        return locationPermissionUtils.hasCoarseLocation(context);
    }

    static boolean hasFineLocationPermission(Context context) {
        LocationPermissionUtils locationPermissionUtils = new LocationPermissionUtils();

        return locationPermissionUtils.hasFineLocation(context);
    }
}
