package consent

import io.didomi.sdk.Didomi
import io.didomi.sdk.Log

/**
 * Helps to check user consent
 */
object ConsentChecker {

    /** The object itself, for callers that reach it as `ConsentChecker.instance`. */
    val instance get() = this

    fun isPurposeEnabled(purpose: ConsentPurpose): Boolean {
        // Any exception from the SDK is logged and read as not enabled, so consent is never
        // assumed.
        return try {
            // Enabled purposes
            val enabledPurposes = Didomi.getInstance().userStatus.purposes.global.enabled
            enabledPurposes.contains(purpose.id)
        } catch (exception: Exception) {
            Log.w("failed to retrieve user consent status", exception)
            false
        }
    }

    fun isVendorEnabled(vendor: AdProvider): Boolean {
        // Same rule as for purposes: a failed lookup means the vendor counts as not enabled.
        return try {
            // Enabled vendors
            val enabledVendors = Didomi.getInstance().userStatus.vendors.global.enabled
            enabledVendors.contains(vendor.id)
        } catch (exception: Exception) {
            Log.w("failed to retrieve user consent status", exception)
            false
        }
    }
}
