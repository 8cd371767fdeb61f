package app.bidding;

/**
 * One price range of a granularity: prices from min to max, rounded down to steps of increment.
 */
public final class PriceBucket {
    final double min;
    final double max;
    final double increment;

    public PriceBucket(double min, double max, double increment) {
        this.min = min;
        this.max = max;
        this.increment = increment;
    }
}
