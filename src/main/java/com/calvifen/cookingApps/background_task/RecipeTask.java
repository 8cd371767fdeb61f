/*
 * Runs a request and reads a single recipe from the response: the first element of data.items is
 * parsed as a Recipe with the false flag and returned by getContent. When the response is missing
 * or malformed, recipe stays null and exceptionMsg holds either the localized internal-error
 * string or the exception text.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeTask  extends RequestTask {

	// Fields --------------------
	private Recipe recipe		= null;

	// Constructors --------------
	public RecipeTask(Context ctx, RequestTaskDelegate del, URL url) {
		super(ctx, del, url);
	}
	// Tasks ---------------------
	@Override
	protected Void doInBackground(Void... CLASS) {

		super.doInBackground(CLASS);
		
		if (this.jSon != null) {
			JSONArray jRecipe	= null;
			JSONObject tmpJRecipe	= null;

			try {
				// getJSONObject throws rather than returning null, so a missing data object goes
				// straight to the catch.
				tmpJRecipe = this.jSon.getJSONObject("data");
				
				if (tmpJRecipe != null) {
					jRecipe	= tmpJRecipe.getJSONArray("items");
				}

				if(jRecipe != null){
					// An empty "items" array throws JSONException here, leaving recipe null and setting
					// exceptionMsg.
					recipe = new Recipe(jRecipe.getJSONObject(0), false);
				}
			} catch (JSONException e) {
				RessourceIdentifiers id	= RessourceIdentifiers.getMyResourceIdentifiers();
				Context ctx			= null;
				if (w_ctx != null) { ctx = w_ctx.get(); }
				if (id != null && ctx != null) {
					exceptionMsg = ctx.getString(id.getInternalErrorStringIdentifier());
				} else {
					exceptionMsg = e.toString();
				}
			}
		}
		return null;
	}

	@Override
	public Object getContent() {
		return recipe;
	}
}
