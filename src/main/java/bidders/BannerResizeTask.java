/*
 * Runnable that resizes the Smart banner view to a height given in dp, converted to pixels with
 * the display metrics of the SDK context.
 */
package bidders;

import android.util.TypedValue;

import ads.AdmaxSdk;

final class BannerResizeTask implements Runnable {
    private int height;
    private SmartBannerListener listener;

    BannerResizeTask(SmartBannerListener smartBannerListener, int height) {
        this.listener = smartBannerListener;
        this.height = height;
    }

    @Override
    public final void run() {
        // Converts the rendered height from dp to pixels.
        listener.bidder.bannerView.getLayoutParams().height = (int) TypedValue.applyDimension(1, height, AdmaxSdk.getContext().getResources().getDisplayMetrics());
        com.smartadserver.android.library.ui.e_2 bannerView = listener.bidder.bannerView;
        // Setting the params back triggers a layout pass; changing the height field alone does
        // not.
        bannerView.setLayoutParams(listener.bidder.bannerView.getLayoutParams());
    }
}
