/*
 * Shows the shopping list layout inside the drawer with its title. On resume it reports a launch
 * from a push notification to AnalyticsManager, then removes the extras that triggered the report
 * so later resumes do not report it again.
 */
package com.calvifen.marmiton.activities;

import android.content.Intent;
import android.os.Bundle;

import com.calvifen.marmiton.R;
import com.calvifen.marmiton.task.AnalyticsManager;

public class ShoppingListActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list_layout);
        setTitle(getString(R.string.activity_shopping_list_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        if (intent.hasExtra("messageID") || intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush")) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_shoppinglist), null);
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }
}
