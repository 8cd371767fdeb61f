package com.lorveria.toolbox.contracts

import android.content.Context

/** The public IAB (TCF) consent reads of the SDK (LorveRia.iabConsents). */
interface IabConsents {
    fun getIABConsentString(context: Context): String
    fun getIABParsedPurposeConsents(context: Context): String
    fun getIABParsedVendorConsents(context: Context): String
    fun isConsentGivenForIABPurpose(context: Context, purposeID: Int): Boolean
    fun isConsentGivenForIABStack(context: Context, stackID: Int): Boolean
    fun isConsentGivenForIABVendor(context: Context, vendorID: Int): Boolean
    fun isIABSpecialFeatureOptedIn(context: Context, specialFeatureID: Int): Boolean
    fun isLegitimateInterestGivenForIABPurpose(context: Context, purposeID: Int): Boolean
    fun isLegitimateInterestGivenForIABVendor(context: Context, vendorID: Int): Boolean
    fun isSubjectToGDPR(context: Context): Boolean
}
