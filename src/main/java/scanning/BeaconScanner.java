package scanning;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.lorveria.helper.LogManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Ranges the beacons of the given uuids with AltBeacon and hands each scan to the listener. */
public class BeaconScanner implements BeaconConsumer {

    public interface Listener {
        void onBeaconsScanned(Collection<Beacon> beacons);
    }

    private final Context context;
    private final BeaconManager manager;
    private final Listener listener;
    private final List<Region> regions = new ArrayList<>();
    private boolean connected;

    public BeaconScanner(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.manager = BeaconManager.getInstanceForApplication(this.context);
        this.listener = listener;
    }

    public void resume(Collection<String> uuids) {
        if (connected) pause();
        regions.clear();
        for (String uuid : uuids) {
            try {
                regions.add(new Region("spt.region." + uuid, Identifier.parse(uuid), null, null));
            } catch (IllegalArgumentException e) {
                LogManager.error("BeaconScanner", "Not a beacon uuid: " + uuid);
            }
        }
        if (connected) startRanging(); else manager.bind(this);
    }

    public void pause() {
        for (Region region : regions) {
            try {
                manager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                LogManager.error("BeaconScanner", "Couldn't stop ranging: " + e);
            }
        }
    }

    private void startRanging() {
        for (Region region : regions) {
            try {
                manager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                LogManager.error("BeaconScanner", "Couldn't start ranging: " + e);
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        connected = true;
        manager.addRangeNotifier((beacons, region) -> listener.onBeaconsScanned(beacons));
        startRanging();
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
