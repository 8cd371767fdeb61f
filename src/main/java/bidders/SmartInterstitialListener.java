/*
 * Turns the Smart interstitial view's events into log lines and bid callback calls, each guarded
 * against a null callback: e handles load completion, g and f failures, c a dismissal and a an
 * open, while b and d only log.
 */
package bidders;

import app.bidding.Logger;

import admodel.AdInfo;

final class SmartInterstitialListener implements com.smartadserver.android.library.ui.g_2.a_2 {
    private SmartBidder bidder;

    SmartInterstitialListener(SmartBidder bidder) {
        this.bidder = bidder;
    }

    @Override
    public final void e(com.smartadserver.android.library.ui.g_2 adView, AdInfo adInfo) {
        Logger.info("Interstitial loading completed");
        // With a callback and autoShow true only onAdReceived is called; otherwise q is called on
        // the view, even when there is no callback.
        if (bidder.bidCallback != null && bidder.autoShow) {
            bidder.bidCallback.onAdReceived();
        } else {
            adView.q();
        }
    }

    @Override
    public final void g(com.smartadserver.android.library.ui.g_2 adView, Exception exception) {
        Logger.info("Interstitial loading failed (" + exception.getMessage() + ')');
        if (bidder.bidCallback != null) {
            // Load failure here and show failure in f both reach the callback as onAdFailed; only
            // the log message tells them apart.
            bidder.bidCallback.onAdFailed();
        }
    }

    @Override
    public final void b(com.smartadserver.android.library.ui.g_2 adView) {
        Logger.info("Interstitial was clicked");
    }

    @Override
    public final void d(com.smartadserver.android.library.ui.g_2 adView, int i) {
        Logger.info("Video event " + i + " was triggered on Interstitial");
    }

    @Override
    public final void c(com.smartadserver.android.library.ui.g_2 adView) {
        Logger.info("Interstitial was dismissed");
        if (bidder.bidCallback != null) {
            bidder.bidCallback.onAdClosed();
        }
    }

    @Override
    public final void f(com.smartadserver.android.library.ui.g_2 adView, Exception exception) {
        Logger.info("Interstitial failed to show (" + exception.getMessage() + ')');
        if (bidder.bidCallback != null) {
            bidder.bidCallback.onAdFailed();
        }
    }

    @Override
    public final void a(com.smartadserver.android.library.ui.g_2 adView) {
        Logger.info("Interstitial was shown");
        if (bidder.bidCallback != null) {
            bidder.bidCallback.onAdOpened();
        }
    }
}
