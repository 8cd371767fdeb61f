package app.bidding;

/**
 * A full-screen ad unit.
 */
public final class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String configId) {
        super(configId);
    }
}
