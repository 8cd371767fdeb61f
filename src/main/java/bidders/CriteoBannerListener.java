/*
 * Receives Criteo banner ad events and, when an ad arrives, reports the banner ad unit's
 * configured size to the bid callback and logs it as "WxH"; click, failure and leave-application
 * events are ignored.
 */
package bidders;

import app.bidding.AdSizeCallback;
import app.bidding.Logger;

import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;

public class CriteoBannerListener implements CriteoBannerAdListener {
    private final BidCallback bidCallback;
    private final AdUnit adUnit;

    CriteoBannerListener(BidCallback bidCallback, AdUnit adUnit) {
        this.bidCallback = bidCallback;
        this.adUnit = adUnit;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdReceived(CriteoBannerView view) {
        // The size comes from the ad unit, not the view, and the cast needs a BannerAdUnit;
        // CriteoBidder passes its banner unit here.
        AdSize size = ((BannerAdUnit) this.adUnit).getSize();
        int width = size.getWidth();
        int height = size.getHeight();
        String renderedSize = width + "x" + height;
        this.bidCallback.onAdSize(new AdSizeCallback.Size(width, height));
        Logger.debug("onAdReceived Criteo, renderedSize = " + renderedSize);
    }
}
