package com.calvifen.marmiton.base.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gen B's name for the drawer app's com.calvifen.marmiton.view.VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebChromeClient extends com.calvifen.marmiton.view.VideoEnabledWebChromeClient {

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        super(nonVideoLayout, videoLayout, loadingView, webView);
    }
}
