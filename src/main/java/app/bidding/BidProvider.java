package app.bidding;

/**
 * The bid provider that AdmaxSdk sends auctions to.
 */
public enum BidProvider {
    ADMAX
}
