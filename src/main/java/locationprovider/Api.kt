package locationprovider

import android.content.Context
import id.LocationStore
import location.Location

/** The last location the SDK accepted, for the SDK's own lookups. */
object Api {
    fun getLastLocation(context: Context): Location? =
        LocationStore.getLastLocation(context)?.let { Location(it.latitude, it.longitude, it.time) }
}
