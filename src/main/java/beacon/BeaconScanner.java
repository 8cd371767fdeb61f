package beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The beacon-monitoring SDK's scanner on AltBeacon's BeaconManager (one per application). Scan
 * durations and periods (a period is the whole cycle, the scan included) are handed to AltBeacon by
 * initialize(); regions asked for before the beacon service is connected are monitored or ranged
 * once it is.
 */
public class BeaconScanner implements BeaconConsumer {
    private static final String TAG = "BeaconScanner";
    private static BeaconScanner instance;

    private final Context context;
    private final BeaconManager manager;
    private final List<Region> pendingMonitoring = new ArrayList<>();
    private final List<Region> pendingRanging = new ArrayList<>();
    private boolean connected;
    private long backgroundScanDuration = BeaconManager.DEFAULT_BACKGROUND_SCAN_PERIOD;
    private long backgroundScanPeriod = BeaconManager.DEFAULT_BACKGROUND_SCAN_PERIOD + BeaconManager.DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD;
    private long foregroundScanDuration = BeaconManager.DEFAULT_FOREGROUND_SCAN_PERIOD;
    private long foregroundScanPeriod = BeaconManager.DEFAULT_FOREGROUND_SCAN_PERIOD + BeaconManager.DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD;

    private BeaconScanner(Context context) {
        this.context = context.getApplicationContext();
        this.manager = BeaconManager.getInstanceForApplication(this.context);
    }

    public static synchronized BeaconScanner getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BeaconScanner(context);
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
        BeaconManager.setDebug(debug);
    }

    public List<BeaconParser> getBeaconParsers() {
        return manager.getBeaconParsers();
    }

    public void setBackgroundScanDuration(long millis) {
        backgroundScanDuration = millis;
    }

    public void setBackgroundScanPeriod(long millis) {
        backgroundScanPeriod = millis;
    }

    public void setForegroundScanDuration(long millis) {
        foregroundScanDuration = millis;
    }

    public void setForegroundScanPeriod(long millis) {
        foregroundScanPeriod = millis;
    }

    public void bind() throws RemoteException {
        manager.bind(this);
    }

    /** Hands the scan durations and the pauses between scans to AltBeacon. */
    public void initialize() {
        manager.setBackgroundScanPeriod(backgroundScanDuration);
        manager.setBackgroundBetweenScanPeriod(Math.max(0, backgroundScanPeriod - backgroundScanDuration));
        manager.setForegroundScanPeriod(foregroundScanDuration);
        manager.setForegroundBetweenScanPeriod(Math.max(0, foregroundScanPeriod - foregroundScanDuration));
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        manager.addMonitorNotifier(notifier);
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        manager.addRangeNotifier(notifier);
    }

    public Collection<Region> getMonitoredRegions() {
        return manager.getMonitoredRegions();
    }

    public synchronized void startMonitoringRegion(Region region) {
        if (!connected) {
            pendingMonitoring.add(region);
            return;
        }
        try {
            manager.startMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.w(TAG, "Cannot monitor " + region, e);
        }
    }

    public synchronized void stopMonitoringRegion(Region region) throws RemoteException {
        if (pendingMonitoring.remove(region) || !connected) return;
        manager.stopMonitoringBeaconsInRegion(region);
    }

    public synchronized void startRangingBeaconsInRegion(Region region) {
        if (!connected) {
            pendingRanging.add(region);
            return;
        }
        try {
            manager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.w(TAG, "Cannot range " + region, e);
        }
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) {
        if (pendingRanging.remove(region) || !connected) return;
        try {
            manager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.w(TAG, "Cannot stop ranging " + region, e);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        List<Region> monitoring;
        List<Region> ranging;
        synchronized (this) {
            connected = true;
            monitoring = new ArrayList<>(pendingMonitoring);
            ranging = new ArrayList<>(pendingRanging);
            pendingMonitoring.clear();
            pendingRanging.clear();
        }
        for (Region region : monitoring) startMonitoringRegion(region);
        for (Region region : ranging) startRangingBeaconsInRegion(region);
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        context.unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return context.bindService(intent, connection, flags);
    }
}
