/*
 * Holds device-level flags, the last post-device timing and the sent parameters, persisted
 * together as one object under a single preference key. Callers load it with retrieved, change the
 * public fields and then call save, because field changes are not written anywhere until save
 * runs.
 */
package com.lorveria.device

import android.content.Context
import annotations.PreferenceKey
import com.lorveria.helper.PreferenceHelper
import org.json.JSONObject

class SPTDeviceState {
    @JvmField
    var isAdTrackingEnabled = false
    @JvmField
    var lastPostDeviceAttemptTime = 0L
    @JvmField
    var lastPostDeviceDate: Long = 0
    @JvmField
    var isSdkEnabled = true
    @JvmField
    var sentParamsValues = JSONObject()

    fun save(context: Context) {
        PreferenceHelper.saveObject(context, PREF_KEY, this)
    }

    companion object {
        @PreferenceKey("preferencesKey")
        private const val PREF_KEY = "SPTDeviceState"

        @JvmStatic
        fun retrieved(context: Context): SPTDeviceState {
            return PreferenceHelper.loadObject(
                context,
                PREF_KEY,
                SPTDeviceState::class.java
            ) ?: SPTDeviceState()
        }
    }

}
