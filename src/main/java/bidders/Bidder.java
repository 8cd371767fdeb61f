/*
 * One bid source: request a bid, load the won ad, or cancel.
 */
package bidders;

public interface Bidder {
    String getName();

    void loadAd();

    void cancel();

    void requestBid(BidCallback callback);
}
