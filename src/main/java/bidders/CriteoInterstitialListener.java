/*
 * Forwards Criteo interstitial events to a bid callback, skipping the call when the callback is
 * null: close, failure to receive and open map to the matching callback methods, while clicks and
 * leaving the app are ignored.
 */
package bidders;

import app.bidding.Logger;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.model.AdUnit;

public class CriteoInterstitialListener implements CriteoInterstitialAdListener {
    private final BidCallback bidCallback;
    private boolean autoShow;
    private final AdUnit adUnit;

    CriteoInterstitialListener(BidCallback bidCallback, AdUnit adUnit, boolean autoShow) {
        this.bidCallback = bidCallback;
        this.adUnit = adUnit;
        this.autoShow = autoShow;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
        BidCallback bidCallback = this.bidCallback;
        if (bidCallback != null) {
            bidCallback.onAdClosed();
        }
    }

    @Override
    public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
        Logger.info("Criteo onAdFailedToReceive");
        BidCallback bidCallback = this.bidCallback;
        if (bidCallback != null) {
            bidCallback.onAdFailed();
        }
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
        BidCallback bidCallback = this.bidCallback;
        if (bidCallback != null) {
            bidCallback.onAdOpened();
        }
    }

    @Override
    public void onAdReceived(CriteoInterstitial interstitialAd) {
        // The logged size is fixed at 320x480, not read from the ad.
        String renderedSize = 320 + "x" + 480;
        Logger.debug("onAdReceived Criteo, renderedSize = " + renderedSize);
        BidCallback bidCallback = this.bidCallback;
        // With a callback and autoShow set, only onAdReceived is reported and the ad is left
        // unshown here; otherwise the listener shows the ad itself, if the SDK reports it loaded.
        if (bidCallback != null && autoShow) {
            bidCallback.onAdReceived();
        } else if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
