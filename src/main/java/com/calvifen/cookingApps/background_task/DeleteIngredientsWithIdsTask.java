/*
 * Deletes ingredients with one request per identifier, each URL being the base URL plus that
 * identifier, and remembers the latest identifier array in a static field.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

public class DeleteIngredientsWithIdsTask extends AccountRequestTask {

	protected static String[] lastIngIds = null;
	private String[] ingIds = null;
	private URL pattern = null;
	
	public DeleteIngredientsWithIdsTask(Context ctx, RequestTaskDelegate d, URL url, String[] arrayIds) throws MalformedURLException {
		
		// An empty array throws here, since the first identifier goes into the constructor's URL.
		super(ctx, d, new URL(url.toString() + arrayIds[0]));
		pattern = url;
		ingIds = arrayIds;
		
		lastIngIds = new String[ingIds.length];
		lastIngIds = ingIds.clone();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		
		// Starts at 1 because index 0 was just sent; three ids give three requests.
		for (int i = 1; i < ingIds.length; i++) {
			try {
				targetURL = new URL(pattern.toString() + ingIds[i]);
				super.doInBackground(params);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public Object getContent() {
		return null;
	}

	public static String[] getLastIngIds() {
		return lastIngIds != null ? lastIngIds.clone() : null;
	}
}
