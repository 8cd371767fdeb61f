package bidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.evtaza.contract.AdFormat;
import app.evtaza.contract.AdPlacement;

/**
 * This object represents the result of a bidding request: the CPM unit price of the ad and its
 * content.
 * Use {@link #takeContent()} and {@link #getPrice()} to retrieve the content and the unit price of this ad.
 */
public class BiddingAd {

    /**
     * The bid price of this biddingAd
     */
    @NonNull
    private AdPrice price;

    /**
     * The placement used in the bidding request
     */
    @NonNull
    private AdPlacement placement;

    /**
     * The ad format to be displayed using the ad content
     */
    @NonNull
    private AdFormat format;

    /**
     * The content of this biddingAd
     */
    @NonNull
    private String content;

    /**
     * true when this biddingAd has been consumed
     */
    private boolean consumed = false;

    /**
     * Package private constructor used by the {@link BiddingManager}
     */
    BiddingAd(@NonNull AdPlacement placement, @NonNull AdPrice price, @NonNull AdFormat format,  @NonNull String content) {
        // Package-private, so only code in this package creates instances. The manager passes the
        // raw response body as content.
        this.placement = placement;
        this.price = price;
        this.format = format;
        this.content = content;
    }

    /**
     * Returns the content of this biddingAd only once: later calls return null.
     *
     * @return this biddingAd content, or null if it has already been consumed with this method.
     */
    @Nullable
    public String takeContent() {
        // The content is handed out once per instance. Nothing resets the flag, so every later
        // call returns null.
        if (consumed) {
            return null;
        }
        // The flag is set before returning, so the first caller receives the content and the
        // instance is from then on consumed.
        consumed = true;
        return content;
    }

    /**
     * @return the price of this biddingAd
     */
    @NonNull
    public AdPrice getPrice() {
        return price;
    }

    /**
     * @return true if this biddingAd has already been consumed with {@link #takeContent()}
     */
    public boolean isConsumed() {
        // Reading this flag does not consume the content. Only takeContent() does.
        return consumed;
    }

}
