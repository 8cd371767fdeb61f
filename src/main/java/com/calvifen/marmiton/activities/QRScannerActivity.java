/*
 * Starts a QR-code scan as soon as it is created and acts on the scanned text. http and https
 * content opens in WebViewActivity as a full webview, and anything else is handed to the system as
 * a view intent. The activity finishes after any result, so it exists for a single scan.
 */
package com.calvifen.marmiton.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calvifen.marmiton.R;
import com.calvifen.marmiton.enums.DrawerVirtualEnum;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.google.zxing.integration.android.IntentIntegrator;

public class QRScannerActivity extends NetMetrixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentIntegrator integrator=new IntentIntegrator(this);
        // Limits the scan to QR-code formats, and the result arrives in onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        // Because && binds tighter than ||, either "messageID" alone or "batchPushPayload"
        // together with "fromPush" counts as a launch from a notification.
        if (intent.hasExtra("messageID") || intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush")) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_qrscanner), null);
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case IntentIntegrator.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String result =data.getStringExtra("SCAN_RESULT");
                    Intent browser;
                    String scheme = Uri.parse(result.trim()).getScheme();
                    // If the scanned url is http://... or https://...
                    if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        browser = new Intent(this, WebViewActivity.class);
                        Bundle b = new Bundle();
                        // The webview type travels as the enum ordinal, so the receiver must read
                        // it against the same enum order.
                        b.putInt("webview_type", DrawerVirtualEnum.FULL_WEBVIEW.ordinal());
                        b.putString("webview_url", result);
                        browser.putExtras(b);
                    }
                    // Any other scanned content is opened as a view intent
                    else{
                        Uri uri = Uri.parse(result);
                        browser = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    try {
                        // If no app can open the content, the exception is swallowed and the
                        // scanner just closes below.
                        startActivity(browser);
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open the scanned content
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // finish runs for every result, including a cancelled scan and unrelated request codes.
        finish();
    }

}
