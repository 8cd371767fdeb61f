package com.calvifen.common.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.calvifen.common.R;

/**
 * A home-screen widget showing a stack of items served by a RemoteViewsService (stackIntentClass) for the URL its
 * configuration chose; a tap on an item comes back to this provider (appWidgetProviderClass) as onStackClick.
 */
public abstract class StackAbstractAppWidgetProvider extends AppWidgetProvider {
	public static final String CLICK_ACTION = "com.calvifen.common.widget.stackwidget.CLICK_ACTION";
	public static final String EXTRA_ITEM = "com.calvifen.common.widget.stackwidget.EXTRA_ITEM";
	public static final String EXTRA_URL = "com.calvifen.common.widget.stackwidget.EXTRA_URL";

	protected Class<?> appWidgetProviderClass;
	protected Class<?> stackIntentClass;

	public abstract void onStackClick(Context context, Intent intent);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CLICK_ACTION.equals(intent.getAction())) {
			onStackClick(context, intent);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			String url = WidgetConfigurationAbstractActivity.getWidgetUrl(context, appWidgetId);
			if (url == null) {
				continue;
			}
			Intent serviceIntent = new Intent(context, stackIntentClass);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			serviceIntent.putExtra(EXTRA_URL, url);
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_stack);
			rv.setRemoteAdapter(R.id.stack_view, serviceIntent);
			rv.setEmptyView(R.id.stack_view, R.id.empty_view);
			rv.setTextViewText(R.id.widget_section, WidgetConfigurationAbstractActivity.getWidgetSection(context, appWidgetId));

			Intent clickIntent = new Intent(context, appWidgetProviderClass);
			clickIntent.setAction(CLICK_ACTION);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			rv.setPendingIntentTemplate(R.id.stack_view, clickPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
