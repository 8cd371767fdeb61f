/*
 * Wraps the Smart bidding library as a Bidder for banner ads and, for every other type,
 * interstitials. The constructor turns the config into a placement and currency and builds a
 * BiddingManager that reports back to this object; requestBid stores the callback and starts it.
 * onBiddingAdLoaded keeps the bid and hands a SmartBidInfo to that callback, and loadAd then feeds
 * the kept bid to the banner view or the view built from it. The listener classes read
 * bidCallback, autoShow and bannerView directly.
 */
package bidders;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.bidding.AdType;
import app.bidding.Logger;
import ads.AdmaxSdk;

import app.evtaza.contract.AdPlacement;

import adsdk.AdDisplayManager;

import bidding.AdFormat;
import bidding.BiddingAd;
import bidding.BiddingManager;

import config.SdkConfig;

import views.AdViewUtils;

import org.json.JSONObject;

public class SmartBidder implements Bidder, BiddingManager.BiddingListener {
    /**
     * Null until requestBid; both bidding results are dropped while it is null.
     */
    BidCallback bidCallback;
    private BiddingManager smartBidRequester;
    private String placementId;
    private com.smartadserver.android.library.ui.g_2 smartBannerView;
    private AdType adType;
    boolean autoShow;
    private BiddingAd smartBid;
    com.smartadserver.android.library.ui.e_2 bannerView;
    private com.smartadserver.android.library.ui.g_2.a_2 interstitialListener;
    private ViewGroup adContainer;
    private BidInfo bidInfo;

    @Override
    public String getName() {
        return "smart";
    }

    @Override
    public void requestBid(BidCallback bidCallback) {
        this.bidCallback = bidCallback;
        smartBidRequester.loadAd();
    }

    @Override
    public void cancel() {
        // Clears the requester's listener; the stored callback and any bid are left as they are.
        smartBidRequester.setListener(null);
    }

    @Override
    public void onBiddingAdLoaded(@NonNull BiddingAd biddingAd) {
        if (bidCallback != null) {
            // Only a non-banner type builds its view from the bid. A banner uses the view made in
            // the constructor and gets the bid in loadAd.
            if (!adType.equals(AdType.BANNER)) {
                smartBannerView = new com.smartadserver.android.library.ui.g_2(AdmaxSdk.getContext(), biddingAd);
            }
            smartBid = biddingAd;
            bidInfo = new SmartBidInfo(this, biddingAd);
            bidCallback.onBidReady(bidInfo);
        }
    }

    @Override
    public void onBiddingAdFailed(@NonNull Exception exception) {
        BidCallback bidCallback = this.bidCallback;
        if (bidCallback != null) {
            bidCallback.onError(exception);
        }
    }

    public SmartBidder(AdType adType, String placementId, JSONObject biddingConfig, ViewGroup adContainer) {
        this.adContainer = adContainer;
        this.adType = adType;
        this.placementId = placementId;
        // Placement parsing may yield null and currency falls back to USD; the requester is built
        // either way.
        AdPlacement adplacement = parseSiteConfig(biddingConfig);
        AdFormat adFormat = AdFormat.BANNER;
        // Only two formats are used: BANNER maps to banner, any other type to interstitial.
        if (!adType.equals(AdType.BANNER)) {
            adFormat = AdFormat.INTERSTITIAL;
        }
        String currency = parseCurrency(biddingConfig);
        this.smartBidRequester = new BiddingManager(AdmaxSdk.getContext(), adplacement, adFormat, currency, this);
        // Exactly one of bannerView and interstitialListener is set, matching the type.
        if (this.adType.equals(AdType.BANNER)) {
            this.bannerView = new com.smartadserver.android.library.ui.e_2(AdmaxSdk.getContext());
        } else {
            this.interstitialListener = new SmartInterstitialListener(this);
        }
    }

    public SmartBidder(AdType adType, String placementId, JSONObject biddingConfig) {
        this(adType, placementId, biddingConfig, null);
    }

    @Override
    public void loadAd() {
        if (!adType.equals(AdType.BANNER)) {
            Logger.debug("SMART loading interstitial ad");
            // For non-banner types smartBid is set only after smartBannerView, so neither is null
            // past this check.
            if (smartBid != null) {
                // Installs the interstitial listener on the view before calling k.
                smartBannerView.o(interstitialListener);
                smartBannerView.k();
            }
        } else {
            Logger.debug("SMART loading banner ad");
            if (smartBid != null && adContainer != null) {
                // A fresh listener per load; the view is attached to the container before the bid
                // is handed to m1.
                bannerView.setBannerListener(new SmartBannerListener(this));
                AdViewUtils.attachView(adContainer, bannerView);
                bannerView.m1(smartBid);
            }
        }
    }

    private static AdPlacement parseSiteConfig(JSONObject jsonObject) {
        int siteId;
        String pageTemplateId;
        int formatId;
        String target;

        try {
            if (jsonObject == null) {
                Logger.warn("SmartBiddingManager", "Smart bidder config JSON is null");
                return null;
            }
            // site_id and format_id are parsed as integers; a non-numeric value throws
            // NumberFormatException, caught below as a null placement.
            siteId = Integer.parseInt(jsonObject.getString("site_id"));
            pageTemplateId = jsonObject.getString("page_id");
            formatId = Integer.parseInt(jsonObject.getString("format_id"));
            target = jsonObject.getString("target");
        } catch (Exception ex2) {
            Logger.error("SmartBiddingManager", ex2.getMessage(), ex2);
            return null;
        }
        // The display manager is configured only once, with the first site id seen; later
        // placements with other site ids skip this step.
        boolean initialized = AdDisplayManager.getInstance().isInitialized();
        if (!initialized) {
            try {
                AdDisplayManager.getInstance().configure(AdmaxSdk.getContext(), siteId);
            } catch (SdkConfig.WebException ex) {
                Logger.error("SmartBiddingManager", ex.getMessage(), ex);
                return null;
            }
        }
        return new AdPlacement(siteId, pageTemplateId, formatId, target);
    }

    private static String parseCurrency(JSONObject biddingConfig) {
        try {
            if (biddingConfig == null) {
                Logger.warn("SmartBiddingManager", "Smart bidder config JSON is null");
            } else {
                // A null config or a missing cur key falls through to USD; for example {} gives
                // USD.
                return biddingConfig.getString("cur");
            }
        } catch (Exception e) {
            Logger.error("SmartBiddingManager", e.getMessage(), e);
        }

        return "USD";
    }
}
