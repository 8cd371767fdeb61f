/*
 * Runs a request and parses a paged recipe list from the response's data object: each entry of
 * items becomes a Recipe built with the true flag, while totalItems and itemsPerPage are kept for
 * paging. getContent returns a copy of the list, while getMaxPage and getMax report the page count
 * and total from the stored counts. Those counts stay 0 until a response parses.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeListTask extends RequestTask {

	// Fields ------------------
	protected ArrayList<Recipe> recipes	= null;
	protected int orderMax				= 0;
	protected int perPage				= 0;
	// Constructors ------------------
	public RecipeListTask(Context currentCtx, RequestTaskDelegate aDelegate, URL url) {
		super(currentCtx, aDelegate, url);
	}

	// Tasks -------------------------
	@Override
	protected Void doInBackground(Void... params) {

		super.doInBackground(params);

		if (jSon != null) {
			// The list exists only once a response is present, so a missing response leaves
			// getContent returning null.
			recipes 	= new ArrayList<Recipe>();
			JSONObject jD = null;
			JSONArray jRecipeArray = null;

			try {
				jD = jSon.getJSONObject("data");
				// items is read before the counts, so a response without it leaves orderMax and
				// perPage at 0 and getMaxPage returns 0.
				jRecipeArray = jD.getJSONArray("items");
				orderMax 		= jD.getInt("totalItems");
				perPage 		= jD.getInt("itemsPerPage");
				final int len	= jRecipeArray.length();

				for(int i = 0; i < len; i++) {
					Recipe r = new com.calvifen.cookingApps.datas.Recipe(jRecipeArray.getJSONObject(i),true);
					recipes.add(r);
				}
			} catch (JSONException e) {
				// A parse error drops any recipes already added. The message prefers the localized
				// internal-error string and falls back to the exception text.
				recipes		= null;
				RessourceIdentifiers id	= RessourceIdentifiers.getMyResourceIdentifiers();
				Context ctx	= null;
				if (w_ctx != null) { ctx = w_ctx.get(); }
				if (id != null && ctx != null) {
					exceptionMsg = ctx.getString(id.getInternalErrorStringIdentifier());
				} else {
					exceptionMsg = e.toString();
				}
			} catch (Exception ex) {
				// Any other exception is handled the same way as a parse error.
				recipes		= null;
				RessourceIdentifiers id	= RessourceIdentifiers.getMyResourceIdentifiers();
				Context ctx	= null;
				if (w_ctx != null) {
					ctx = w_ctx.get();
				}
				if (id != null && ctx != null) {
					exceptionMsg = ctx.getString(id.getInternalErrorStringIdentifier());
				} else {
					exceptionMsg = ex.toString();
				}
			}
		}

		return null;
	}

	@Override
	public Object getContent() {
		// Returns a copy, so callers may change the returned list without touching the task's own
		// list.
		return (recipes != null ? new ArrayList<Recipe>(recipes) : null);
	}

	public int getMaxPage() {
		// Integer division rounded up, e.g. 45 items at 20 per page gives 3 and 40 gives 2. A zero page
		// size returns 0 instead of dividing by zero.
		return (perPage>0) ? orderMax / perPage + (orderMax % perPage != 0 ? 1 : 0) : 0;
	}

	public int getMax() {
		return orderMax;
	}
}
