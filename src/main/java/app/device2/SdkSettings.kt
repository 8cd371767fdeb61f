/*
 * Stores SDK configuration. The CMP mode and location request mode are kept as ints in the default
 * shared preferences, and the API key and secret as preference strings that fall back to manifest
 * meta-data. Each mode enum is mapped to an int on save and back on load. A missing or unmapped
 * value reads back as unknown, and isCmpEnabled treats unknown as disabled.
 */
package app.device2

import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import com.lorveria.LorveRia.CmpMode
import com.lorveria.LorveRia.LocationRequestMode
import com.lorveria.helper.PreferenceHelper

object SdkSettings {

    private const val SPT_CMP_MODE_STORAGE_KEY = "SPT_CMP_MODE_STORAGE_KEY"
    private const val SPT_LOC_REQUEST_MODE_STORAGE_KEY = "SPT_LOC_REQUEST_MODE_STORAGE_KEY"

    @JvmStatic
    fun setLocationRequestMode(context: Context, locRequestMode: LocationRequestMode) {
        saveLocationRequestMode(context, locRequestMode)
    }

    @JvmStatic
    fun getLocationRequestMode(context: Context): LocationRequestMode {
        return loadLocationRequestMode(context)
    }

    @JvmStatic
    fun setCmpMode(context: Context, cmpMode: CmpMode) {
        saveCmpMode(context, cmpMode)
    }

    @JvmStatic
    fun getCmpMode(context: Context): CmpMode {
        return loadCmpMode(context)
    }

    /**
     * loadCmpMode can only yield notCmp, atLaunch, onDemand or unknown, so this is true just for
     * atLaunch and onDemand.
     */
    @JvmStatic
    fun isCmpEnabled(context: Context): Boolean {
        val cmpModeValue = getCmpMode(context)
        return cmpModeValue != CmpMode.notCmp && cmpModeValue != CmpMode.unknown
    }

    @JvmStatic
    fun setApiKey(context: Context, value: String) {
        PreferenceHelper.saveString("com.lorveria.ApiKey", value, context)
    }

    /**
     * A stored empty string also triggers the fallback. The result is "" when neither source has a
     * key.
     */
    fun getApiKey(context: Context): String {
        val savedKey = PreferenceHelper.retrieveString("com.lorveria.ApiKey", context) ?: ""
        // Falls back to the manifest meta-data when no key is stored
        return when (savedKey) {
            "" -> readMetaDataString(context, "com.lorveria.ApiKey")
            else -> savedKey
        }
    }

    @JvmStatic
    fun setApiSecret(context: Context, value: String) {
        PreferenceHelper.saveString("com.lorveria.ApiSecret", value, context)
    }

    /**
     * Same lookup order as getApiKey: the stored preference first, then meta-data, then "".
     */
    fun getApiSecret(context: Context): String {
        val savedSecret = PreferenceHelper.retrieveString("com.lorveria.ApiSecret", context) ?: ""

        // Falls back to the manifest meta-data when no secret is stored
        return when (savedSecret) {
            "" -> readMetaDataString(context, "com.lorveria.ApiSecret")
            else -> savedSecret
        }
    }

    @JvmStatic
    fun isLocationOnDemand(context: Context): Boolean = getLocationRequestMode(context).equals(
        LocationRequestMode.onDemand
    )

    /**
     * Modes other than serverBased and onDemand save as -1, the same value load uses when nothing
     * is stored. Both cases therefore read back as unknown.
     */
    private fun locationRequestModeToInt(mode: LocationRequestMode): Int {
        return when (mode) {
            LocationRequestMode.serverBased -> 1
            LocationRequestMode.onDemand -> 2
            else -> -1
        }
    }

    private fun toLocationRequestMode(modeValue: Int): LocationRequestMode {
        return when (modeValue) {
            1 -> LocationRequestMode.serverBased
            2 -> LocationRequestMode.onDemand
            else -> LocationRequestMode.unknown
        }
    }

    /**
     * commit writes synchronously, so a get right after sees the new mode. Its boolean result is
     * ignored.
     */
    private fun saveLocationRequestMode(context: Context, locRequestMode: LocationRequestMode) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt(SPT_LOC_REQUEST_MODE_STORAGE_KEY, locationRequestModeToInt(locRequestMode))
            .commit()
    }

    private fun loadLocationRequestMode(context: Context): LocationRequestMode {
        return toLocationRequestMode(
            PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SPT_LOC_REQUEST_MODE_STORAGE_KEY, -1)
        )
    }


    /**
     * notCmp maps to 0, apart from the -1 default. This lets a never-set mode (unknown) be told
     * from an explicit notCmp.
     */
    private fun cmpModeToInt(mode: CmpMode): Int {
        return when (mode) {
            CmpMode.notCmp -> 0
            CmpMode.atLaunch -> 1
            CmpMode.onDemand -> 2
            else -> -1
        }
    }

    private fun toCmpMode(modeValue: Int): CmpMode {
        return when (modeValue) {
            0 -> CmpMode.notCmp
            1 -> CmpMode.atLaunch
            2 -> CmpMode.onDemand
            else -> CmpMode.unknown
        }
    }

    private fun saveCmpMode(context: Context, cmpMode: CmpMode) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt(SPT_CMP_MODE_STORAGE_KEY, cmpModeToInt(cmpMode))
            .commit()
    }


    private fun loadCmpMode(context: Context): CmpMode {
        return toCmpMode(
            PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SPT_CMP_MODE_STORAGE_KEY, -1)
        )
    }

    /**
     * Returns "" when the package lookup fails, the application has no meta-data bundle, or the
     * key is absent.
     */
    private fun readMetaDataString(context: Context, key: String): String {
        return try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.getString(key) ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }
}
