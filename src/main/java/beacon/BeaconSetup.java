package beacon;

import android.content.Context;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;

/** Teaches AltBeacon the iBeacon layout the SDK's beacons use (once per process). */
public class BeaconSetup {
    static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private static boolean done;

    public static synchronized void init(Context context) {
        if (done) return;
        BeaconManager manager = BeaconManager.getInstanceForApplication(context.getApplicationContext());
        manager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        done = true;
    }
}
