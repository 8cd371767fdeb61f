package com.lorveria.cmp.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/** The consent platform's full-screen web page: shows the page its intent names. */
public class CmpWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        Uri page = getIntent().getData();
        if (page != null) webView.loadUrl(page.toString());
    }
}
