/*
 * Shows the advanced search form as a list of cells from AdvancedSearchListAdapter, with a search
 * button in the list footer. The button starts disabled and is switched through
 * setSearchButtonEnabled. A click takes the query text and URL from the adapter at that moment and
 * opens RecipesListActivity with them. The screen also reports launches from a notification,
 * closes without animation on Back, and identifies itself to analytics as "advanced-search" with
 * no custom dimensions.
 */
package com.calvifen.marmiton.old.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipesListActivity;
import com.calvifen.marmiton.old.adapter.AdvancedSearchListAdapter;
import com.calvifen.marmiton.old.component.MarmitonListActivity;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.SmartHelper;

import java.net.URL;
import java.util.HashMap;

public class MarmitonAdvancedSearchActivity extends MarmitonListActivity implements GoogleAnalyticsListener {

    /**
     * One layout per kind of search cell, passed to the adapter in this order.
     */
    protected Integer[] viewArray = {R.layout.advanced_search_content_cell,
            R.layout.advanced_dish_type_cell, R.layout.advanced_price_cell,
            R.layout.advanced_difficulty_type_cell, R.layout.advanced_extra_type_cell};
    protected AdvancedSearchListAdapter adSearchListAdapter = null;
    protected Button searchButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        Resources res = getResources();

        View footerView = getLayoutInflater().inflate(R.layout.advanced_search_button, null);

        if (footerView != null) {
            LinearLayout mainLayout = (LinearLayout) footerView.findViewById(R.id.main_layout_advanced_search_button);
            mainLayout.setBackgroundResource(R.drawable.bg_search_2_bas);

            searchButton = (Button) footerView.findViewById(R.id.advanced_search_button);
            if (searchButton != null) {
                searchButton.setText(res.getText(R.string.search_bis));
                searchButton.setTypeface(Typeface.DEFAULT_BOLD);
                searchButton.setBackgroundResource(R.drawable.big_search);

                // Disabled until enabled through setSearchButtonEnabled
                searchButton.setEnabled(false);
            }
        }

        setTitle(getString(R.string.home_search_cell_hint));

        adSearchListAdapter = new AdvancedSearchListAdapter(this, 0, viewArray);

        // The listener queries the adapter on every click, so it always uses the form's current
        // values.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                URL urlString = adSearchListAdapter.getSearchURLString();

                Intent intent = new Intent(MarmitonAdvancedSearchActivity.this,
                        RecipesListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("recipes_list_title", adSearchListAdapter.getSearchContent());
                bundle.putString("recipes_list_url",
                        urlString.toString().replace("&ItemsPerPage=20&StartIndex=", ""));
                intent.putExtras(bundle);

                // 0, 0 == No animation
                pushIntentWithAnimation(intent, 0, 0);
            }
        });

        // The footer is added before setAdapter; ListView on platform versions before KitKat
        // rejects addFooterView after an adapter is set.
        getListView().addFooterView(footerView);
        getListView().setAdapter(adSearchListAdapter);

        smartInfo = SmartHelper.createDefaultSmart("322624");

        setGoogleAnalyticsListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics push
        Intent intent = getIntent();
        // The notification extras are cleared once reported, so a later resume does not report the
        // launch again.
        if (intent.hasExtra("messageID") ||
                (intent.hasExtra("batchPushPayload") &&
                        intent.hasExtra("fromPush"))) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_marmitonadvancedsearch), null);
            // batchPushPayload is left in place, but the check above needs fromPush alongside it,
            // so removing fromPush is enough to stop a second report.
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Stays true for Back, telling the framework the key was consumed; other keys take the
        // parent's answer.
        boolean brl = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();

                // No animation
                overridePendingTransition(0, 0);
                break;

            default:
                brl = super.onKeyUp(keyCode, event);
                break;
        }

        return brl;
    }

    public void setSearchButtonEnabled(boolean isEnable) {
        searchButton.setEnabled(isEnable);
    }

    /**
     * The public signature taking a View is the one an android:onClick layout attribute requires.
     */
    public void onPushClearSearchContent(View v) {
        if (adSearchListAdapter != null) {
            adSearchListAdapter.resetEditText();
        }
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // Null means no custom dimensions are sent for this screen.
        return null;
    }

    @Override
    public String getScreen() {
        return "advanced-search";
    }
}
