/*
 * Events a bidder reports to its caller: bid ready or error, ad size, ad lifecycle.
 */
package bidders;

import app.bidding.AdSizeCallback;

public interface BidCallback {
    void onAdOpened();

    void onAdFailed();

    void onAdSize(AdSizeCallback.Size size);

    void onAdReceived();

    void onAdClosed();

    void onError(Exception exception);

    void onBidReady(BidInfo bidInfo);
}
