package throttle;

import android.content.BroadcastReceiver;

/** Base of the beacon SDK's receivers of connectivity changes. */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {
}
