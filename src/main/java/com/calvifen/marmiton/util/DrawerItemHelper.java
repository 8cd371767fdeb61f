package com.calvifen.marmiton.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.object.AppSettingsItem;
import com.calvifen.marmiton.task.AppSettingsJsonRequest;

import java.util.ArrayList;

/**
 * Loads the drawer entries that the app settings web service adds (web pages, deep links...) and keeps the last
 * answer for the next drawers.
 */
public class DrawerItemHelper {

	public interface AppSettingsLoadTaskListener {
		void onAppSettingsItemsLoadFinish(ArrayList<AppSettingsItem> drawerWebItems);
	}

	private static DrawerItemHelper instance;
	private ArrayList<AppSettingsItem> items;

	public static synchronized DrawerItemHelper getInstance() {
		if (instance == null) {
			instance = new DrawerItemHelper();
		}
		return instance;
	}

	/** Gives the items loaded before at once, then loads them again and gives the new ones. */
	public void loadAppSettingsItems(final AppSettingsLoadTaskListener listener) {
		if (items != null && listener != null) {
			listener.onAppSettingsItemsLoadFinish(items);
		}
		AppSettingsJsonRequest request = new AppSettingsJsonRequest(Request.Method.GET, UrlGenerator.getAppSettings(), null,
				new Response.Listener<ArrayList<AppSettingsItem>>() {
					@Override
					public void onResponse(ArrayList<AppSettingsItem> response) {
						items = response;
						if (listener != null) {
							listener.onAppSettingsItemsLoadFinish(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null && items == null) {
							listener.onAppSettingsItemsLoadFinish(null);
						}
					}
				});
		MarmitonApplication.getInstance().addToRequestQueue(request);
	}
}
