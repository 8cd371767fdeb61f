/*
 * Wraps the Criteo SDK as a Bidder for banner, native and interstitial ads. The constructor
 * resolves the ad unit from the config and builds the format's view or loader with its listener.
 * requestBid asks the SDK for a bid on that unit; the SDK answers through onResponse, which stores
 * the bid and hands a CriteoBidInfo to the callback given at construction. loadAd then feeds the
 * stored bid to the view or loader, attaching a banner to the container.
 */
package bidders;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.bidding.AdType;
import app.bidding.Logger;
import ads.AdmaxSdk;

import views.AdViewUtils;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.advancednative.CriteoNativeLoader;
import com.criteo.publisher.advancednative.CriteoNativeRenderer;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;

import org.json.JSONObject;

public class CriteoBidder implements Bidder, BidResponseListener {
    /**
     * Set by onResponse for any non-null bid, priced or not; loadAd and CriteoBidInfo read it.
     */
    Bid bid;
    private BidInfo bidInfo;
    private CriteoBannerListener bannerListener;
    private CriteoBannerView bannerView;
    private BidCallback bidCallback;
    private boolean autoShow;
    private AdUnit adUnit;
    private String adUnitId;

    private CriteoInterstitial interstitial;

    private CriteoInterstitialListener interstitialListener;

    private ViewGroup adContainer;

    private CriteoNativeLoader nativeLoader;

    AdType adType;

    @Override
    public String getName() {
        return "criteo";
    }

    @Override
    public void requestBid(BidCallback bidCallback) {
        // The answer arrives in onResponse on this object, which reports to the callback stored by
        // the constructor.
        Criteo.getInstance().loadBid(adUnit, this);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onResponse(@Nullable Bid bid) {
        // Nothing is reported without a callback. A bid priced at zero or below is stored and
        // reported as an error.
        if (bidCallback != null) {
            if (bid != null) {
                this.bid = bid;
                if (bid.getPrice() > 0d) {
                    Logger.info("Criteo Bid SUCCESS!");
                    // A new BidInfo per priced response; it reads the shared bid field, so it
                    // reflects whichever bid was stored last.
                    this.bidInfo = new CriteoBidInfo(this);
                    bidCallback.onBidReady(bidInfo);
                } else {
                    bidCallback.onError(new Exception("No priced bid for Criteo"));
                }
            } else {
                bidCallback.onError(new Exception("No bids for Criteo"));
            }
        }
    }

    public CriteoBidder(AdType adType, BidCallback bidCallback, String adUnitId, JSONObject biddingConfig, ViewGroup adContainer, CriteoNativeRenderer nativeRenderer) {
        CriteoInterstitialListener criteoInterstitialListener;
        this.adContainer = adContainer;
        this.adType = adType;
        this.adUnitId = adUnitId;
        // The ad unit is resolved before any format branch and is null when the config is null or
        // lacks adunit_id.
        this.adUnit = parseAdUnit(biddingConfig);
        this.bidCallback = bidCallback;
        // The casts assume AdmaxSdk returned a unit of the subtype matching this ad type; any
        // other non-null unit throws ClassCastException here.
        if (adType.equals(AdType.BANNER)) {
            BannerAdUnit bannerAdUnit = (BannerAdUnit) adUnit;
            CriteoBannerView criteoBannerView = new CriteoBannerView(AdmaxSdk.getContext(), bannerAdUnit);
            this.bannerView = criteoBannerView;
            // The banner listener gets the same callback and unit so it can report the unit's
            // size.
            bannerListener = new CriteoBannerListener(this.bidCallback, adUnit);
            criteoBannerView.setCriteoBannerAdListener(bannerListener);
        } else {
            // Native returns early, so the banner and interstitial fields stay null and the
            // container goes to the native listener, which renders into it.
            if (adType.equals(AdType.NATIVE)) {
                CriteoNativeListener criteoNativeListener = new CriteoNativeListener(this.adContainer);
                nativeLoader = new CriteoNativeLoader(criteoNativeListener, nativeRenderer);
                return;
            }
            // Any type other than BANNER and NATIVE is treated as interstitial.
            InterstitialAdUnit interstitialAdUnit = (InterstitialAdUnit) adUnit;
            CriteoInterstitial criteoInterstitial = new CriteoInterstitial(interstitialAdUnit);
            this.interstitial = criteoInterstitial;
            // autoShow is passed by value, so later changes to the field do not reach the
            // listener.
            criteoInterstitialListener = new CriteoInterstitialListener(this.bidCallback, adUnit, autoShow);
            interstitialListener = criteoInterstitialListener;
            criteoInterstitial.setCriteoInterstitialAdListener(criteoInterstitialListener);
        }
    }

    /**
     * Without a container, a banner is never attached by loadAd.
     */
    public CriteoBidder(AdType adType, BidCallback bidCallback, String adUnitId, JSONObject biddingConfig, ViewGroup adContainer) {
        this(adType, bidCallback, adUnitId, biddingConfig, adContainer, null);
    }

    /**
     * Both the container and the native renderer default to null here.
     */
    public CriteoBidder(AdType adType, BidCallback bidCallback, String adUnitId, JSONObject biddingConfig) {
        this(adType, bidCallback, adUnitId, biddingConfig, null, null);
    }

    /**
     * Returns null for a null config or a missing "adunit_id". Otherwise returns what
     * AdmaxSdk gives for the id.
     */
    private static AdUnit parseAdUnit(JSONObject biddingConfig) {
        String adUnitId;
        try {
            if (biddingConfig == null) {
                Logger.warn("CriteoBiddingManager", "Criteo bidder config JSON is null");
                return null;
            }
            adUnitId = biddingConfig.getString("adunit_id");
        } catch (Exception ex) {
            Logger.error("CriteoBiddingManager", ex.getMessage(), ex);
            return null;
        }
        return AdmaxSdk.getAdUnit(adUnitId);
    }

    @Override
    public void loadAd() {
        // Each branch needs a stored bid; with none the call does nothing, so it must follow a bid
        // response.
        if (adType.equals(AdType.INTERSTITIAL)) {
            Bid bid = this.bid;
            if (bid != null) {
                interstitial.loadAd(bid);
            }
        } else {
            CriteoNativeLoader criteoNativeLoader;
            if (adType.equals(AdType.NATIVE)) {
                Bid nativeBid = this.bid;
                // Native also needs the loader, which exists only when the constructor took the
                // native branch.
                if (!(nativeBid == null || (criteoNativeLoader = nativeLoader) == null)) {
                    criteoNativeLoader.loadAd(nativeBid);
                }
            } else {
                // A banner needs a container: the bid loads into the view, which is then attached.
                if (!(this.bid == null || this.adContainer == null)) {
                    bannerView.loadAd(this.bid);
                    AdViewUtils.attachView(adContainer, this.bannerView);
                }
            }
        }
    }
}
