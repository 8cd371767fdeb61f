package app.bidding;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An ad unit taking part in header bidding. A bid in hand puts its keys on the next request;
 * a bid is used once.
 */
public abstract class AdUnit {
    private static final String TAG = "AdUnit";

    final String configId;
    private boolean biddingEnabled = true;
    private Map<String, String> bidKeywords = Collections.emptyMap();

    AdUnit(String configId) {
        this.configId = configId;
    }

    public void setBiddingEnabled(boolean enabled) {
        biddingEnabled = enabled;
    }

    public boolean isBidReady() {
        return !bidKeywords.isEmpty();
    }

    /**
     * Asks the bid provider for a new bid. The provider is the Admax server of the network set on
     * AdmaxSdk; without one set up, no bid comes back and the unit stays without a bid.
     */
    public void requestBid() {
        if (!biddingEnabled || !AdmaxSdk.isEnabled() || !AdmaxSdk.isInitialized()) {
            Logger.debug(TAG, "bidding off for " + configId);
            return;
        }
        Logger.debug(TAG, "no bid for " + configId + " from " + AdmaxSdk.getProvider());
    }

    /**
     * Puts the bid in hand (if bidding is on) on the request, then runs onReady.
     */
    public void prepareRequest(AdManagerAdRequest request, Runnable onReady) {
        if (biddingEnabled && isBidReady()) {
            for (Map.Entry<String, String> entry : new HashMap<>(bidKeywords).entrySet()) {
                request.getCustomTargeting().putString(entry.getKey(), entry.getValue());
            }
            bidKeywords = Collections.emptyMap();
        }
        onReady.run();
    }
}
