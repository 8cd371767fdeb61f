/*
 * Shows a news page announced by a push notification in a WebView, with an optional custom action
 * bar whose image returns home and whose actions open the extra menu and advanced search. The page
 * URL comes from the "news" extra and the message id is reported back through MConfig before
 * loading. A progress bar stays until the page reports full progress; without a connection the
 * page is not loaded and a toast explains why. The search key opens the advanced search screen.
 */
package com.calvifen.cookingApps.common_core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.markupartist.android.widget.ActionBar;

@SuppressLint("SetJavaScriptEnabled")
public abstract class MessageReceivedActivity extends Activity {


    private WebView notifWebView = null;
    /**
     * Starts from the static shared instance; onCreate replaces it with the subclass's
     * identifiers.
     */
    protected RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
    private ProgressBar pBar = null;

    abstract protected RessourceIdentifiers getMyResourceIdentifiers();


    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rId = getMyResourceIdentifiers();


        setContentView(R.layout.activity_result);

        pBar =  (ProgressBar) findViewById(R.id.activity_result_progressBar);

        if (rId != null && rId.shouldUseCommonCoreActionBar()) {
            ActionBar actionBar = (ActionBar)findViewById(R.id.MessageReceivedActionbar);

            Resources res = getResources();

            int myImageIdentifier = 0;
            if (rId != null)
                myImageIdentifier = rId.getActionBarDrawableBackground();

            Drawable drawable = null;
            // With no configured background, the image view is still added, with a null
            // background.
            if (myImageIdentifier != 0)
                drawable = res.getDrawable(myImageIdentifier);

            ImageView imgV = new ImageView(MessageReceivedActivity.this);
            imgV.setBackgroundDrawable(drawable);
            if (rId != null)  {
                // Tapping the action-bar image goes back to the home screen.
                imgV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(MIntent.goToHome(MessageReceivedActivity.this));
                    }
                });
            }
            actionBar.addView(imgV);

            if (rId != null)  {
                actionBar.addAction(new ActionBar.IntentAction(MessageReceivedActivity.this, new Intent(this, rId.getExtraMenuClass()), rId.getExtraMenuIconIdentifier()));
                actionBar.addAction(new ActionBar.IntentAction(MessageReceivedActivity.this, new Intent(this, rId.getAdvancedSearchClass()), rId.getSearchIconIdentifier()));
            }
        }

        Bundle extras = getIntent().getExtras();

        notifWebView = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = notifWebView.getSettings();
        // Nothing typed in the page is stored; JavaScript runs and zoom is off.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        final String newsUrl = extras.getString("news");
        notifWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the page has finished loading, so the web view is shown and the spinner
                // hidden.
                if(progress == 100){
                    notifWebView.setVisibility(View.VISIBLE);
                    pBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        String messageID =      extras.getString(CommonGCMIntentService.MESSAGE_ID_KEY);
        // The callback is sent before the connectivity check, so it is attempted even when the
        // page cannot be loaded.
        MConfig.getInstance(this).sendCallBackNotificationURL(messageID);
        if (MConfig.getInstance(getApplicationContext()).isConnectedToInternet())
            notifWebView.loadUrl(newsUrl);
        else {
        	pBar.setVisibility(View.INVISIBLE);
        	Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// With no identifiers the search key does nothing and false is returned without
			// calling the superclass.
			if (rId != null) {
				startActivity(new Intent(MessageReceivedActivity.this, rId.getAdvancedSearchClass()));
				res = true;

			}
		} else {
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	}
}
