package com.lorveria

import android.content.Context
import android.location.Location
import com.lorveria.geodata.model.SPTVisit
import places.Place
import kotlin.jvm.JvmStatic

/**
 * Helper allowing any piece of code in the SDK to report a home or work visit at a given location.
 */

internal object VisitReporter {

    @JvmStatic
    fun reportHomeVisit(context: Context, location: Location) {
        reportVisit(context, location, SPTVisit.SPTVisitFilter.Home)
    }

    @JvmStatic
    fun reportWorkVisit(context: Context, location: Location) {
        reportVisit(context, location, SPTVisit.SPTVisitFilter.Work)
    }

    private fun reportVisit(context: Context, location: Location, visitFilterType: SPTVisit.SPTVisitFilter) {
        val pkm = ProximityManager.getInstance(context)
        // Only longitude and latitude are copied; accuracy, time and other Location fields are
        // dropped.
        val place = Place()

        place.setLongitude(location.longitude)
        place.setLatitude(location.latitude)
        // Throws NullPointerException if the ProximityManager has no dataManager yet, so visits
        // cannot be reported before it is set.
        val manager = pkm.dataManager!!
        manager.getVisitManager().registerVisit(context, visitFilterType, place)
    }
}
