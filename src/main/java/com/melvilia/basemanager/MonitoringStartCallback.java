/*
 * Finishes startMonitoring once the analytics future resolves: stores the Analytics result on the
 * manager, stops without consent data, then registers a connectivity receiver, configures and
 * binds the beacon scanner, attaches the manager as monitor and range notifier, drops stale
 * regions and starts monitoring the configured beacon regions. A failed future is only logged,
 * leaving the manager without analytics or scanner.
 */
package com.melvilia.basemanager;

import analytics.Analytics;
import beacon.BeaconScanner;
import com.google.common.util.concurrent.FutureCallback;

import java.util.List;

class MonitoringStartCallback implements FutureCallback<Analytics> {

    final BaseManager manager;

    MonitoringStartCallback(BaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Throwable tr) {
        if (this.manager.mLogger != null) {
            this.manager.mLogger.warn("Cannot start beacon manager: " + tr.getMessage());
        }
    }

    @Override
    public void onSuccess(Analytics result) {
        // If manager doesn't have an attached client ID
        // manager will not start.
        this.manager.mAnalyticsManager = result;
        // mAnalyticsManager stays set even when this returns early, so onActivityResumed can still
        // record open_app.
        if (!this.manager.mAnalyticsManager.consent.consentData.isPresent()) {
            this.manager.mLogger.warn("Cannot start beacon manager: no client id available");
            if (this.manager.mListener.isPresent()) {
                ((BaseManagerInterface.ManagerListener) this.manager.mListener.get())
                        .onError("Cannot start beacon manager: no advertisement id available");
            }
            return;
        }

        // The receiver is registered before binding, so it stays registered even if bind fails
        // below.
        this.manager.mNetworkReceiver = new MonitoringNetworkReceiver(this);
        this.manager.mApp.getApplicationContext().registerReceiver(
                this.manager.mNetworkReceiver,
                new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
        );

        this.manager.mBeaconManager = BeaconScanner.getInstance(this.manager.mApp);
        if (this.manager.mProdDebug) {
            BeaconScanner.setDebugMode(false);
        }

        // Add a parser for the iBeacon layout
        List<org.altbeacon.beacon.BeaconParser> beaconParsers = this.manager.mBeaconManager.getBeaconParsers();

        org.altbeacon.beacon.BeaconParser parser = new org.altbeacon.beacon.BeaconParser();
        beaconParsers.add(parser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // Scan durations and periods come straight from config, which must therefore be set before
        // startMonitoring.
        this.manager.mBeaconManager.setBackgroundScanDuration(this.manager.config.getBgScanDuration());
        this.manager.mBeaconManager.setBackgroundScanPeriod(this.manager.config.getBgScanPeriod());
        this.manager.mBeaconManager.setForegroundScanDuration(this.manager.config.getFgScanDuration());
        this.manager.mBeaconManager.setForegroundScanPeriod(this.manager.config.getFgScanPeriod());

        try {
            // On RemoteException the listener hears the error, and no notifier or region is
            // attached.
            this.manager.mBeaconManager.bind();
        } catch (android.os.RemoteException e) {
            this.manager.mLogger.warn("Cannot start beacon manager: " + e.getMessage());
            if (this.manager.mListener.isPresent()) {
                ((BaseManagerInterface.ManagerListener) this.manager.mListener.get())
                        .onError("Cannot start beacon manager: " + e.getMessage());
            }
            return;
        }
        this.manager.mBeaconManager.initialize();

        // Notifiers are attached only after bind and initialize; from here the scanner calls the
        // manager's region and ranging callbacks.
        this.manager.mBeaconManager.addMonitorNotifier(this.manager);
        this.manager.mBeaconManager.addRangeNotifier(this.manager);

        // Clean before monitoring
        this.manager.cleanRegions(this.manager.config.getRegions());

        try {
            // Stale "k.region" regions absent from getRegions were stopped just above; a throw
            // partway through this loop is logged, leaves earlier regions monitored, and the final
            // debug line still runs.
            this.manager.startMonitoringRegions(this.manager.config.getBeaconRegions());
        } catch (Exception e) {
            this.manager.mLogger.warn("Exception" + e.getMessage());
        }
        this.manager.mLogger.debug("Started monitoring regions");
    }

}
