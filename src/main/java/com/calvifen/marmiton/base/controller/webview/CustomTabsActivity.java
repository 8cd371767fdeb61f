/*
 * Reads a deep link from the launch intent and opens the link's url query parameter, either in a
 * Custom Tab or in another app through ACTION_VIEW. It then loads a hidden ad banner and finishes
 * within the same onCreate. The host of the deep link picks the branch: full_webview and
 * lite_webview both use a Custom Tab, external uses an ACTION_VIEW intent, and any other host
 * opens nothing. The banner is kept in a field so that onResume can call loadAd on it again.
 */
package com.calvifen.marmiton.base.controller.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.ThemeUtils;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.smartadserver.android.library.SASBannerView;

public class CustomTabsActivity extends AbstractActivity {

    private String deeplink;
    private String type;

    private SASBannerView netmetrix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.ensureRuntimeTheme(this);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getDataString())) {
                deeplink = intent.getDataString();
                AppsFlyerHelper.onReceiveDeeplink(getApplicationContext(), this);
                type = Uri.parse(deeplink).getHost();
            }
        }

        // type is assigned only together with deeplink, so this guard keeps the switch from
        // running on the unset null value.
        if (!TextUtils.isEmpty(deeplink)) {
            switch (type) {
                case "full_webview":
                case "lite_webview":
                    Uri uri = Uri.parse(deeplink);
                    // A missing url parameter only ends this branch; the activity still loads the
                    // banner and finishes below.
                    if (uri.getQueryParameter("url") == null) break;
                    Uri webUri = Uri.parse(uri.getQueryParameter("url"));
                    CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                    customTabsIntent.setShowTitle(true).enableUrlBarHiding()
                            .setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.orange_middle))
                            .setSecondaryToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark)).build()
                            .launchUrl(this, webUri);
                    break;
                case "external":
                    Uri marmitonUri = Uri.parse(deeplink);
                    if (marmitonUri.getQueryParameter("url") == null) break;
                    Uri url = Uri.parse(marmitonUri.getQueryParameter("url"));
                    try {
                        Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                        externalIntent.setData(url);
                        startActivity(externalIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        netmetrix = new SASBannerView(this);
        netmetrix.setVisibility(View.GONE);
        netmetrix.loadAd(24255, "384652", 22884, false);

        // finish runs on every path, including unknown hosts and failed launches, so this activity
        // does not stay on screen itself.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (netmetrix != null) {
            netmetrix.loadAd(24255, "384652", 22884, false);
        }
    }
}
