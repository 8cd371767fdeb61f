/*
 * Keeps CMP fetch bookkeeping and writes consent choices from a CMP JSON response. Attempt and
 * success timestamps are stored as longs through PreferenceHelper and read back by
 * CmpManagerUtils.shouldGetCmp. storeCmpConsents parses the response and passes each purpose to
 * updatePurposeConsents, which recurses through mapped_purposes. It saves vendor consents directly
 * through the manager's ConsentStorageApi.
 */
package cmp.consent

import android.content.Context
import com.lorveria.consents.ConsentsManager
import com.lorveria.helper.LogManager
import com.lorveria.helper.PreferenceHelper
import com.lorveria.iab.ConsentStorageApi
import com.lorveria.iab.IabConsentData
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * CmpManagerStore class.
 */
object CmpManagerStore {
    // region Fields
    private const val KEY_LAST_CMP_ATTEMPT_DATE = "CmpManagerStoreLAST_GET_CMP_ATTEMPT_DATE"
    private const val KEY_LAST_CMP_SUCCESS_DATE = "CmpManagerStoreLAST_GET_CMP_SUCCESS_DATE"
    fun getLastCmpAttemptDate(context: Context): Long {
        return PreferenceHelper.getLong(context, KEY_LAST_CMP_ATTEMPT_DATE)
    }
    // endregion

    // region Public methods
    fun setLastCmpAttemptDate(
        context: Context,
        timeStamp: Long
    ) {
        PreferenceHelper.putLong(context, KEY_LAST_CMP_ATTEMPT_DATE, timeStamp)
    }

    fun recordCmpSuccess(
        context: Context,
        timeStamp: Long
    ) {
        PreferenceHelper.putLong(context, KEY_LAST_CMP_SUCCESS_DATE, timeStamp)
        // After a success the attempt date is reset to 0, so the stored attempt timestamp no
        // longer holds the time of the call that just succeeded.
        setLastCmpAttemptDate(context, 0L)
    }

    @JvmStatic
    fun storeCmpConsents(
        context: Context,
        response: String?,
        consentManager: ConsentsManager,
    ) {
        // Purposes and vendors are saved through this one storage API; only stack consents in
        // updatePurposeConsents go through a separate IabConsentData.
        val storageApi = consentManager.consentStorageAPI

        // Parse Json response
        if (response != null) {
            // A null response stores nothing. A JSONException here, such as malformed JSON or a
            // non-object array entry, stops all remaining purposes and vendors and is only logged.
            try {
                val json = JSONObject(response)

                // Store Purposes
                if (json.has("purposes")) {
                    val purposes = json.getJSONArray("purposes")
                    for (index in 0 until purposes.length()) {
                        updatePurposeConsents(context, purposes.getJSONObject(index), storageApi)
                    }
                }

                // Also Store Vendors
                if (json.has("vendors")) {
                    val vendors = json.getJSONArray("vendors")
                    for (index in 0 until vendors.length()) {
                        val vendor = vendors.getJSONObject(index)
                        // Vendors missing either key are skipped; optBoolean yields false for a
                        // consent value that is not a boolean.
                        if (vendor.has("consent") && vendor.has("storage_key")) {
                            storageApi.saveConsent(
                                vendor.optBoolean("consent"),
                                vendor.getString("storage_key"),
                                context
                            )
                        }
                    }
                }
            } catch (e: JSONException) {
                LogManager.log(
                    "CmpManagerStore",
                    "Could not storeCmpConsents: $e",
                    LogManager.Level.ERROR
                )
            }
        }
    }
    fun getLastCmpSuccessDate(context: Context): Long {
        return PreferenceHelper.getLong(context, KEY_LAST_CMP_SUCCESS_DATE)
    }

    private fun updatePurposeConsents(
        context: Context,
        purpose: JSONObject,
        storageApi: ConsentStorageApi
    ) {
        // Errors are caught per call, so a bad purpose stops only its own remaining work and its
        // nested purposes, while the caller's loop goes on.
        try {
            // Store Purpose information
            if (purpose.has("consent") && purpose.has("storage_key")) {
                storageApi.saveConsent(
                    purpose.optBoolean("consent"),
                    purpose.getString("storage_key"),
                    context
                )
            }

            // Handle mapped purposes
            if (purpose.has("mapped_purposes") && !purpose.isNull("mapped_purposes")) {

                // Store stack information
                if (purpose.has("consent")) {
                    // For example, iab_id 3 gives the key stack3; a missing iab_id throws, which
                    // also skips the mapped purposes below.
                    val consentKey = "stack${purpose.getString("iab_id")}"
                    IabConsentData().saveConsent(
                        purpose.optBoolean("consent"),
                        consentKey,
                        context
                    )
                }

                // Recurse subpurposes
                val mappedPurposes = purpose.getJSONArray("mapped_purposes")
                // Each mapped purpose is handled like a top-level one, saving its own storage_key
                // and recursing into its own mapped_purposes.
                for (index in 0 until mappedPurposes.length()) {
                    updatePurposeConsents(context, mappedPurposes.getJSONObject(index), storageApi)
                }
            }
        } catch (e: JSONException) {
            LogManager.log(
                "CmpManagerStore",
                "Could not updatePurposeConsents: $e",
                LogManager.Level.ERROR
            )
        }
    }
    // endregion
}
