/*
 * Shows the legal terms page in a WebView, loaded from the address in the cgu_address string
 * resource. An up arrow in the action bar leads back.
 */
package com.calvifen.marmiton.ui.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.Log;

public class LegalsActivity extends AbstractActivity {

    WebView legalsWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Activity - onCreate - (" + this.getClass().getSimpleName() + ")");
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_legals);
        legalsWebview = (WebView) findViewById(R.id.legals_webview);
        // Uses legalsWebview, so it must run after the findViewById lookup.
        resetView();

        Toast.makeText(this, "TODO Review layout", Toast.LENGTH_SHORT).show();
    }

    protected void resetView() {
        legalsWebview.loadUrl(getString(R.string.cgu_address));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home triggers back navigation, but the return value still comes from the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
