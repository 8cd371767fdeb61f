/*
 * Reads settings out of a JSON configuration string: auction timeouts, per-ad-unit bidder blocks,
 * a site id, a key-value prefix and price granularity buckets. Every method parses the string
 * again with JSONObject, so the calls share no state and can be made in any order. Most follow the
 * same shape: an empty string or a missing key logs a warning, and a parse or type error logs an
 * error. In either case the method falls back to a default, which is a constant, null, a list or
 * the default granularity.
 */
package app.bidding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmaxConfigUtil {
    private static final String TAG = "AdmaxConfigUtil";

    //Auction configs
    private static final String CLIENT_AUCTION_TIMEOUT_KEY = "client_auction_timeout_ms";
    /**
     * Milliseconds returned by getClientAuctionTimeout when the key is absent or the config cannot
     * be read.
     */
    private static final int DEFAULT_CLIENT_AUCTION_TIMEOUT = 2500;
    private static final String AUCTION_TIMEOUT_KEY = "admax_auction_timeout_ms";
    /**
     * Milliseconds returned by getAdmaxAuctionTimeout when its key is absent or the config cannot
     * be read.
     */
    private static final int DEFAULT_AUCTION_TIMEOUT = 2000;

    //Adunit configs
    private static final String ADUNITS_KEY = "config_adunits";
    /**
     * Name of the per-ad-unit block that getAdUnitConfigs turns into AdUnitConfig entries; ad
     * units without it are skipped.
     */
    private static final String CSM_KEY = "criteo";
    static final String PUB_ID_KEY = "publisher_id";
    static final String ADUNIT_ID_KEY = "adunit_id";
    static final String ADTYPE_KEY = "adtype";
    static final String SIZE_KEY = "size";
    static final String PLATFORM_KEY = "platform";

    //Smart site and key-value prefix configs
    private static final String SMART_KEY = "smart";
    /**
     * Read by getSmartSiteConfig with getString and then Integer.parseInt, so its text must be an
     * integer.
     */
    private static final String SITE_ID_KEY = "site_id";
    /**
     * Top-level key, read by getKeyvaluePrefix.
     */
    private static final String KEYVALUE_PREFIX_KEY = "keyvalue_prefix";

    //Price granularity configs
    private static final String PRICE_GRANULARITY_KEY = "pricegranularity";
    private static final String PRECISION_KEY = "precision";
    private static final String RANGE_KEY = "ranges";
    private static final String MIN_RANGE_KEY = "min";
    private static final String MAX_RANGE_KEY = "max";
    private static final String INCREMENT_KEY = "increment";
    /**
     * Precision 2 with a single bucket from 0 to 27 in steps of 0.01. It is returned whenever the
     * granularity block is missing, incomplete or unreadable, or has a bucket whose max or
     * increment is not positive.
     */
    public static final PriceGranularity DEFAULT_PRICE_GRANULARITY = new PriceGranularity(2, new PriceBucket(0d, 27d, 0.01f));

    /**
     * Returns the top-level client_auction_timeout_ms value, for example 3000 from
     * {"client_auction_timeout_ms":3000}. An empty string or a missing key gives 2500, and so does
     * a non-integer value, because getInt throws and the exception is caught.
     */
    static int getClientAuctionTimeout(String admaxConfig) {
        String errorMessage = "Client auction timeout not set";
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(CLIENT_AUCTION_TIMEOUT_KEY)) {
                    return jsonObject.getInt(CLIENT_AUCTION_TIMEOUT_KEY);
                }
            } else {
                errorMessage = "admaxConfig is empty";
            }
            // Reached only when nothing was returned; the message tells whether the string was
            // empty or the key was absent.
            Logger.warn(TAG, errorMessage);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return DEFAULT_CLIENT_AUCTION_TIMEOUT;
    }

    /**
     * Walks config_adunits, then the adunitId entry, then the bidder entry, and returns that
     * innermost object. For {"config_adunits":{"u1":{"criteo":{...}}}} with u1 and criteo it
     * returns the criteo object. A missing level, empty input or parse error gives null; if
     * config_adunits itself is absent, the default message is logged.
     */
    static JSONObject getBidderConfig(String admaxConfig, String adunitId, String bidder) {
        String errorMessage = "Admax adunits configs missing";
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(ADUNITS_KEY)) {
                    JSONObject ADunitsConfig = jsonObject.getJSONObject(ADUNITS_KEY);
                    if (ADunitsConfig.has(adunitId)) {
                        JSONObject adunitConfig = ADunitsConfig.getJSONObject(adunitId);
                        if (adunitConfig.has(bidder)) {
                            return adunitConfig.getJSONObject(bidder);
                        }
                        errorMessage = "No config for bidder " + bidder;
                    } else {
                        errorMessage = "No config for Admax adunit config " + adunitId;
                    }
                }
            } else {
                errorMessage = "admaxConfig is empty";
            }
            Logger.warn(TAG, errorMessage);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Same lookup as getClientAuctionTimeout, but on admax_auction_timeout_ms, with 2000 as the
     * fallback.
     */
    static int getAdmaxAuctionTimeout(String admaxConfig) {
        String errorMessage = "Admax auction timeout not set";
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(AUCTION_TIMEOUT_KEY)) {
                    return jsonObject.getInt(AUCTION_TIMEOUT_KEY);
                }
            } else {
                errorMessage = "admaxConfig is empty";
            }
            Logger.warn(TAG, errorMessage);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return DEFAULT_AUCTION_TIMEOUT;
    }

    /**
     * Builds one AdUnitConfig for each ad unit that has a criteo block, in the JSON key iteration
     * order. Missing string fields become empty strings and a missing adtype becomes BANNER. An
     * adtype that matches no enum name makes valueOf throw; that is caught, and the list returned
     * then holds only the entries added before that unit. The result is never null.
     */
    static ArrayList getAdUnitConfigs(String admaxConfig) {
        ArrayList adUnitConfigList = new ArrayList<AdUnitConfig>();
        String errorMessage = "Admax adunits configs missing";
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(ADUNITS_KEY)) {
                    JSONObject ADunitsConfig = jsonObject.getJSONObject(ADUNITS_KEY);
                    Iterator iterator = ADunitsConfig.keys();
                    while(iterator.hasNext()){
                        String adunitKey = (String) iterator.next();
                        JSONObject adunitConfig = ADunitsConfig.getJSONObject(adunitKey);
                        if (adunitConfig.has(CSM_KEY)) {
                            JSONObject csmConfig = adunitConfig.getJSONObject(CSM_KEY);
                            AdType adtype;
                            String publisherId = csmConfig.has(PUB_ID_KEY) ? csmConfig.getString(PUB_ID_KEY) : "";
                            String adunitId = csmConfig.has(ADUNIT_ID_KEY) ?  csmConfig.getString(ADUNIT_ID_KEY) : "";
                            if(csmConfig.has(ADTYPE_KEY)) {
                                // Locale.ROOT keeps the uppercasing independent of the device
                                // locale, so "native" still maps to NATIVE.
                                adtype = AdType.valueOf(csmConfig.getString(ADTYPE_KEY).toUpperCase(Locale.ROOT));
                            } else {
                                adtype = AdType.BANNER;
                            }
                            String size = csmConfig.has(SIZE_KEY) ? csmConfig.getString(SIZE_KEY) : "";
                            // Platform is uppercased like adtype, while size is kept exactly as
                            // written.
                            String platform = csmConfig.has(PLATFORM_KEY) ? csmConfig.getString(PLATFORM_KEY).toUpperCase(Locale.ROOT) : "";
                            adUnitConfigList.add(new AdUnitConfig(publisherId, adunitId, adtype, size, platform));
                        }
                    }
                    // When config_adunits exists the list is returned without a warning, even if
                    // no unit had a criteo block.
                    return adUnitConfigList;
                }
            } else {
                errorMessage = "admaxConfig is empty";
            }
            Logger.warn(TAG, errorMessage);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return adUnitConfigList;
    }

    /**
     * Returns a config built from the first ad unit, in key iteration order, that has a smart
     * block; any later smart blocks are ignored. Null comes back when no unit has one, and also
     * when site_id is missing or not an integer, since getString or parseInt then throws.
     */
    static SmartSiteConfig getSmartSiteConfig(String admaxConfig) {
        String errorMessage = "Admax adunits configs missing";
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(ADUNITS_KEY)) {
                    JSONObject ADunitsConfig = jsonObject.getJSONObject(ADUNITS_KEY);
                    Iterator iterator = ADunitsConfig.keys();
                    while(iterator.hasNext()) {
                        String adunitKey = (String) iterator.next();
                        JSONObject adunitConfig = ADunitsConfig.getJSONObject(adunitKey);
                        if (adunitConfig.has(SMART_KEY)) {
                            JSONObject smartConfig = adunitConfig.getJSONObject(SMART_KEY);
                            int siteId = Integer.parseInt(smartConfig.getString(SITE_ID_KEY));
                            return new SmartSiteConfig(siteId);
                        }
                    }
                    return null;
                }
            } else {
                errorMessage = "admaxConfig is empty";
            }
            Logger.warn(TAG, errorMessage);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the top-level keyvalue_prefix string; empty input, a missing key or a parse error
     * gives hb_pb instead.
     */
    public static String getKeyvaluePrefix(String admaxConfig) {
        String errorMessage = "Keyvalue prefix not set, using default hb_pb";
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(KEYVALUE_PREFIX_KEY)) {
                    return jsonObject.getString(KEYVALUE_PREFIX_KEY);
                }
            } else {
                errorMessage = "admaxConfig is empty, using default hb_pb";
            }
            Logger.warn(TAG, errorMessage);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return "hb_pb";
    }

    /**
     * Builds a PriceGranularity from an integer precision and a ranges array of min/max/increment
     * objects; a missing min, max or increment reads as 0. A single invalid bucket discards all
     * the others. For example, ranges [{max:5,increment:0.05},{max:10}] returns the default,
     * because the second bucket's increment is 0. An empty ranges array gives a granularity with
     * no buckets.
     */
    public static PriceGranularity getPriceGranularity(String admaxConfig) {
        String errorMessage;
        try {
            if (!StringUtils.isEmpty(admaxConfig)) {
                JSONObject jsonObject = new JSONObject(admaxConfig);
                if (jsonObject.has(PRICE_GRANULARITY_KEY)) {
                    JSONObject priceGranularityConfig = jsonObject.getJSONObject(PRICE_GRANULARITY_KEY);
                    // If either precision or ranges is missing, control falls through to the
                    // default return without logging a warning.
                    if (priceGranularityConfig.has(PRECISION_KEY) && priceGranularityConfig.has(RANGE_KEY)) {
                        int precision = priceGranularityConfig.getInt(PRECISION_KEY);
                        JSONArray priceBucketArray = priceGranularityConfig.getJSONArray(RANGE_KEY);
                        ArrayList<PriceBucket> priceBucketArrayList = new ArrayList<>();
                        for (int i = 0; i < priceBucketArray.length(); i++) {
                            JSONObject priceBucketObject = priceBucketArray.getJSONObject(i);
                            double min = priceBucketObject.has(MIN_RANGE_KEY) ? priceBucketObject.getDouble(MIN_RANGE_KEY) : 0d;
                            double max = priceBucketObject.has(MAX_RANGE_KEY) ? priceBucketObject.getDouble(MAX_RANGE_KEY) : 0d;
                            double increment = priceBucketObject.has(INCREMENT_KEY) ? priceBucketObject.getDouble(INCREMENT_KEY) : 0d;
                            // Only increment and max are checked; min may hold any value, and it
                            // is not compared with max.
                            if (increment > 0 && max > 0) {
                                priceBucketArrayList.add(new PriceBucket(min, max, increment));
                            } else {
                                return DEFAULT_PRICE_GRANULARITY;
                            }
                        }
                        return new PriceGranularity(precision, priceBucketArrayList);
                    }
                } else {
                    errorMessage = "Price granularity configs missing";
                    Logger.warn(TAG, errorMessage);
                }
            } else {
                errorMessage = "admaxConfig is empty";
                Logger.warn(TAG, errorMessage);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
        return DEFAULT_PRICE_GRANULARITY;
    }
}
