// Stand-in for Google Mobile Ads / Ad Manager: an ad request with its targeting; nothing is sent anywhere.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest {
    protected final Bundle customTargeting;
    protected final List<String> keywords;
    protected final String contentUrl;
    protected final Location location;

    protected AdRequest(Bundle customTargeting, List<String> keywords, String contentUrl, Location location) {
        this.customTargeting = customTargeting;
        this.keywords = keywords;
        this.contentUrl = contentUrl;
        this.location = location;
    }

    public Bundle getCustomTargeting() {
        return customTargeting;
    }

    public List<String> getKeywords() {
        return Collections.unmodifiableList(new ArrayList<>(keywords));
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Location getLocation() {
        return location;
    }
}
