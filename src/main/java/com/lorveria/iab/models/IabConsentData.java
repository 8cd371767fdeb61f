package com.lorveria.iab.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * this class holds all the information contained in the IAB consent data
 */
public class IabConsentData {
    private int cmpId;
    private int consentScreen;
    private int vendorListVersion;
    private int policyVersion;

    /**
     * The user's consent (or absence of it) for data processing purposes.
     * Each character in the string represents a single purpose, in the purpose-id order, starting with purpose 1.
     */
    private String purposeConsents;
    /**
     * The user's legitimate interests (or absence of them) for data processing purposes.
     * Each character in the string represents a single purpose, in the purpose-id order, starting with purpose 1.
     */
    private String purposeLegitimateInterests;
    private String purposeOneTreatment;

    /**
     * The user's consent (or absence of it) for a single vendor.
     * Each character in the string represents a single vendor, in the vendor-id order, starting with vendor 1.
     */
    private String vendorConsents;
    /**
     * The user's legitimate interests (or absence of them) for a single vendor.
     * Each character in the string represents a single vendor, in the vendor-id order, starting with vendor 1.
     */
    private String vendorLegitimateInterests;


    /**
     * The user's opt-in (or absence of it) for special features.<br/>
     * "1" if the user has opted into the use of this special feature;<br/>
     * "0" if the user has not opted into the use of this special feature.<br/>
     * Each character in the string represents a different special feature in the ascending order of the feature ID.
     */
    private String specialFeatureOptIns;

    private String publisherConsents;
    private String publisherLegitimateInterests;

    /**
     * May be null, and isPurposeRestricted then reports no restriction. The order of the list
     * matters there, because the first restriction matching both vendor and purpose decides the
     * answer.
     */
    private ArrayList<PublisherRestriction> publisherRestrictions;

    private boolean useNonStandardStacks;

    private boolean serviceSpecific;

    private String publisherCountryCode;
    private String vendorsDisclosed;

    /**
     * checks if a vendor has a legitimate interest
     * @param vendorId id of the vendor to check
     * @return if the vendor has a legitimate interest
     */
    public boolean hasVendorLegitimateInterest(int vendorId) {
        // A null or too short string answers false, so missing data counts as no legitimate
        // interest.
        return isConsentBitSet(vendorLegitimateInterests, vendorId);
    }

    /**
     * gets the vendor consents
     * @return The user's consent (or absence of it) for a single vendor.<br/>
     * Each character in the string represents a single vendor, in the vendor-id order, starting with vendor 1.
     */
    public String getVendorConsents() {
        return vendorConsents;
    }

    /**
     * gets the vendor legitimate interests
     * @return The user's legitimate interests (or absence of them) for a single vendor.<br/>
     * Each character in the string represents a single vendor, in the vendor-id order, starting with vendor 1.
     */
    public String getVendorLegitimateInterests() {
        return vendorLegitimateInterests;
    }

    /**
     * checks if a vendor has consent
     * @param vendorId id of the vendor to check
     * @return if the vendor has consent
     */
    public boolean hasVendorConsent(int vendorId) {
        // A null or too short string answers false, so a vendor id beyond the string has no
        // consent.
        return isConsentBitSet(vendorConsents, vendorId);
    }

    /**
     * checks if we have a purpose consent
     * @param purposeId id of the purpose to check
     * @return if we have a consent for that purpose
     */
    public boolean hasPurposeConsent(int purposeId) {
        // isPurposeRestricted relies on this, so a purposeConsents string shorter than a purpose
        // id makes a Restriction_RequireConsent restrict that purpose.
        return isConsentBitSet(purposeConsents, purposeId);
    }

    /**
     * Checks if the user has an opt-in for a special feature.<br/>
     * <b>NOTE</b>It is important to consider Special Features by themselves;
     * this {@link IabConsentData} object does not know about which purposes map
     * to which special features.
     * @param specialFeatureId special feature id to check
     * @return if there is an opt-in for the special feature
     */
    public boolean hasSpecialFeatureOptIn(int specialFeatureId) {
        return isConsentBitSet(specialFeatureOptIns, specialFeatureId);
    }

