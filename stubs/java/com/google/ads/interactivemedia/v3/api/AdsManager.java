// Stand-in for the Google IMA SDK v3 (not served): plays a request's ads; there being none here, init() reports ALL_ADS_COMPLETED.
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void init() {
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(new AdEvent(AdEvent.AdEventType.ALL_ADS_COMPLETED));
        }
    }

    public void start() {
    }

    public void destroy() {
        eventListeners.clear();
        errorListeners.clear();
    }
}
