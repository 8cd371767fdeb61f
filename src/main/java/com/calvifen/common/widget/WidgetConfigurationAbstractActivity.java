package com.calvifen.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The configuration screen of a stack widget: the subclass asks what the widget shows (in its dialog, alert) and
 * calls startRemoteViewsService with the section's title and the URL of its items. That choice is kept per
 * widget id, the widget is drawn and the screen ends with RESULT_OK; left before (canceled), it ends with
 * RESULT_CANCELED and the widget is not added.
 */
public abstract class WidgetConfigurationAbstractActivity extends Activity {
	public static final String PREFS = "com.calvifen.common.widget";
	protected AlertDialog.Builder alert;
	protected boolean canceled = true;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
	}

	/** The URL of the items a widget shows, as its configuration stored it. */
	public static String getWidgetUrl(Context context, int appWidgetId) {
		return context.getSharedPreferences(PREFS, MODE_PRIVATE).getString("url_" + appWidgetId, null);
	}

	public static String getWidgetSection(Context context, int appWidgetId) {
		return context.getSharedPreferences(PREFS, MODE_PRIVATE).getString("section_" + appWidgetId, null);
	}

	protected void startRemoteViewsService(String section, String url) {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
		editor.putString("url_" + mAppWidgetId, url);
		editor.putString("section_" + mAppWidgetId, section);
		editor.apply();

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.setPackage(getPackageName());
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId });
		if (manager != null) {
			for (android.appwidget.AppWidgetProviderInfo info : manager.getInstalledProviders()) {
				if (info.provider.getPackageName().equals(getPackageName())) {
					update.setComponent(info.provider);
					sendBroadcast(update);
				}
			}
		}
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, result);
		finish();
	}
}
