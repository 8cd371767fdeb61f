package location

/** A stored position (degrees) and its time, as the local channel lookup keeps it. */
class Location(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var time: Long = 0L,
) {
    /** Distance in metres to another position. */
    fun distanceTo(other: Location): Float {
        val result = FloatArray(1)
        android.location.Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result)
        return result[0]
    }
}
