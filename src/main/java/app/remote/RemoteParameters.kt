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
        @Volatile
        private var instance: RemoteParameters? = null

        /**
         * The volatile read skips the lock once an instance exists. The second check inside
         * synchronized stops two threads from each creating one.
         */
        fun getInstance(context: Context): RemoteParameters {
            return instance ?: run {
                synchronized(this) {
                    instance ?: run {
                        // Only the first caller's context is used to open the preferences.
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
     * All thirteen stores are built on this same private SharedPreferences file.
     */
    private val preferences = context.getSharedPreferences("sptRemoteParameters", Context.MODE_PRIVATE)
    private val profileStore = DeviceSettings(preferences)
    private val sdkFlagStore = ConsentConfig(preferences)
    private val parameterCache: FetchConfig = ServerRequestSettings(preferences)
    private val viewabilityStore = LocationSettings(preferences)
    private val ruleStore = RuleStore(preferences)
    private val errorStore = VisitFilterConfig(preferences)
    private val featureStore = PlaceSettings(preferences)
    private val timingStore = DepartmentCallbackConfig(preferences)
    private val placementStore = ConfigChannelSettings(preferences)
    private val networkStore = LocationDialogSettings(preferences)
    private val adUnitStore = BeaconConfig(preferences)
    private val sessionStore = ErrorReportSettings(preferences)
    private val experimentStore = KairosSettings(preferences)

    fun getViewabilityStore(): BeaconConfig {
        return this.adUnitStore
    }

    fun getSdkFlagStore(): ConsentConfig {
        return this.sdkFlagStore
    }

    fun getTimingStore(): DepartmentCallbackConfig {
        return this.timingStore
    }

    fun getProfileStore(): DeviceSettings {
        return this.profileStore
    }

    fun getErrorStore(): VisitFilterConfig {
        return errorStore
    }

    fun getParameterCache(): FetchConfig {
        return this.parameterCache
    }

    fun getNetworkStore(): LocationDialogSettings {
        return this.networkStore
    }

    fun getPlacementStore(): ConfigChannelSettings {
        return this.placementStore
    }

    fun getLogStore(): LocationSettings {
        return viewabilityStore
    }

    fun getSessionStore(): ErrorReportSettings {
        return this.sessionStore
    }

    fun getExperimentStore(): KairosSettings {
        return this.experimentStore
    }

    fun getFeatureStore(): PlaceSettings {
        return this.featureStore
    }

    fun apply(jsonResponse: JSONObject) {
        // A null result, from an empty response or an empty "config" object, leaves every store
        // unchanged.
        val configMap = ConfigParser.parseConfig(jsonResponse)
        if (configMap != null) {
            // Every store gets the same full map. Updates run in this fixed order, and a throw
            // from one store skips the stores after it.
            this.profileStore.updateFromConfig(configMap)
            this.sdkFlagStore.updateFromConfig(configMap)
            this.parameterCache.updateFromConfig(configMap)
            this.viewabilityStore.updateFromConfig(configMap)
            this.ruleStore.updateFromConfig(configMap)
            this.errorStore.updateFromConfig(configMap)
            this.featureStore.updateFromConfig(configMap)
            this.timingStore.updateFromConfig(configMap)
            this.placementStore.updateFromConfig(configMap)
            this.networkStore.updateFromConfig(configMap)
            this.adUnitStore.updateFromConfig(configMap)
            this.sessionStore.updateFromConfig(configMap)
            this.experimentStore.updateFromConfig(configMap)
        }
    }

    fun getRuleStore(): RuleStore {
        return this.ruleStore
    }
}
