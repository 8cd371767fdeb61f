// Stand-in for the Amazon Publisher Services SDK: a bid request. Without a network it gets no bid: loadAd answers NO_FILL on the main thread (or
// REQUEST_ERROR when AdRegistration was not set up or no size was given).
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private List<DTBAdSize> sizes = java.util.Collections.emptyList();

    public void setSizes(DTBAdSize... adSizes) {
        sizes = Arrays.asList(adSizes);
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized() || sizes.isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "Not registered or no ad size"));
            } else {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid"));
            }
        });
    }
}
