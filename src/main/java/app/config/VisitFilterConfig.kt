/*
 * Persists visit-filtering parameters in SharedPreferences: a grouping distance, two visit-count
 * thresholds, min and max bounds for the start and end of a home range and of a work range, and
 * two simple work ranges. updateFromConfig copies each of its fifteen keys that the map contains
 * through the matching setter and leaves the rest untouched. Getters read the preferences on every
 * call and return a fixed default when nothing is stored, so those defaults decide the values
 * until a config arrives. Setters store values as given, with no check that a min stays at or
 * below its max.
 */
package app.config

import android.content.SharedPreferences

class VisitFilterConfig(private val preferences: SharedPreferences) {
    /**
     * Each key gets its own edit and apply(); a value that is not an Int throws at its cast,
     * leaving the keys handled before it already saved and the ones after it unchanged.
     */
    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey(VISIT_GROUP_DISTANCE_FILTER))
            setVisitGroupDistanceFilter(config[VISIT_GROUP_DISTANCE_FILTER] as Int)
        if (config.containsKey(FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD))
            setFilterStartTotalVisitsCountThreshold(config[FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD] as Int)
        if (config.containsKey(FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD))
            setFilterGroupValidVisitsCountThreshold(config[FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD] as Int)
        if (config.containsKey(HOME_FILTER_RANGE_START_MIN))
            setHomeFilterRangeStartMin(config[HOME_FILTER_RANGE_START_MIN] as Int)
        if (config.containsKey(HOME_FILTER_RANGE_START_MAX))
            setHomeFilterRangeStartMax(config[HOME_FILTER_RANGE_START_MAX] as Int)
        if (config.containsKey(HOME_FILTER_RANGE_END_MIN))
            setHomeFilterRangeEndMin(config[HOME_FILTER_RANGE_END_MIN] as Int)
        if (config.containsKey(HOME_FILTER_RANGE_END_MAX))
            setHomeFilterRangeEndMax(config[HOME_FILTER_RANGE_END_MAX] as Int)
        if (config.containsKey(WORK_FILTER_SIMPLE_RANGE_START_1))
            setWorkFilterSimpleRangeStart1(config[WORK_FILTER_SIMPLE_RANGE_START_1] as Int)
        if (config.containsKey(WORK_FILTER_SIMPLE_RANGE_END_1))
            setWorkFilterSimpleRangeEnd1(config[WORK_FILTER_SIMPLE_RANGE_END_1] as Int)
        if (config.containsKey(WORK_FILTER_SIMPLE_RANGE_START_2))
            setWorkFilterSimpleRangeStart2(config[WORK_FILTER_SIMPLE_RANGE_START_2] as Int)
        if (config.containsKey(WORK_FILTER_SIMPLE_RANGE_END_2))
            setWorkFilterSimpleRangeEnd2(config[WORK_FILTER_SIMPLE_RANGE_END_2] as Int)
        if (config.containsKey(WORK_FILTER_RANGE_START_MIN))
            setWorkFilterRangeStartMin(config[WORK_FILTER_RANGE_START_MIN] as Int)
        if (config.containsKey(WORK_FILTER_RANGE_START_MAX))
            setWorkFilterRangeStartMax(config[WORK_FILTER_RANGE_START_MAX] as Int)
        if (config.containsKey(WORK_FILTER_RANGE_END_MIN))
            setWorkFilterRangeEndMin(config[WORK_FILTER_RANGE_END_MIN] as Int)
        if (config.containsKey(WORK_FILTER_RANGE_END_MAX))
            setWorkFilterRangeEndMax(config[WORK_FILTER_RANGE_END_MAX] as Int)
    }

    fun setWorkFilterSimpleRangeStart2(value: Int) {
        preferences.edit().putInt(WORK_FILTER_SIMPLE_RANGE_START_2, value).apply()
    }

    fun getVisitGroupDistanceFilter(): Int {
        // Returns 50 until a config or setter stores VISIT_GROUP_DISTANCE_FILTER.
        return preferences.getInt(VISIT_GROUP_DISTANCE_FILTER, 50)
    }

    fun setVisitGroupDistanceFilter(value: Int) {
        preferences.edit().putInt(VISIT_GROUP_DISTANCE_FILTER, value).apply()
    }

    fun getHomeFilterRangeEndMax(): Int {
        // With the defaults the home end bound lies between 15 and 21; setting only one side of
        // the pair leaves the other at its default, so storing a min of 22 gives a min above the
        // max of 21.
        return preferences.getInt(HOME_FILTER_RANGE_END_MAX, 21)
    }

    fun setHomeFilterRangeEndMax(value: Int) {
        // Stored as given, independently of getHomeFilterRangeEndMin.
        preferences.edit().putInt(HOME_FILTER_RANGE_END_MAX, value).apply()
    }

    fun getHomeFilterRangeEndMin(): Int {
        return preferences.getInt(HOME_FILTER_RANGE_END_MIN, 15)
    }

    fun setHomeFilterRangeEndMin(value: Int) {
        preferences.edit().putInt(HOME_FILTER_RANGE_END_MIN, value).apply()
    }

    fun getHomeFilterRangeStartMax(): Int {
        // Together with getHomeFilterRangeStartMin the default home start window is 7 to 12,
        // ending before the default end window of 15 to 21 begins.
        return preferences.getInt(HOME_FILTER_RANGE_START_MAX, 12)
    }

    fun setHomeFilterRangeStartMax(value: Int) {
        preferences.edit().putInt(HOME_FILTER_RANGE_START_MAX, value).apply()
    }

    fun getHomeFilterRangeStartMin(): Int {
        return preferences.getInt(HOME_FILTER_RANGE_START_MIN, 7)
    }

    fun setHomeFilterRangeStartMin(value: Int) {
        preferences.edit().putInt(HOME_FILTER_RANGE_START_MIN, value).apply()
    }

    fun getFilterGroupValidVisitsCountThreshold(): Int {
        // Defaults to 5, the same as the total-visits threshold, but each is stored under its own
        // key and changes independently.
        return preferences.getInt(
            FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD,
            5
        )
    }

    fun setFilterGroupValidVisitsCountThreshold(value: Int) {
        preferences.edit().putInt(FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD, value).apply()
    }

    fun getFilterStartTotalVisitsCountThreshold(): Int {
        // Returns 5 until a config stores FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD.
        return preferences.getInt(
            FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD,
            5
        )
    }

    fun setFilterStartTotalVisitsCountThreshold(value: Int) {
        preferences.edit().putInt(FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD, value).apply()
    }

    fun getWorkFilterSimpleRangeEnd1(): Int {
        // With getWorkFilterSimpleRangeStart1 the first simple work range defaults to 6 through
        // 14.
        return preferences.getInt(
            WORK_FILTER_SIMPLE_RANGE_END_1,
            14
        )
    }

    fun setWorkFilterRangeEndMax(value: Int) {
        // Each of the four work range bounds is written only here or through updateFromConfig.
        preferences.edit().putInt(WORK_FILTER_RANGE_END_MAX, value).apply()
    }

    fun getWorkFilterSimpleRangeEnd2(): Int {
        // With getWorkFilterSimpleRangeStart2 the second simple work range defaults to 12 through
        // 21, overlapping the first range from 12 to 14.
        return preferences.getInt(
            WORK_FILTER_SIMPLE_RANGE_END_2,
            21
        )
    }

    fun setWorkFilterRangeEndMin(value: Int) {
        preferences.edit().putInt(WORK_FILTER_RANGE_END_MIN, value).apply()
    }

    fun getWorkFilterSimpleRangeStart1(): Int {
        return preferences.getInt(
            WORK_FILTER_SIMPLE_RANGE_START_1,
            6
        )
    }

    fun setWorkFilterRangeStartMax(value: Int) {
        preferences.edit().putInt(WORK_FILTER_RANGE_START_MAX, value).apply()
    }

    fun getWorkFilterSimpleRangeStart2(): Int {
        // Defaults to 12, which lies inside the first simple range's default of 6 to 14.
        return preferences.getInt(
            WORK_FILTER_SIMPLE_RANGE_START_2,
            12
        )
    }

    fun setWorkFilterRangeStartMin(value: Int) {
        preferences.edit().putInt(WORK_FILTER_RANGE_START_MIN, value).apply()
    }

    fun setWorkFilterSimpleRangeEnd1(value: Int) {
        // Stored as given; nothing keeps it above the start value of the same range.
        preferences.edit().putInt(WORK_FILTER_SIMPLE_RANGE_END_1, value).apply()
    }

    fun setWorkFilterSimpleRangeEnd2(value: Int) {
        preferences.edit().putInt(WORK_FILTER_SIMPLE_RANGE_END_2, value).apply()
    }

    fun setWorkFilterSimpleRangeStart1(value: Int) {
        preferences.edit().putInt(WORK_FILTER_SIMPLE_RANGE_START_1, value).apply()
    }

    /**
     * Each constant is also the stored preference name, so renaming one makes an already saved
     * value unreadable and its getter falls back to the default.
     */
    companion object {
        private const val HOME_FILTER_RANGE_START_MIN = "HOME_FILTER_RANGE_START_MIN"
        private const val HOME_FILTER_RANGE_START_MAX = "HOME_FILTER_RANGE_START_MAX"
        private const val HOME_FILTER_RANGE_END_MIN = "HOME_FILTER_RANGE_END_MIN"
        private const val HOME_FILTER_RANGE_END_MAX = "HOME_FILTER_RANGE_END_MAX"
        private const val WORK_FILTER_RANGE_START_MIN = "WORK_FILTER_RANGE_START_MIN"
        private const val WORK_FILTER_RANGE_START_MAX = "WORK_FILTER_RANGE_START_MAX"
        private const val WORK_FILTER_RANGE_END_MIN = "WORK_FILTER_RANGE_END_MIN"
        private const val WORK_FILTER_RANGE_END_MAX = "WORK_FILTER_RANGE_END_MAX"
        private const val WORK_FILTER_SIMPLE_RANGE_START_1 = "WORK_FILTER_SIMPLE_RANGE_START_1"
        private const val WORK_FILTER_SIMPLE_RANGE_END_1 = "WORK_FILTER_SIMPLE_RANGE_END_1"
        private const val WORK_FILTER_SIMPLE_RANGE_START_2 = "WORK_FILTER_SIMPLE_RANGE_START_2"
        private const val WORK_FILTER_SIMPLE_RANGE_END_2 = "WORK_FILTER_SIMPLE_RANGE_END_2"
        /**
         * This key and VISIT_GROUP_DISTANCE_FILTER are public and can be referenced outside the
         * class; the other thirteen keys are private.
         */
        const val FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD =
            "FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD"
        private const val FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD =
            "FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD"
        const val VISIT_GROUP_DISTANCE_FILTER = "VISIT_GROUP_DISTANCE_FILTER"
    }
}
