/*
 * Fetches the home recipe list, reads the total count and the item array from the reply's "data"
 * object, saves the raw array to a private storage file, and builds one Recipe per item.
 * getContent returns the list, or null when there was no reply or parsing failed.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecipeTask extends RequestTask {

	protected ArrayList<Recipe> recipes = null;
	protected int nbTotalRecipes = 0;

	public HomeRecipeTask(Context p_ctx, RequestTaskDelegate d, URL url) {
		super(p_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params) {

		super.doInBackground(params);

		// Create Recipe objects
		if (jSon != null) {

			// Created before parsing, so a reply with no items gives an empty list, not null.
			recipes = new ArrayList<Recipe>();

			try {

				JSONObject jObj = jSon.getJSONObject("data");
				nbTotalRecipes = jObj.getInt("totalItems");
				JSONArray array = jObj.getJSONArray("items");

				JSONObject obj;
				Recipe recipe;

				int count = array.length();

				/***********************************************************/
				/********** Save JSON in a file on the storage************/
				/**********************************************************/

				RequestTaskDelegate tempDelegate = null;
				if (w_delegate != null) {
					tempDelegate = w_delegate.get();
				}
				// The file is written only when the delegate is itself a Context; otherwise saving
				// is skipped and parsing goes on.
				if ((tempDelegate != null) && (tempDelegate instanceof Context)) {

					final MSaver manager = MSaver.getInstance((Context) tempDelegate);
					if (manager != null) {
						// Saving comes before the loop, so the file holds the array even if
						// building a Recipe later throws.
						manager.createExternalStoragePrivateFile((Context) tempDelegate, MConfig.HOME_RECIPES_FILENAME, array);
					}
				}

				/***********************************************************/
				/******** End Save JSON in a file on the storage ***********/
				/**********************************************************/

				for (int i = 0; i < count; i++) {
					obj = array.getJSONObject(i);
					recipe = new Recipe(obj, true);
					recipes.add(recipe);
				}

			} catch (JSONException e) {

				// Any failure discards the partial list and sets a localized internal-error
				// message, falling back to the exception text when no resource identifiers or
				// context are available.
				final RessourceIdentifiers id = RessourceIdentifiers.getMyResourceIdentifiers();
				final Context ctx = w_ctx != null ? w_ctx.get() : null;

				recipes = null;
				exceptionMsg = (id != null && ctx != null) ? ctx.getString(id.getInternalErrorStringIdentifier()) : e.toString();
			} catch (Exception e) {

				final RessourceIdentifiers id = RessourceIdentifiers.getMyResourceIdentifiers();
				final Context ctx = w_ctx != null ? w_ctx.get() : null;

				recipes = null;
				exceptionMsg = (id != null && ctx != null) ? ctx.getString(id.getInternalErrorStringIdentifier()) : e.toString();
			}
		}

		return null;
	}

	@Override
	public Object getContent() {
		return recipes;
	}

	/**
	 * Read from "totalItems" rather than counted, and stays 0 when there was no reply.
	 */
	public int getNbTotalRecipes() {
		return nbTotalRecipes;
	}
}
