package app.bidding;

/**
 * The bid provider that SegmentQueryState sends auctions to.
 */
public enum SegmentEventProcessor {
    ADMAX
}
