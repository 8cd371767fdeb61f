package app.bidding;

/**
 * A full-screen ad unit.
 */
public final class InterstitialAdUnit2 extends AdUnit2 {
    public InterstitialAdUnit2(String configId) {
        super(configId);
    }
}
