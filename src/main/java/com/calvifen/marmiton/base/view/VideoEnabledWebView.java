package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose pages can play their videos full screen through a VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoEnabledWebChromeClient(VideoEnabledWebChromeClient client) {
        videoEnabledWebChromeClient = client;
        setWebChromeClient(client);
    }

    /** True while a video of the page is shown full screen. */
    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }
}
