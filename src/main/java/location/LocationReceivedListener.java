/*
 * Receives each location a manager accepts, as the raw platform Location with a Context.
 */
package location;

import android.content.Context;
import android.location.Location;

public interface LocationReceivedListener {
	void onLocationReceived(Context context, Location result);
}
