/*
 * Renders a received Criteo native ad into the given container, replacing whatever the container
 * held; every other native event is ignored.
 */
package bidders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ads.AdmaxSdk;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.criteo.publisher.advancednative.CriteoNativeAdListener;

public class CriteoNativeListener implements CriteoNativeAdListener {
    private ViewGroup adContainer;

    CriteoNativeListener(ViewGroup viewGroup) {
        this.adContainer = viewGroup;
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdReceived(@NonNull CriteoNativeAd nativeAd) {
        // Without an SDK context nothing is rendered. The view is built against the container
        // before the old children are removed, so the container must be non-null by now.
        if (AdmaxSdk.getContext() != null) {
            View nativeRenderedView = nativeAd.createNativeRenderedView(AdmaxSdk.getContext(), adContainer);
            adContainer.removeAllViews();
            adContainer.addView(nativeRenderedView);
        }
    }
}
