/*
 * Listens to a Smart banner view for its SmartBidder: a logs a load failure, c reports the
 * rendered width and height to the bidder's callback and passes a BannerResizeTask to the view's
 * C0, and the other methods do nothing.
 */
package bidders;

import app.bidding.AdSizeCallback;
import app.bidding.Logger;

import admodel.AdInfo;

final class SmartBannerListener implements com.smartadserver.android.library.ui.e_2.e_3 {
    /**
     * Package-visible so BannerResizeTask can reach the bidder's banner view.
     */
    final SmartBidder bidder;

    SmartBannerListener(SmartBidder bidder) {
        this.bidder = bidder;
    }

    @Override
    public final void h(com.smartadserver.android.library.ui.e_2 bannerView) {
    }

    @Override
    public final void a(com.smartadserver.android.library.ui.e_2 bannerView, Exception exception) {
        String message = exception.getMessage();
        Logger.warn("SMART onBannerAdFailedToLoad with exception: ", message);
    }

    @Override
    public final void b(com.smartadserver.android.library.ui.e_2 bannerView) {
    }

    @Override
    public final void c(com.smartadserver.android.library.ui.e_2 bannerView, AdInfo adInfo) {
        int width = adInfo.getWidth();
        int height = adInfo.getHeight();
        String renderedSize = width + "x" + height;
        Logger.debug("SMART renderedSize = " + renderedSize);
        bidder.bidCallback.onAdSize(new AdSizeCallback.Size(width, height));
        // The task uses the AdInfo height as dp, the same value reported above; for example 320 by
        // 50 gives a 50 dp view height.
        bidder.bannerView.C0(new BannerResizeTask(this, height));
    }

    @Override
    public final void d(com.smartadserver.android.library.ui.e_2 bannerView) {
    }

    @Override
    public final void e(com.smartadserver.android.library.ui.e_2 bannerView) {
    }

    @Override
    public final void f(com.smartadserver.android.library.ui.e_2 bannerView) {
    }

    @Override
    public final void g(com.smartadserver.android.library.ui.e_2 bannerView, int i) {
    }
}
