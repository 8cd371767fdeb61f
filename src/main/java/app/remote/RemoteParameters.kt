/*
 * Process-wide holder for the remotely driven settings objects, each built over the same private
 * SharedPreferences file. getInstance creates it lazily, once, and the getters return the held
 * settings instances rather than new ones. apply turns a server JSON response into a key-value map
 * through ConfigParser and passes that same map to every settings object in a fixed order.
 */
package app.remote

import android.content.Context
import app.config.BeaconConfig
import app.config.ConfigChannelSettings
import app.config.ConsentConfig
import app.config.DepartmentCallbackConfig
import app.config.DeviceSettings
import app.config.ErrorReportSettings
import app.config.KairosSettings
import app.config.LocationDialogSettings
import app.config.LocationSettings
import app.config.PlaceSettings
import app.config.RuleStore
import app.config.ServerRequestSettings
import app.config.VisitFilterConfig
import org.json.JSONObject
import wd.FetchConfig

class RemoteParameters(context: Context) {

    companion object {
        /**
         * Volatile so that the unlocked read in getInstance sees either null or a fully
         * constructed instance.
         */
        @Volatile
        private var instance: RemoteParameters? = null

        /**
         * Double-checked locking: the outer check skips the lock once an instance exists, and the
         * inner check stops two racing threads from both building one. The context only matters on
         * the first call; contexts passed later are ignored.
         */
        fun getInstance(context: Context): RemoteParameters {
            return instance ?: run {
                synchronized(this) {
                    instance ?: run {
                        val inst = create(context)
                        instance = inst
                        inst
                    }
                }
            }
        }

        private fun create(context: Context): RemoteParameters {
            return RemoteParameters(context)
        }
    }

    /**
     * The context argument is used only here and is not stored; every settings object below reads
     * and writes this one file.
     */
    private val preferences = context.getSharedPreferences("sptRemoteParameters", Context.MODE_PRIVATE)
    private val deviceSettings = DeviceSettings(preferences)
    private val consentConfig = ConsentConfig(preferences)
    /**
     * Held through the FetchConfig type, so getFetchConfig exposes only that interface, not the
     * rest of ServerRequestSettings.
     */
    private val fetchConfig: FetchConfig = ServerRequestSettings(preferences)
    private val locationSettings = LocationSettings(preferences)
    private val ruleStore = RuleStore(preferences)
    private val visitFilterConfig = VisitFilterConfig(preferences)
    private val placeSettings = PlaceSettings(preferences)
    private val departmentCallbackConfig = DepartmentCallbackConfig(preferences)
    private val channelSettings = ConfigChannelSettings(preferences)
    private val locationDialogSettings = LocationDialogSettings(preferences)
    private val beaconConfig = BeaconConfig(preferences)
    private val errorReportSettings = ErrorReportSettings(preferences)
    private val kairosSettings = KairosSettings(preferences)

    fun getBeaconConfig(): BeaconConfig {
        return this.beaconConfig
    }

    fun getConsentConfig(): ConsentConfig {
        return this.consentConfig
    }

    fun getDepartmentCallbackConfig(): DepartmentCallbackConfig {
        return this.departmentCallbackConfig
    }

    fun getDeviceSettings(): DeviceSettings {
        return this.deviceSettings
    }

    fun getVisitFilterConfig(): VisitFilterConfig {
        return visitFilterConfig
    }

    fun getFetchConfig(): FetchConfig {
        return this.fetchConfig
    }

    fun getLocationDialogSettings(): LocationDialogSettings {
        return this.locationDialogSettings
    }

    fun getChannelSettings(): ConfigChannelSettings {
        return this.channelSettings
    }

    fun getLocationSettings(): LocationSettings {
        return locationSettings
    }

    fun getErrorReportSettings(): ErrorReportSettings {
        return this.errorReportSettings
    }

    fun getKairosSettings(): KairosSettings {
        return this.kairosSettings
    }

    fun getPlaceSettings(): PlaceSettings {
        return this.placeSettings
    }

    /**
     * A null map, which comes from an empty response or an empty config object, leaves every
     * setting unchanged. If an updateFromConfig call throws, the objects after it in this order
     * are not updated for that response.
     */
    fun apply(jsonResponse: JSONObject) {
        val configMap = ConfigParser.parseConfig(jsonResponse)
        if (configMap != null) {
            this.deviceSettings.updateFromConfig(configMap)
            this.consentConfig.updateFromConfig(configMap)
            this.fetchConfig.updateFromConfig(configMap)
            this.locationSettings.updateFromConfig(configMap)
            this.ruleStore.updateFromConfig(configMap)
            this.visitFilterConfig.updateFromConfig(configMap)
            this.placeSettings.updateFromConfig(configMap)
            this.departmentCallbackConfig.updateFromConfig(configMap)
            this.channelSettings.updateFromConfig(configMap)
            this.locationDialogSettings.updateFromConfig(configMap)
            this.beaconConfig.updateFromConfig(configMap)
            this.errorReportSettings.updateFromConfig(configMap)
            this.kairosSettings.updateFromConfig(configMap)
        }
    }

    fun getRuleStore(): RuleStore {
        return this.ruleStore
    }
}
