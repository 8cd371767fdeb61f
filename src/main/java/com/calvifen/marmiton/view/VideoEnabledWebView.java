package com.calvifen.marmiton.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drawer app's name for Gen B's com.calvifen.marmiton.base.view.VideoEnabledWebView. The deal page's layout, which
 * both older generations inflate, names this one, so that either cast holds.
 */
public class VideoEnabledWebView extends com.calvifen.marmiton.base.view.VideoEnabledWebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
