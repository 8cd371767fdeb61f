// Stand-in for the Taboola SDK: keeps the publisher that init is given and hands out classic pages; no network.
package com.taboola.android;

public class Taboola {
    private static TBLPublisherInfo publisherInfo;

    public static void init(TBLPublisherInfo info) {
        publisherInfo = info;
    }

    static TBLPublisherInfo getPublisherInfo() {
        return publisherInfo;
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage(pageUrl, pageType);
    }
}
