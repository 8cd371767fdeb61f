/*
 * Runs the account request on the worker thread, then turns the response's data.items array into a
 * flat list of recipe categories and a flat list of recipes, each recipe paired with the category
 * it was listed under. Before parsing, the raw items array is written to private external-storage
 * files, plus a file of smart identifiers when both a context and those identifiers exist.
 * getContent wraps both lists in a MyRecipeTaskResult, and either list may be null after a
 * failure.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.RecipeCategory;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecipesTask  extends AccountRequestTask {

	// Fields -------------------------------
	private ArrayList<RecipeCategory> categories	= null;
	/**
	 * Like categories, this stays null until parsing reaches it and is set back to null on a parse
	 * error. It is created once and shared across all items, so recipes from every item end up in
	 * one list.
	 */
	private ArrayList<Recipe> recipes				= null;
	// Constructor & Dispose ----------------
	public MyRecipesTask(Context currentCtx, RequestTaskDelegate aDelegate,	URL url) {
		super(currentCtx, aDelegate, url);
	}

	// Tasks --------------------------------

	@Override
	protected Void doInBackground(Void... CLASS) {

		// Étape 0: On effectue la requête
		super.doInBackground(CLASS);

		// Stays null when the response is missing or lacks a data object, which skips all parsing
		// below and leaves both lists null.
		JSONObject jObj = null;

		// Étape 1: On récupère la variable "data" du JSON
		if (jSon != null) {
			try {
				jObj = jSon.getJSONObject("data");
			} catch (JSONException e) {
				// Only the message is kept, and jObj stays null, so step 2 is skipped.
				exceptionMsg = e.toString();
			}
		}

		// Étape 2: On parse l'objet "data"
		if (jObj != null) {
			try {
				JSONArray items 		= jObj.getJSONArray("items");
				int length 				= items.length();
				JSONObject jObjItem		= null;
				categories				= new ArrayList<RecipeCategory>();
				boolean result			= false;
				RecipeCategory tmpCat	= null;
				JSONArray rArray		= null;
				JSONObject obj			= null;
				int lenBis	= 0;
				Context	savingCtx		= null;

				// The context is held weakly and may already be gone; then no files are written,
				// but parsing still runs.
				if (w_ctx != null) {
					savingCtx = w_ctx.get();
				}

				if (savingCtx != null) {
					// The same items array is written under both the categories and the recipes
					// file names. Only the outcome of the last write survives in result, which is
					// what the logs below print.
					result = MSaver.getInstance(savingCtx).createExternalStoragePrivateFile(savingCtx,MConfig.MY_CATEGORIES_FILENAME, items);
				}

				if (savingCtx != null) {
					result = MSaver.getInstance(savingCtx).createExternalStoragePrivateFile(savingCtx,MConfig.MY_RECIPES_FILENAME, items);
				}

				if(savingCtx != null && smartIdentifiers != null){
					JSONObject jSon					= new JSONObject();
					// Keys and values are paired by index, so smartIdentifiers must hold at least
					// as many entries as there are keys. A shorter array throws inside this try,
					// and the outer catch clears both lists.
					String[] smartIdentifiersKeys	= RessourceIdentifiers.getMyResourceIdentifiers().getSmartKeys();
					final int len					= (smartIdentifiersKeys == null ? 0: smartIdentifiersKeys.length);

					for (int i = 0; i < len; i++) {
						// accumulate turns a repeated key into a JSON array of its values instead
						// of overwriting the first one.
						jSon.accumulate(smartIdentifiersKeys[i], smartIdentifiers[i]);
					}
					result = MSaver.getInstance(savingCtx).createExternalStoragePrivateFile(savingCtx,MConfig.MY_RECIPES_SMART_ID_FILENAME, jSon);
				}
				
				for (int i = 0; i < length; i++) {
					if(items != null) { jObjItem = items.getJSONObject(i); }
					// Each item carries a Value array whose elements each hold a category object
					// and a recipes array. It is walked twice, once for categories and once for
					// recipes.
					final JSONArray jArray = jObjItem.getJSONArray("Value");
					final int lenTer	= jArray.length();
					
					Log.i("MCommon - setCategories",String.valueOf(result));
					
					for (int j = 0; j < lenTer; j++) {
						try {
							categories.add(new RecipeCategory(jArray.getJSONObject(j).getJSONObject("category")));
						} catch (JSONException e) {
							if (savingCtx != null)
								Toast.makeText(savingCtx, e.toString(), Toast.LENGTH_LONG).show();
							e.printStackTrace();
							categories = null;
						}
					}

					if (jArray != null){
						if(recipes == null) recipes = new ArrayList<Recipe>();
						int arrayLength	= jArray.length();
						Log.i("MCommon - setMyRecipes",String.valueOf(result));
						for (int arr = 0; arr < arrayLength; arr++) {
							try {
								obj 		= jArray.getJSONObject(arr);
								// Each recipe gets the category of its own Value element; for
								// example, an element with category X and three recipes adds three
								// Recipe objects tied to X.
								tmpCat		= new RecipeCategory(obj.getJSONObject("category"));
								rArray 		= obj.getJSONArray("recipes");
								lenBis	= rArray.length();

								for(int k=0; k < lenBis; k++){
									recipes.add(new Recipe(rArray.getJSONObject(k),tmpCat));
								}			
							} catch (JSONException e) {
								// Unlike the category loop, a failure here records the message
								// instead of showing a toast.
								exceptionMsg	= e.toString();
								recipes = null;
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any other failure, including a missing items or Value array, clears both
				// results. The message is the app's localized internal-error string when the
				// resource identifiers and context are available, otherwise the exception text.
				recipes				= null;
				categories			= null;
				RessourceIdentifiers id	= RessourceIdentifiers.getMyResourceIdentifiers();	
				Context savingCtx		= null;
				if (w_ctx != null) { savingCtx = w_ctx.get(); }
				if (id != null && savingCtx != null) {
					exceptionMsg = savingCtx.getString(id.getInternalErrorStringIdentifier());
				}else{
					exceptionMsg = ex.toString();
				}
			}
		}
		return null;
	}
	
	@Override
	public Object getContent() {
		// Returns a new holder on each call; its lists are the task's own, not copies, and either
		// may be null.
		MyRecipeTaskResult r = new MyRecipeTaskResult();
		r.rec 	= recipes;
		r.cats	= categories;
		return r;
	}

	/**
	 * Non-static inner class, so it keeps a reference to the task; its package-visible fields are
	 * filled only by getContent.
	 */
	public class MyRecipeTaskResult{
		ArrayList<RecipeCategory> cats;
		ArrayList<Recipe> rec;
		
		public ArrayList<Recipe> getRecipes(){
			return rec;
		}
		
		public ArrayList<RecipeCategory> getRecipeCategory(){
			return cats;
		}
	}
	
}
