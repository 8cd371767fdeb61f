/*
 * Background request that fetches recipe JSON through RequestTask and parses it into Recipe
 * objects, which StackRemoteViewsService reads with getRecipes once the task ends.
 */
package com.calvifen.marmiton.widget;

import android.content.Context;

import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.object.Recipe;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetRequestTask extends RequestTask {

	public WidgetRequestTask(Context ctx, RequestTaskListener rtl, URL url) {
		super(ctx, rtl, url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Failures in the request or in parsing are logged and swallowed, leaving recipes null so
		// the listener can treat null as a failed fetch.
		try {
			super.doInBackground(params);
			parseRecipes();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	protected ArrayList<Recipe> recipes = null;
	protected int nbTotalRecipes = 0;

	public ArrayList<Recipe> parseRecipes() {

		// Expects data.totalItems and data.items. Any missing key or bad item resets recipes to
		// null and nbTotalRecipes to 0 rather than returning a partial list.
		if (jSon != null) {

			recipes = new ArrayList<Recipe>();

			try {
				JSONObject jObj = jSon.getJSONObject("data");

				nbTotalRecipes = jObj.getInt("totalItems");

				JSONArray array = jObj.getJSONArray("items");
				for (int i = 0, n = array.length(); i < n; i++) {
					JSONObject jObj2 = array.getJSONObject(i);
					final Recipe newRecipe = new Recipe(jObj2);
					recipes.add(newRecipe);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				recipes = null;
				nbTotalRecipes = 0;
			}
		}
		return recipes;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	public ArrayList<Recipe> getRecipes() {
		return recipes;
	}
}
