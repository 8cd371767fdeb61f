/*
 * Exposes a Smart bid as BidInfo, with the price taken from the bid's price amount and targeting
 * keyed the same way as the Criteo bid info.
 */
package bidders;

import app.bidding.AdmaxConfigUtil;
import app.bidding.PriceGranularity;
import ads.AdmaxSdk;
import app.bidding.StringUtils;

import bidding.BiddingAd;

import java.util.HashMap;

final class SmartBidInfo implements BidInfo {
    private SmartBidder bidder;
    /**
     * Held here rather than read from the bidder, so a later bid on the same SmartBidder does not
     * change this object's price.
     */
    private BiddingAd smartBid;

    SmartBidInfo(SmartBidder bidder, BiddingAd smartBid) {
        this.bidder = bidder;
        this.smartBid = smartBid;
    }

    @Override
    public final String getName() {
        return "smart";
    }

    @Override
    public final String getCacheId() {
        return null;
    }

    @Override
    public final HashMap<String, String> getTargeting() {
        String adDealPriceGranularityObj = AdmaxSdk.getPriceGranularityConfig();
        PriceGranularity priceGranularity = AdmaxConfigUtil.DEFAULT_PRICE_GRANULARITY;
        String key = "hb_pb";
        // An empty config keeps hb_pb and the default granularity; otherwise the config gives both
        // key and granularity. No cache marker is added for any ad type.
        if (!StringUtils.isEmpty(adDealPriceGranularityObj)) {
            key = AdmaxConfigUtil.getKeyvaluePrefix(adDealPriceGranularityObj);
            priceGranularity = AdmaxConfigUtil.getPriceGranularity(adDealPriceGranularityObj);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("hb_bidder", "smart");
        hashMap.put("hb_env", "mobile-app");
        hashMap.put(key, priceGranularity.formatPrice(smartBid.getPrice().getAmount()));
        return hashMap;
    }

    @Override
    public final double getPrice() {
        return smartBid.getPrice().getAmount();
    }
}
