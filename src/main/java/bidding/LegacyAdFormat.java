package bidding;

import androidx.annotation.NonNull;

import java.util.HashMap;

import app.evtaza.contract.AdFormat;

/**
 * Enum representing ad formats with their numeric codes.
 */
public enum LegacyAdFormat {

    /**
     * Used when the ad format is unknown
     */
    UNKNOWN(-1),
    /**
     * Used for banner ads
     */
    BANNER(0),
    /**
     * Used for interstitial ads
     */
    INTERSTITIAL(1),
    /**
     * Used for rewarded video ads
     */
    REWARDED_VIDEO(2);

    /**
     * Map of format codes to formats
     */
    @NonNull
    private static HashMap<Integer, LegacyAdFormat> formatsByCode = new HashMap<>();
    static {
        // The code-to-format map is filled once, when the class loads. Every code is distinct, so
        // no entry overwrites another.
        for (LegacyAdFormat format: LegacyAdFormat.values()) {
            formatsByCode.put(format.code, format);
        }
    }

    /**
     * Legacy ad format code
     */
    private int code;

    /**
     * Creates a new ad format
     * @param code ad format code
     */
    LegacyAdFormat(int code) {
        this.code = code;
    }

    /**
     * Conversion from a {@link LegacyAdFormat} to the corresponding
     * {@link AdFormat}.
     * @param format the legacy ad format
     * @return the corresponding public format
     */
    @NonNull
    public static AdFormat toPublicFormat(@NonNull LegacyAdFormat format) {
        // UNKNOWN, and any constant added later without its own case, falls to the default branch
        // and maps to AdFormat.UNKNOWN.
        switch (format) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED_VIDEO:
                return AdFormat.REWARDED_VIDEO;
            default:
                return AdFormat.UNKNOWN;
        }
    }

    /**
     * Convert this {@link LegacyAdFormat} to the corresponding
     * {@link AdFormat}.
     */
    @NonNull
    public AdFormat getFormat() {
        // Delegates to the static conversion, so both paths always give the same mapping.
        return LegacyAdFormat.toPublicFormat(this);
    }
}
