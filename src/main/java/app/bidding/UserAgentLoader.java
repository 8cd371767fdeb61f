/*
 * Reads the WebView default user agent into SdkInfo.userAgent, and stores "unavailable" if
 * creating the WebView or reading the agent throws.
 */
package app.bidding;

import android.content.Context;
import android.webkit.WebView;

final class UserAgentLoader implements Runnable {
    private Context context;

    UserAgentLoader(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            SdkInfo.userAgent = (new WebView(this.context)).getSettings().getUserAgentString();
        } catch (Exception e) {
            SdkInfo.userAgent = "unavailable";
        }
    }
}
