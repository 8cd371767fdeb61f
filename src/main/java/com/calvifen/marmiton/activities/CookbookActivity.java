/*
 * Shows the recipe list in the cookbook layout under the MY_RECIPES drawer entry, with an empty
 * title and no smart ad setup.
 */
package com.calvifen.marmiton.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.calvifen.marmiton.enums.DrawerEntryEnum;
import com.calvifen.marmiton.task.AnalyticsManager;

/**
 * Activité pour les recettes du carnet
 */
public class CookbookActivity extends RecipesListActivity {

  @Override
  public void onDeeplinkReceive(@NonNull String deeplink) {
    // The parent handles the deeplink first; analytics is told only for the custom scheme.
    super.onDeeplinkReceive(deeplink);
    // check if the deeplink is a custom one
    if (deeplink.startsWith(getString(R.string.deeplink_scheme))) {
      AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
    }
  }

  /* Évènements */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the parent's setup sees this layout and drawer entry.
    layoutToInflate = R.layout.activity_cookbook;
    viewType = DrawerEntryEnum.MY_RECIPES;
    super.onCreate(savedInstanceState);
    setTitle("");
  }

  @Override
  protected void onResume() {
    // Cleared before super.onResume, which then runs without a smart ad listener or info.
    setSmartAdCallListener(null);
    smartInfo = null;
    super.onResume();
  }

}
