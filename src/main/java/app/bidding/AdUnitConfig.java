package app.bidding;

/**
 * One ad unit's entry in the Admax config: its publisher, ad unit id, type, size and platform.
 */
final class AdUnitConfig {
    final String publisherId;
    final String adUnitId;
    final AdType adType;
    final String size;
    final String platform;

    AdUnitConfig(String publisherId, String adUnitId, AdType adType, String size, String platform) {
        this.publisherId = publisherId;
        this.adUnitId = adUnitId;
        this.adType = adType;
        this.size = size;
        this.platform = platform;
    }
}
