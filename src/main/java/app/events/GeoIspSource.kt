/*
 * Supplies GeoIspInformation as one Single for each getGeoIsp call.
 */
package app.events

import com.welredor.android.event.api.model.GeoIspInformation
import io.reactivex.Single

interface GeoIspSource {

    fun getGeoIsp(): Single<GeoIspInformation>
}
