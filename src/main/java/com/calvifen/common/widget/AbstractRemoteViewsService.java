package com.calvifen.common.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calvifen.common.task.RequestTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Serves the items of a stack widget: the subclass loads them from urlItems (loadItems) into mWidgetItems and
 * builds each item's view (getWidgetViewAt).
 */
public abstract class AbstractRemoteViewsService extends RemoteViewsService {
	protected Context context;
	protected ArrayList<Object> mWidgetItems = new ArrayList<Object>();
	protected WidgetEnum widgetState = WidgetEnum.INIT;
	protected URL urlItems;
	protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	protected RequestTask widgetRequestTask;

	public abstract void loadItems();

	public abstract RemoteViews getWidgetViewAt(int position);

	/**
	 * Each widget's factory works on an instance of its own of this service's class (with this service's context),
	 * so that its URL, items and request are its own and not those of the other widgets.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		final AbstractRemoteViewsService widget;
		try {
			widget = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		widget.context = getApplicationContext();
		widget.mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		try {
			String url = intent.getStringExtra(StackAbstractAppWidgetProvider.EXTRA_URL);
			widget.urlItems = url != null ? new URL(url) : null;
		} catch (MalformedURLException e) {
			widget.urlItems = null;
		}
		return new RemoteViewsFactory() {
			@Override
			public void onCreate() {
				if (widget.urlItems != null) {
					widget.loadItems();
				}
			}

			@Override
			public void onDataSetChanged() {
			}

			@Override
			public void onDestroy() {
				widget.mWidgetItems.clear();
				if (widget.widgetRequestTask != null) {
					widget.widgetRequestTask.cancel(true);
				}
			}

			@Override
			public int getCount() {
				return widget.mWidgetItems.size();
			}

			@Override
			public RemoteViews getViewAt(int position) {
				return widget.getWidgetViewAt(position);
			}

			@Override
			public RemoteViews getLoadingView() {
				return null;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}
		};
	}

	/** The picture at this URL (null when it cannot be had). */
	protected Bitmap getImageBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