    /**
     * gets the purpose consents
     * @return The user's consent (or absence of it) for data processing purposes.<br/>
     * Each character in the string represents a single purpose, in the purpose-id order, starting with purpose 1.
     */
    public String getPurposeConsents() {
        return purposeConsents;
    }

    /**
     * gets the consent screen
     * @return the consent screen
     */
    public int getConsentScreen() {
        return consentScreen;
    }

    /**
     * gets the policy version
     * @return policy version used when the user gave consent
     */
    public int getPolicyVersion() {
        return policyVersion;
    }

    /**
     * Checks if a purpose is restricted by a publisher restriction for the given vendor.
     * @param id id of the purpose to check
     * @param vendorId id of the vendor the restriction applies to
     * @return true if the purpose represented by the passed-in ID is restricted for that vendor.
     */
    public boolean isPurposeRestricted(int id, int vendorId) {
        if (publisherRestrictions == null) return false;
        // The first restriction that names this vendor and has this purpose bit set decides the
        // result. Later restrictions for the same pair are never looked at, even when the first
        // one is Restriction_Undefined.
        for (PublisherRestriction restriction : publisherRestrictions) {
            if ((restriction.getVendorId() == vendorId) && isConsentBitSet(restriction.getPurposes(), id)) {
                switch (restriction.getRestrictionType()) {
                    case Restriction_Undefined: {
                        return false;
                    }

                    case Restriction_NotAllowedByPublisher:
                        return true;

                    // Restricted only while the user has not consented to the purpose; a
                    // legitimate interest alone does not lift it.
                    case Restriction_RequireConsent: {
                        return !hasPurposeConsent(id);
                    }

                    // Either a consent or a legitimate interest for the purpose is enough to lift
                    // this restriction.
                    case Restriction_RequireLegitimateInterest: {
                        return !hasPurposeConsent(id)
                                && !hasPurposeLegitimateInterest(id);
                    }
                }
            }
        }
        return false;
    }

