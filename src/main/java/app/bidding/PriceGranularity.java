package app.bidding;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How bid prices are bucketed into price keys: the number of decimals and the price ranges.
 */
public final class PriceGranularity {
    final int precision;
    final ArrayList<PriceBucket> buckets;

    public PriceGranularity(int precision, PriceBucket... buckets) {
        this(precision, new ArrayList<>(Arrays.asList(buckets)));
    }

    public PriceGranularity(int precision, ArrayList<PriceBucket> buckets) {
        this.precision = precision;
        this.buckets = buckets;
    }
}
