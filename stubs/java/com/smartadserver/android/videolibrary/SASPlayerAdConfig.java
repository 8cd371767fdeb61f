// Stand-in for the Smart AdServer video SDK (closed): where the player's ads come from.
package com.smartadserver.android.videolibrary;

import java.util.HashMap;
import java.util.Map;

public class SASPlayerAdConfig {
    private final int networkId;
    private final int siteId;
    private final String pageId;
    private final int formatId;
    private final String target;
    private Map<String, String> extraParameters = new HashMap<>();

    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int formatId, String target) {
        this.networkId = networkId;
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.target = target;
    }

    /** The old form: the pre-roll and post-roll formats (and mid-roll ones) of the placement. */
    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId,
            int midrollInterval, int postrollFormatId, String target) {
        this(networkId, siteId, pageId, prerollFormatId, target);
        this.postrollFormatId = postrollFormatId;
    }

    private int postrollFormatId;

    public void setExtraParameters(Map<String, String> extraParameters) {
        this.extraParameters = extraParameters;
    }
}
