/*
 * Implements the IabConsents contract by passing each call, with its context and id unchanged, to
 * ProximityKitFacade and returning the facade's result as is. It keeps no state of its own, so
 * calls can come in any order, and every answer comes from the facade.
 */
package app.consent2

import android.content.Context
import com.lorveria.ProximityKitFacade
import com.lorveria.toolbox.contracts.IabConsents

class IabConsentsAdapter : IabConsents {
    /**
     * The parsed getters below also return plain Strings, not structured data.
     */
    override fun getIABConsentString(context: Context): String {
        return ProximityKitFacade.getIabConsentString(context)
    }

    override fun getIABParsedPurposeConsents(context: Context): String {
        return ProximityKitFacade.getIabParsedPurposeConsents(context)
    }

    override fun getIABParsedVendorConsents(context: Context): String {
        return ProximityKitFacade.getIabParsedVendorConsents(context)
    }

    override fun isConsentGivenForIABPurpose(context: Context, purposeID: Int): Boolean {
        return ProximityKitFacade.isConsentGivenForIabPurpose(context, purposeID)
    }

    /**
     * Stack ids go to the facade's purpose-stack check, the only method whose facade name differs
     * by more than casing.
     */
    override fun isConsentGivenForIABStack(context: Context, stackID: Int): Boolean {
        return ProximityKitFacade.isConsentGivenForPurposeStack(context, stackID)
    }

    override fun isConsentGivenForIABVendor(context: Context, vendorID: Int): Boolean {
        return ProximityKitFacade.isConsentGivenForIabVendor(context, vendorID)
    }

    override fun isIABSpecialFeatureOptedIn(context: Context, specialFeatureID: Int): Boolean {
        return ProximityKitFacade.isIabSpecialFeatureOptedIn(context, specialFeatureID)
    }

    /**
     * Legitimate interest is checked apart from consent, with separate facade calls for purposes
     * and vendors.
     */
    override fun isLegitimateInterestGivenForIABPurpose(context: Context, purposeID: Int): Boolean {
        return ProximityKitFacade.isLegitimateInterestGivenForIabPurpose(context, purposeID)
    }

    override fun isLegitimateInterestGivenForIABVendor(context: Context, vendorID: Int): Boolean {
        return ProximityKitFacade.isLegitimateInterestGivenForIabVendor(context, vendorID)
    }

    /**
     * Whether GDPR applies is decided by the facade from the given context.
     */
    override fun isSubjectToGDPR(context: Context): Boolean {
        return ProximityKitFacade.isSubjectToGdpr(context)
    }
}
