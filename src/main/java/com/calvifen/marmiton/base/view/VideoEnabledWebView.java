package com.calvifen.marmiton.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Gen B's name for the drawer app's com.calvifen.marmiton.view.VideoEnabledWebView.
 */
public class VideoEnabledWebView extends com.calvifen.marmiton.view.VideoEnabledWebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
