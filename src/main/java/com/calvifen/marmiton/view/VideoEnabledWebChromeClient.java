package com.calvifen.marmiton.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * The drawer app's name for Gen B's com.calvifen.marmiton.base.view.VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebChromeClient extends com.calvifen.marmiton.base.view.VideoEnabledWebChromeClient {

	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView,
			VideoEnabledWebView webView) {
		super(nonVideoLayout, videoLayout, loadingView, webView);
	}
}
