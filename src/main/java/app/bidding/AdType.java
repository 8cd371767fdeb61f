/*
 * Three ad formats; config parsing maps uppercased type strings onto these names.
 */
package app.bidding;

public enum AdType {
    BANNER, INTERSTITIAL, NATIVE
}
