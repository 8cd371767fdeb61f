// Stand-in for the Smart AdServer SDK 6.x (closed): a parallax ad (never returned by the stand-in).
package com.smartadserver.android.library.model;

public class SASNativeParallaxAdElement extends SASAdElement {
    public SASNativeParallaxAdElement(int siteId, String pageId, int formatId, int width, int height) {
        super(siteId, pageId, formatId, width, height);
    }
}
