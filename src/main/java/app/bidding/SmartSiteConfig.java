/*
 * Holds the integer site id parsed from a smart config block.
 */
package app.bidding;

final class SmartSiteConfig {
    private int siteId;

    SmartSiteConfig(int siteId) {
        this.siteId = siteId;
    }

    final int getSiteId() {
        return this.siteId;
    }
}
