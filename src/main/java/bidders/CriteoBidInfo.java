/*
 * Exposes a Criteo bid as BidInfo, reading the price from the bidder's bid field on every call, so
 * a later response on the same bidder changes the price and targeting this object returns.
 */
package bidders;

import app.bidding.AdType;
import app.bidding.AdmaxConfigUtil;
import app.bidding.PriceGranularity;
import ads.AdmaxSdk;
import app.bidding.StringUtils;

import java.util.HashMap;

final class CriteoBidInfo implements BidInfo {
    private CriteoBidder bidder;

    CriteoBidInfo(CriteoBidder bidder) {
        this.bidder = bidder;
    }

    @Override
    public final String getName() {
        return "criteo";
    }

    @Override
    public final String getCacheId() {
        return null;
    }

    @Override
    public final HashMap<String, String> getTargeting() {
        String adDealPriceGranularityObj = AdmaxSdk.getPriceGranularityConfig();
        String key = "hb_pb";
        PriceGranularity priceGranularity = AdmaxConfigUtil.DEFAULT_PRICE_GRANULARITY;
        // An empty config keeps the key hb_pb and the default granularity to format the price; a
        // non-empty config supplies both the key prefix and the granularity.
        if (!StringUtils.isEmpty(adDealPriceGranularityObj)) {
            key = AdmaxConfigUtil.getKeyvaluePrefix(adDealPriceGranularityObj);
            priceGranularity = AdmaxConfigUtil.getPriceGranularity(adDealPriceGranularityObj);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("hb_bidder", "criteo");
        hashMap.put("hb_env", "mobile-app");
        hashMap.put(key, priceGranularity.formatPrice(bidder.bid.getPrice()));
        // Native bids also carry hb_cache_id_local, set to the bidder name.
        if (bidder.adType.equals(AdType.NATIVE)) {
            hashMap.put("hb_cache_id_local", "criteo");
        }
        return hashMap;
    }

    @Override
    public final double getPrice() {
        return bidder.bid.getPrice();
    }
}