    /**
     * static method to check a bit in a bitstring
     * @param bitString string of '0' and '1' characters
     * @param bitToCheck 1-based position of the bit to check
     * @return true if the character at that position is '1'
     */
    static boolean isConsentBitSet(String bitString, int bitToCheck) {
        // Positions are 1-based. For "101", ids 1 and 3 give true, id 2 gives false, and id 4 is
        // past the length and gives false. A null string also gives false, so absent data reads as
        // not granted.
        if (bitString != null) {
            if (bitString.length() >= bitToCheck) {
                // Callers must pass ids of 1 or more, because with a non-null string an id of 0
                // reaches charAt(-1) and throws StringIndexOutOfBoundsException. Any character
                // other than '1' counts as unset.
                if (bitString.charAt(bitToCheck - 1) == '1') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * gets list of publisher restrictions
     * @return the list of restrictions
     */
    public ArrayList<PublisherRestriction> getPublisherRestrictions() {
        // Returns the stored list itself, so changes made by the caller change what
        // isPurposeRestricted sees.
        return publisherRestrictions;
    }

    /**
     * sets the version of the vendor list
     * @param vendorListVersion vendor list version
     */
    public void setVendorListVersion(int vendorListVersion) {
        this.vendorListVersion = vendorListVersion;
    }

    /**
     * sets the purpose legitimate interests
     */
    public void setPurposeLegitimateInterests(String purposeLegitimateInterests) {
        this.purposeLegitimateInterests = purposeLegitimateInterests;
    }

    /**
     * sets the policy version
     * @param policyVersion policy version used when a user consented
     */
    public void setPolicyVersion(int policyVersion) {
        this.policyVersion = policyVersion;
    }

    /**
     * sets the purpose consents
     */
    public void setPurposeConsents(String purposeConsents) {
        this.purposeConsents = purposeConsents;
    }

    /**
     * sets the list of vendor consents
     */
    public void setVendorConsents(String vendorConsents) {
        this.vendorConsents = vendorConsents;
    }

    /**
     * sets the vendor legitimate interests
     */
    public void setVendorLegitimateInterests(String vendorLegitimateInterests) {
        this.vendorLegitimateInterests = vendorLegitimateInterests;
    }

    /**
     * gets the special feature opt-ins
     */
    public String getSpecialFeatureOptIns() {
        return specialFeatureOptIns;
    }

    /**
     * sets the special feature opt-ins
     */
    public void setSpecialFeatureOptIns(String specialFeatureOptIns) {
        this.specialFeatureOptIns = specialFeatureOptIns;
    }

    /**
     * sets the publisher consents
     */
    public void setPublisherConsents(String publisherConsents) {
        this.publisherConsents = publisherConsents;
    }

    /**
     * gets the publisher consents
     */
    public String getPublisherConsents() {
        return publisherConsents;
    }

    /**
     * sets the publisher legitimate interests
     */
    public void setPublisherLegitimateInterests(String publisherLegitimateInterests) {
        this.publisherLegitimateInterests = publisherLegitimateInterests;
    }

    /**
     * gets the publisher legitimate interests
     */
    public String getPublisherLegitimateInterests() {
        return publisherLegitimateInterests;
    }

    /**
     * sets the list of restrictions
     */
    public void setPublisherRestrictions(ArrayList<PublisherRestriction> publisherRestrictions) {
        // The list is kept as given, not copied, and null is allowed.
        this.publisherRestrictions = publisherRestrictions;
    }

    /**
     * gets the vendors disclosed
     */
    public String getVendorsDisclosed() {
        return vendorsDisclosed;
    }

    /**
     * sets the vendors disclosed
     */
    public void setVendorsDisclosed(String vendorsDisclosed) {
        this.vendorsDisclosed = vendorsDisclosed;
    }

    /**
     * gets the country code
     */
    public String getPublisherCountryCode() {
        return publisherCountryCode;
    }

    /**
     * sets the publisher country code
     */
    public void setPublisherCountryCode(String publisherCountryCode) {
        this.publisherCountryCode = publisherCountryCode;
    }

    /**
     * sets if we are using non-standard stacks
     */
    public void setUseNonStandardStacks(boolean useNonStandardStacks) {
        this.useNonStandardStacks = useNonStandardStacks;
    }

    /**
     * gets if we are using nonstandard stacks
     */
    public boolean isUseNonStandardStacks() {
        return useNonStandardStacks;
    }

    /**
     * sets if this is service specific
     */
    public void setServiceSpecific(boolean serviceSpecific) {
        this.serviceSpecific = serviceSpecific;
    }

    /**
     * gets the service specific value
     */
    public boolean isServiceSpecific() {
        return serviceSpecific;
    }

    /**
     * sets the IAB cmp ID
     */
    public void setCmpId(int cmpId) {
        this.cmpId = cmpId;
    }

    /**
     * gets the cmp ID
     */
    public int getCmpId() {
        return cmpId;
    }

    /**
     * checks if we have a legitimate interest for the purpose
     */
    public boolean hasPurposeLegitimateInterest(int purposeId) {
        return isConsentBitSet(purposeLegitimateInterests, purposeId);
    }

    /**
     * gets the list of purpose legitimate interests
     */
    public String getPurposeLegitimateInterests() {
        return purposeLegitimateInterests;
    }

    /**
     * gets the version of the IAB vendor list
     */
    public int getVendorListVersion() {
        return vendorListVersion;
    }


    public void setConsentScreen(int consentScreen) {
        this.consentScreen = consentScreen;
    }

    public void setPurposeOneTreatment(String purposeOneTreatment) {
        this.purposeOneTreatment = purposeOneTreatment;
    }

    public String getPurposeOneTreatment() {
        return purposeOneTreatment;
    }

    // The following setters accept values that this model does not store.
    public void setIgnoredInt(int i) {
    }

    public void setIgnoredString(String s) {
    }

    public void setIgnoredDate(Date newDate) {}

    public void setIgnoredBoolean(boolean b) {
    }

    public void setIgnoredStringTwo(String s) {

    }

    public void setIgnoredStringThree(String s) {
    }

    public void setIgnoredDateTwo(Date newDate) {
    }

    public void setIgnoredIntTwo(int i) {
    }
}
