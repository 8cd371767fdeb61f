package com.lorveria.iab.models;

/** A publisher restriction of a TCF v2 consent: the vendor, the purposes (bit string) and its kind. */
public class PublisherRestriction {
    public enum RestrictionType {
        Restriction_NotAllowedByPublisher, Restriction_RequireConsent, Restriction_RequireLegitimateInterest,
        Restriction_Undefined
    }

    private final int vendorId;
    private final String purposes;
    private final RestrictionType restrictionType;

    public PublisherRestriction(int vendorId, String purposes, RestrictionType restrictionType) {
        this.vendorId = vendorId;
        this.purposes = purposes;
        this.restrictionType = restrictionType;
    }

    public int getVendorId() { return vendorId; }

    public String getPurposes() { return purposes; }

    public RestrictionType getRestrictionType() { return restrictionType; }
}
