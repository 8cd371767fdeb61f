package bidding;

import androidx.annotation.NonNull;

/**
 * This object represents an ad price. Use {@link #getCpm()} and {@link #getCurrency()} to retrieve both
 * unit price and currency.
 */
public class AdPrice {

    /**
     * The CPM of the ad
     */
    private double cpm;

    /**
     * The ISO 4217 currency code corresponding to the CPM, e.g. "EUR"
     */
    @NonNull
    private String currency;

    /**
     * Create a new {@link AdPrice} instance from the given CPM amount and currency
     * @param cpm unit price
     * @param currency the price currency
     * @exception IllegalArgumentException thrown when the CPM or currency is invalid
     */
    public AdPrice(double cpm, @NonNull String currency) throws IllegalArgumentException {
        // Zero and negative CPMs are rejected, so every constructed price holds an amount above 0.
        if (cpm <= 0) {
            throw new IllegalArgumentException("Failed to create the SASBiddingAdPrice: The cpm must be > 0.");
        }
        // Only an empty currency is rejected. The code is not matched against any list here, and a
        // string of spaces passes.
        if (currency.length() == 0) {
            throw new IllegalArgumentException("Failed to create the SASBiddingAdPrice: The currency is empty.");
        }
        this.cpm = cpm;
        this.currency = currency;
    }

    /**
     * get the CPM of this ad price
     * @return the CPM value
     */
    public double getCpm() {
         return cpm;
    }
    /**
     * get the currency of this ad price
     * @return the currency string
     */
    @NonNull
    public String getCurrency() {
         return currency;
    }
}
