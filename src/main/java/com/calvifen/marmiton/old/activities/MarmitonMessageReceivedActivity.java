/*
 * Shows a page whose URL comes in the "news" extra of the launching intent, in a WebView with
 * JavaScript on and saved passwords and form data off. The progress bar stays until loading
 * reaches 100 percent, and then the WebView is made visible. With no connection, only a toast is
 * shown. It registers itself as its own analytics listener under a fixed screen name.
 */
package com.calvifen.marmiton.old.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.component.MarmitonActivity;
import com.calvifen.marmiton.util.SmartHelper;

import java.util.HashMap;

/**
 * Implements GoogleAnalyticsListener to supply the screen name and custom dimensions for the
 * listener set in onCreate.
 */
public class MarmitonMessageReceivedActivity extends MarmitonActivity implements GoogleAnalyticsListener {

    private WebView notifWebView = null;
    private ProgressBar pBar = null;

    // ************* INTIALISATION / DESTRUCTION *************** //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        pBar = (ProgressBar) findViewById(R.id.activity_result_progressBar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle(getString(com.calvifen.common.R.string.app_name));

        // On récupère l'intent qui a envoyée l'intention
        Intent intent = getIntent();

        // On récupère le bundle
        Bundle bundle = intent.getExtras();

        notifWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = notifWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript is enabled for the loaded page, while saved passwords, form data and zoom are
        // turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);


        // The extra is read once and used as is when there is a connection.
        final String newsUrl = bundle.getString("news");

        notifWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The WebView appears only at 100 percent progress; before that the progress bar
                // is shown.
                if (progress == 100) {
                    // On affiche la webview
                    notifWebView.setVisibility(View.VISIBLE);
                    pBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // si l'application n'a pas accès à Internet, on affiche un message d'erreur, sinon on charge la webview
        if (!MConfig.getInstance(getApplicationContext()).isConnectedToInternet()) {
            // With no connection, nothing is loaded: the progress bar is hidden and only a toast
            // explains why.
            pBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            notifWebView.loadUrl(newsUrl);
        }

        smartInfo = SmartHelper.createDefaultSmart("000000");
        // Registers this screen as its own analytics listener, so getScreen and
        // getCustomDimensions describe it.
        setGoogleAnalyticsListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        boolean handled = false;
        Intent intent = null;

        // The search key opens advanced search with no animation and returns false. Back finishes
        // with no transition and returns true.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Ouverture de la recherche avancée
            intent = new Intent(this, MarmitonAdvancedSearchActivity.class);
            MCommon.pushIntentWithAnimation(this, intent, 0, 0);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, 0);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCommon.handleApplicationClosing(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetComeFromScreenOff();
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // Returns null instead of a map, so this screen sends no custom dimensions.
        return null;
    }

    @Override
    public String getScreen() {
        return "news-notif-webview";
    }
}
