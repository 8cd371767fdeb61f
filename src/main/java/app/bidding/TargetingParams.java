package app.bidding;

/**
 * The app's identity sent with each bid request: its site domain and its store page.
 */
public final class TargetingParams {
    private static String siteDomain = "";
    private static String storeUrl = "";

    private TargetingParams() {
    }

    public static void setSiteDomain(String domain) {
        siteDomain = domain;
    }

    public static String getSiteDomain() {
        return siteDomain;
    }

    public static void setStoreUrl(String url) {
        storeUrl = url;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }
}
