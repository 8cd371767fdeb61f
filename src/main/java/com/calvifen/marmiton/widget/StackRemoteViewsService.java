/*
 * Supplies the widget's stack items. loadItems starts a WidgetRequestTask on urlItems, and
 * onTaskEnd turns the parsed recipes into WidgetItems appended to mWidgetItems and asks the
 * AppWidgetManager to refresh the stack, which then builds each entry through getWidgetViewAt. A
 * failed fetch is retried once before the service stops trying.
 */
package com.calvifen.marmiton.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.common.widget.AbstractRemoteViewsService;
import com.calvifen.common.widget.WidgetEnum;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.object.Recipe;

import java.util.ArrayList;

public class StackRemoteViewsService extends AbstractRemoteViewsService implements RequestTaskListener {

	/**
	 * Set after a failed fetch so that only one retry follows it, and cleared by any successful
	 * fetch, so a later failure gets its own retry.
	 */
	private boolean retriedAfterFailure = false;

	@Override
	public void loadItems() {
		widgetRequestTask = new WidgetRequestTask(context, this, urlItems);
		widgetRequestTask.execute(null, null, null);
	}

	@Override
	public RemoteViews getWidgetViewAt(int position) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_item);

		// A position past the loaded items yields a bare item layout with no text, image or click
		// intent.
		if (position < mWidgetItems.size()) {
			WidgetItem mWidgetItem = (WidgetItem) mWidgetItems.get(position);
			rv.setTextViewText(R.id.widget_text, mWidgetItem.getText());
			if (mWidgetItem.getImageUrl()!=null && !mWidgetItem.getImageUrl().isEmpty()){
				rv.setImageViewBitmap(R.id.widget_image, getImageBitmap(mWidgetItem.getImageUrl()));
			}else{
				rv.setImageViewResource(R.id.widget_image, R.drawable.icon);
			}
			Bundle extras = new Bundle();
			extras.putInt("com.calvifen.common.widget.stackwidget.EXTRA_ITEM", position);
			// Every item carries the ids of all loaded recipes. With items a, b and c, a tap on
			// position 1 sends EXTRA_ITEM 1 and recipes_id [a, b, c] to
			// StackAppWidgetProvider.onStackClick.
			ArrayList<Integer> articlesId = new ArrayList<Integer>();
			for (Object item : mWidgetItems) {
				if (item instanceof WidgetItem) {
					articlesId.add(((WidgetItem) item).getRecipeId());
				}
			}
			extras.putIntegerArrayList("recipes_id", articlesId);
			Intent fillInIntent = new Intent(context, RecipeActivity.class);
			fillInIntent.putExtras(extras);
			rv.setOnClickFillInIntent(R.id.layout_widget, fillInIntent);

		}
		return rv;
	}

	@Override
	public void onTaskEnd(RequestTask requestTask) {
		ArrayList<Recipe> newRecipes = ((WidgetRequestTask) requestTask).getRecipes();
		if (newRecipes == null) {
			if (!retriedAfterFailure) {
				retriedAfterFailure = true;
				loadItems();
			}
		} else {
			retriedAfterFailure = false;
			for (Recipe recipe : newRecipes) {
				mWidgetItems.add(new WidgetItem(recipe.getId(), recipe.getTitle(), recipe.getPictureUrl("320x184")));
			}
			// The first successful load moves INIT to READY, and any later load marks the widget
			// REFRESHING.
			if (widgetState == WidgetEnum.INIT) {
				widgetState = WidgetEnum.READY;
			} else {
				widgetState = WidgetEnum.REFRESHING;
			}
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			if (appWidgetManager != null) {
				appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.stack_view);
			}
		}
	}

	
}
