/*
 * Keeps beacon settings in SharedPreferences, each under its own key with a fixed fallback value.
 * updateFromConfig takes a map of settings and writes only the keys it contains through the
 * setters, so absent keys keep their stored or default value. Getters read the preferences on
 * every call rather than caching, so a value written by a setter is seen by the next read.
 */
package app.config

import android.content.SharedPreferences

class BeaconConfig(private val preferences: SharedPreferences) {
    /**
     * Each present key is written with its own edit and apply(); a value that is not an Int throws
     * at its cast, after the keys handled earlier in this method have already been saved.
     */
    fun updateFromConfig(config: Map<String, Any>) {
        if (config.containsKey(BEACON_FEATURE_ACTIVATED)) {
            // Only a value equal to the Int 1 activates the feature; Boolean true, the string "1"
            // or a Long 1 all store false.
            setFeatureActivated(config[BEACON_FEATURE_ACTIVATED] == 1)
        }

        if (config.containsKey(BEACON_PROCESSING_INTERVAL)) {
            setMaxEventsDetectedArraySize(config[BEACON_PROCESSING_INTERVAL] as Int)
        }

        if (config.containsKey(BEACON_MAX_EVENTS_DETECTED_ARRAY_SIZE)) {
            setProcessingInterval(config[BEACON_MAX_EVENTS_DETECTED_ARRAY_SIZE] as Int)
        }

        if (config.containsKey(BEACON_SIGNIFICANT_DISTANCE_CHANGE)) {
            setSignificantDistanceChange(config[BEACON_SIGNIFICANT_DISTANCE_CHANGE] as Int)
        }

        if (config.containsKey(BEACON_QUEUE_PROCESSING)) {
            setQueueProcessing(config[BEACON_QUEUE_PROCESSING] as Int)
        }

        if (config.containsKey(BEACON_EXIT_THRESHOLD)) {
            setExitThreshold(config[BEACON_EXIT_THRESHOLD] as Int)
        }

        if (config.containsKey(BEACON_POST_TIME_INTERVAL)) {
            setPostTimeInterval(config[BEACON_POST_TIME_INTERVAL] as Int)
        }

        if (config.containsKey(BEACON_ATTEMPT_POST_TIME_INTERVAL)) {
            setAttemptPostTimeInterval(config[BEACON_ATTEMPT_POST_TIME_INTERVAL] as Int)
        }
    }

    fun setAttemptPostTimeInterval(value: Int) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putInt(BEACON_ATTEMPT_POST_TIME_INTERVAL, value).apply()
    }

    fun setFeatureActivated(value: Boolean) {
        preferences.edit().putBoolean(BEACON_FEATURE_ACTIVATED, value).apply()
    }

    fun isFeatureActivated(): Boolean {
        // The feature counts as activated until a config stores a value other than 1.
        return preferences.getBoolean(BEACON_FEATURE_ACTIVATED, true)
    }

    fun getAttemptPostTimeInterval(): Int {
        return preferences.getInt(BEACON_ATTEMPT_POST_TIME_INTERVAL, 2)
    }

    fun setExitThreshold(value: Int) {
        preferences.edit().putInt(BEACON_EXIT_THRESHOLD, value).apply()
    }

    fun getExitThreshold(): Int {
        return preferences.getInt(BEACON_EXIT_THRESHOLD, 30)
    }

    fun setProcessingInterval(value: Int) {
        preferences.edit().putInt(BEACON_PROCESSING_INTERVAL, value).apply()
    }

    fun getProcessingInterval(): Int {
        // Falls back to 60 when nothing has been stored under this key.
        return preferences.getInt(BEACON_PROCESSING_INTERVAL, 60)
    }

    fun setPostTimeInterval(value: Int) {
        preferences.edit().putInt(BEACON_POST_TIME_INTERVAL, value).apply()
    }

    fun getPostTimeInterval(): Int {
        return preferences.getInt(BEACON_POST_TIME_INTERVAL, 5)
    }

    fun setQueueProcessing(value: Int) {
        preferences.edit().putInt(BEACON_QUEUE_PROCESSING, value).apply()
    }

    fun getQueueProcessing(): Int {
        return preferences.getInt(BEACON_QUEUE_PROCESSING, 30)
    }

    fun setMaxEventsDetectedArraySize(value: Int) {
        preferences.edit().putInt(BEACON_MAX_EVENTS_DETECTED_ARRAY_SIZE, value).apply()
    }

    fun getMaxEventsDetectedArraySize(): Int {
        return preferences.getInt(BEACON_MAX_EVENTS_DETECTED_ARRAY_SIZE, 60)
    }

    fun setSignificantDistanceChange(value: Int) {
        preferences.edit().putInt(BEACON_SIGNIFICANT_DISTANCE_CHANGE, value).apply()
    }

    fun getSignificantDistanceChange(): Int {
        return preferences.getInt(BEACON_SIGNIFICANT_DISTANCE_CHANGE, 15)
    }

    /**
     * Each constant is also the stored preference name, so renaming one makes any value saved
     * under the old name unreadable and the getter returns its default again.
     */
    companion object {
        private const val BEACON_PROCESSING_INTERVAL = "BEACON_PROCESSING_INTERVAL"
        private const val BEACON_MAX_EVENTS_DETECTED_ARRAY_SIZE = "BEACON_MAX_EVENTS_DETECTED_ARRAY_SIZE"
        private const val BEACON_SIGNIFICANT_DISTANCE_CHANGE = "BEACON_SIGNIFICANT_DISTANCE_CHANGE"
        private const val BEACON_QUEUE_PROCESSING = "BEACON_QUEUE_PROCESSING"
        private const val BEACON_EXIT_THRESHOLD = "BEACON_EXIT_THRESHOLD"
        private const val BEACON_POST_TIME_INTERVAL = "BEACON_POST_TIME_INTERVAL"
        /**
         * These two keys are public and can be referenced from outside the class; the other six
         * are private.
         */
        const val BEACON_ATTEMPT_POST_TIME_INTERVAL = "BEACON_ATTEMPT_POST_TIME_INTERVAL"
        const val BEACON_FEATURE_ACTIVATED = "BEACON_FEATURE_ACTIVATED"
    }
}
