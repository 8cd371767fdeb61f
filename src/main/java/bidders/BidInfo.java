/*
 * A ready bid: price, targeting key-values, cache id and bidder name.
 */
package bidders;

import java.util.HashMap;

public interface BidInfo {
    public double getPrice();

    public HashMap<String, String> getTargeting();

    public String getCacheId();

    public String getName();
}
