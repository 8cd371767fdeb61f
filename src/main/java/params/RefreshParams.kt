package params

/** When the local channel list is looked up again: after some days, or after a move of some km. */
interface RefreshParams {
    fun refreshDays(): Long
    fun distanceKm(): Int
}
