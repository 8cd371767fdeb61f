/*
 * TCF v2 purposes numbered 1 to 10, matching positions in the IABTCF_PurposeConsents string, where
 * purpose N sits at index N-1. UNDEFINED uses -1, which has no position.
 */
package app.consent3;

public enum TcfV2Purpose {
    STORAGE_AND_ACCESS(1),
    BASIC_AD_SELECTION(2),
    USER_AD_PROFILING(3),
    PERSONNALIZED_AD_SELECTION(4),
    USER_CONTENT_PROFILING(5),
    CONTENT_SELECTION(6),
    AD_MEASUREMENT(7),
    CONTENT_MEASUREMENT(8),
    AUDIENCE_MEASUREMMENT(9),
    PRODUCT_DEVELOPMENT(10),
    UNDEFINED(-1);
    
    private final int purposeId;

    private TcfV2Purpose(int purposeId) {
        this.purposeId = purposeId;
    }

    public int getId() {
        return this.purposeId;
    }
}
