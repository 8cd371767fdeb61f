/*
 * Widget provider for the recipe stack: it names itself and the RemoteViewsService that fills the
 * stack for the shared base class, and turns a tap on a stack item into a launch of RecipeActivity
 * carrying the tapped position and every loaded recipe id.
 */
package com.calvifen.marmiton.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.widget.StackAbstractAppWidgetProvider;
import com.calvifen.marmiton.activities.RecipeActivity;

public class StackAppWidgetProvider extends StackAbstractAppWidgetProvider {

    /**
     * Class for create the stack widget
     */
    public StackAppWidgetProvider() {
        appWidgetProviderClass = StackAppWidgetProvider.class;
        stackIntentClass = StackRemoteViewsService.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onStackClick(Context context, Intent intent) {
        // The incoming intent holds the fill-in extras set per item by StackRemoteViewsService,
        // and the position falls back to 0 when absent. FLAG_ACTIVITY_NEW_TASK is required because
        // the activity is started from a non-activity context.
        Intent intentRecipe = new Intent(context, RecipeActivity.class);
        Bundle extras = new Bundle();

        AnalyticsTracker.sendEvent(context, "push-widget-action", "widget-tapped", "recipe-sheet");
        extras.putInt("recipe_position", intent.getIntExtra("com.calvifen.common.widget.stackwidget.EXTRA_ITEM", 0));
        extras.putIntegerArrayList("recipes_id", intent.getIntegerArrayListExtra("recipes_id"));
        intentRecipe.putExtras(extras);
        intentRecipe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentRecipe);
    }

}
