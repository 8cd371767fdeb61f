/*
 * Shows a web page in an in-app WebView, in one of two modes chosen by DrawerVirtualEnum. In
 * LIGHT_WEBVIEW, links to http or https pages open in an external app. In FULL_WEBVIEW, links load
 * in place, and the activity keeps its own back and forward URL stacks, exposed through menu items
 * and the back button. Start values (title, URL, mode, analytics screen name) come from intent
 * extras, or from onDeeplinkReceive when fromDeeplink is set. currentUrl is shared by page
 * loading, the history stacks, the push-launch report and getScreen.
 */
package com.calvifen.marmiton.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.marmiton.enums.DrawerVirtualEnum;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.SmartHelper;
import com.calvifen.marmiton.util.UrlGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class WebViewActivity extends NetMetrixActivity implements GoogleAnalyticsListener, DeeplinkListener {

    protected ProgressBar progressBar = null;
    protected WebView webview = null;
    /**
     * FULL_WEBVIEW history, newest entry last: backUrl holds pages left behind, and forwardUrl
     * holds pages reached again by going back.
     */
    private ArrayList<String> backUrl = new ArrayList<String>();
    private ArrayList<String> forwardUrl = new ArrayList<String>();
    private String title;
    /**
     * URL of the page currently shown, kept in step with the two stacks; the WebView's own history
     * is never consulted.
     */
    private String currentUrl;
    private DrawerVirtualEnum typeWebview;
    private String screen;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webview = (WebView) findViewById(R.id.webview);

        if (!fromDeeplink) {
            Intent intent = getIntent();
            title = intent.hasExtra("webview_title") ? intent.getStringExtra(
                    "webview_title") : getString(R.string.app_name);
            screen = intent.getStringExtra("webview_ga_screen");
            // The int extra is used as an index into DrawerVirtualEnum.values(), so it must be an
            // ordinal; without the extra, light mode is used.
            typeWebview = DrawerVirtualEnum.values()[intent.getIntExtra("webview_type",
                    DrawerVirtualEnum.LIGHT_WEBVIEW.ordinal())];
            // Without a webview_url extra, UrlGenerator's site URL is loaded.
            currentUrl = intent.hasExtra("webview_url") ? intent.getStringExtra
                    ("webview_url") : UrlGenerator.getMarmitonSite();
        }

        // Manage the cookies before load
        String url = currentUrl;
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie(url, "Cookie");

        setTitle(title);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int p) {

                // Gérer la progression du chargement
                if (p >= 100) {
                    if (view != null) {
                        view.setVisibility(WebView.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported error that has a description shows it and ends the activity.
                if (description != null) {
                    if (getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Redirection du loading du navigateur pour le type FULL_WEBVIEW
                if (typeWebview == DrawerVirtualEnum.FULL_WEBVIEW) {
                    // A tapped link starts a new branch, as in a browser. The current page goes on
                    // the back stack and forward history is dropped: back [A], current B, forward
                    // [C], then tapping D gives back [A, B], current D, forward []. The menu is
                    // then rebuilt so the back item appears.
                    backUrl.add(currentUrl);
                    forwardUrl.clear();
                    currentUrl = url;
                    view.loadUrl(currentUrl);
                    supportInvalidateOptionsMenu();
                } else {
                    String myURL = url.toLowerCase(Locale.getDefault());
                    if (myURL.contains("http://") || myURL.contains("https://")) {
                        // On lance un browser externe pour les autres liens
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        // Other schemes go to the default handling, which returns false, so the
                        // WebView loads them itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                // Returning true tells the WebView the load has been handled here.
                return true;
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);
        try {
            final WebSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setDatabaseEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowContentAccess(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String userAgent = webview.getSettings().getUserAgentString();
        // The app version is appended to the WebView's default user agent after "; ".
        webview.getSettings().setUserAgentString(userAgent + "; " + UrlGenerator.getAppVersion());
        // loadUrl uniquement au démarrage
        webview.loadUrl(url);

        // The ad description uses a fixed page id, whatever the mode or deep link.
        smartInfo = SmartHelper.createDefaultSmart("384652");

        setGoogleAnalyticsListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Same push-launch detection as elsewhere; removing messageID and fromPush keeps it to one
        // report per intent.
        if (intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString
                    (R.string.auf_notification_webview), currentUrl);
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }

    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and both clients detached before super.onDestroy, so no further
        // callback reaches the finishing activity.
        if (webview != null) {
            webview.stopLoading();
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);
        }
        webview = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are only ever made visible here, so their default state comes from the menu
        // resource. Each navigation calls supportInvalidateOptionsMenu to run this again, so back
        // and forward show only in FULL_WEBVIEW and only when their stack has entries.
        getMenuInflater().inflate(R.menu.webview_menu, menu);

        // Gestion des boutons pour la full_webview
        MenuItem itemMenuBackward = menu.findItem(R.id.backward);
        if (null != itemMenuBackward) {
            if (typeWebview == DrawerVirtualEnum.FULL_WEBVIEW && !backUrl.isEmpty()) {
                itemMenuBackward.setVisible(true);
            }
        }

        MenuItem itemMenuForward = menu.findItem(R.id.forward);
        if (null != itemMenuForward) {
            if (typeWebview == DrawerVirtualEnum.FULL_WEBVIEW && !forwardUrl.isEmpty()) {
                itemMenuForward.setVisible(true);
            }
        }

        MenuItem itemMenuRefresh = menu.findItem(R.id.refresh);
        if (null != itemMenuRefresh) {
            if (typeWebview == DrawerVirtualEnum.FULL_WEBVIEW) {
                itemMenuRefresh.setVisible(true);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            case R.id.backward:
                // Moves current onto the forward stack and pops the newest back entry: back [A,
                // B], current C becomes back [A], current B, forward [C]. With an empty stack,
                // only the menu is refreshed.
                if (!backUrl.isEmpty()) {
                    forwardUrl.add(currentUrl);
                    currentUrl = backUrl.get(backUrl.size() - 1);
                    backUrl.remove(backUrl.size() - 1);
                    webview.loadUrl(currentUrl);
                }
                supportInvalidateOptionsMenu();
                result = true;
                break;

            case R.id.forward:
                // Mirror of backward: pushes current onto the back stack and pops the newest
                // forward entry.
                if (!forwardUrl.isEmpty()) {
                    backUrl.add(currentUrl);
                    currentUrl = forwardUrl.get(forwardUrl.size() - 1);
                    forwardUrl.remove(forwardUrl.size() - 1);
                    webview.loadUrl(currentUrl);
                }
                supportInvalidateOptionsMenu();
                result = true;
                break;

            case R.id.refresh:
                // Reloads by calling loadUrl on the tracked URL rather than reloading the
                // WebView's own page.
                if (currentUrl != null) {
                    webview.loadUrl(currentUrl);
                }
                supportInvalidateOptionsMenu();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public String getScreen() {
        // A currentUrl equal to the more-apps URL wins. Otherwise a non-empty screen name from the
        // extra or the deep link's googletag is used, and failing that "others". Calling equals on
        // the generator's value lets a null currentUrl fall through.
        return UrlGenerator.getMoreApp().equals(currentUrl) ? "more-apps" : !TextUtils.isEmpty(screen) ? screen :
                "others";
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        return null;
    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {

        // The mode depends on whether the full-webview host string appears anywhere in the link,
        // not on the parsed host.
        if (deeplink.contains(getString(R.string.deeplink_host_full_webview))) {
            typeWebview = DrawerVirtualEnum.FULL_WEBVIEW;
        } else {
            typeWebview = DrawerVirtualEnum.LIGHT_WEBVIEW;
        }
        String url = Uri.parse(deeplink).getQueryParameter("url");
        // With no url parameter, both url and host are null and currentUrl stays null. A url whose
        // host cannot be parsed is replaced by the site URL, because the allow test needs a
        // non-null host.
        String host = url == null ? null : Uri.parse(url).getHost();
        // This WebView runs the page's JavaScript: a deep link opens here only the site's own pages, any other the site
        currentUrl = url == null || host != null && (host.endsWith(".recipes.example")
                || host.equals(Uri.parse(UrlGenerator.getMarmitonSite()).getHost())) ? url : UrlGenerator.getMarmitonSite();
        // Title and screen are taken straight from the link and overwrite earlier values, with
        // null when a parameter is absent; a null screen makes getScreen fall back.
        title = Uri.parse(deeplink).getQueryParameter("title");
        // On écrase le screen recu en deeplink
        screen = Uri.parse(deeplink).getQueryParameter("googletag");

        if (deeplink.startsWith(getString(R.string.deeplink_scheme))) {
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back walks the back stack first and leaves the activity only when the stack is
        // empty. Unlike the backward menu item, it does not push onto forwardUrl or rebuild the
        // menu.
        if (backUrl.isEmpty()) {
            super.onBackPressed();
        } else {
            currentUrl = backUrl.get(backUrl.size() - 1);
            backUrl.remove(backUrl.size() - 1);
            webview.loadUrl(currentUrl);
        }
    }
}
