// Stand-in for the Smart AdServer SDK 6.x (closed): what an ad call returns.
package com.smartadserver.android.library.model;

public class SASAdElement {
    private final int siteId;
    private final String pageId;
    private final int formatId;
    private final int portraitWidth;
    private final int portraitHeight;

    public SASAdElement(int siteId, String pageId, int formatId, int portraitWidth, int portraitHeight) {
        this.siteId = siteId;
        this.pageId = pageId;
        this.formatId = formatId;
        this.portraitWidth = portraitWidth;
        this.portraitHeight = portraitHeight;
    }

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }

    @Override
    public String toString() {
        return "SASAdElement{site=" + siteId + ", page=" + pageId + ", format=" + formatId + "}";
    }
}
