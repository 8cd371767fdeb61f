/*
 * Holds the script URLs the SDK loads as shared constants, each a UrlMatcher that pairs a
 * production URL with a development URL and is given SdkEnvironment.current to choose between
 * them.
 */
package adsdk;

import app.web.UrlMatcher;

public class ScriptUrls {
    /**
     * Matcher for the VPAID wrapper page.
     */
    static public final UrlMatcher vpaidWrapperUrl = new UrlMatcher(
            "https://apps.sascdn.com/sdk/vpaid/vpaid-wrapper.1.5.html",
            "https://apps-dev.sascdn.com/sdk/vpaid/vpaid-wrapper.1.5.html", SdkEnvironment.current);

    /**
     * Matcher for the MRAID bridge script.
     */
    static public final UrlMatcher mraidBridgeUrl = new UrlMatcher(
            "https://apps.sascdn.com/sdk/mraid/android-sdk-mraid-bridge-2.4.min.js",
            "https://apps-dev.sascdn.com/sdk/mraid/android-sdk-mraid-bridge-2.4.min.js", SdkEnvironment.current);

    /**
     * Matcher for the MRAID parallax bridge script.
     */
    static public final UrlMatcher mraidParallaxBridgeUrl = new UrlMatcher(
            "https://apps.sascdn.com/sdk/mraid/mraid-parallax-bridge-1.0.min.js",
            "https://apps-dev.sascdn.com/sdk/mraid/mraid-parallax-bridge-1.0.min.js", SdkEnvironment.current);
}
