/*
 * Loads the user's cookbook categories from the web and merges them into the local content
 * provider table. doInBackground reads the stored rows, downloads and parses the cookbook JSON,
 * and inserts only the categories whose guid is not stored yet. It then records the update time in
 * shared preferences and hands the web list to the listener on the UI thread. The context must be
 * an Activity, because the callback is posted with runOnUiThread.
 */
package com.calvifen.marmiton.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.marmiton.database.MarmitonContentProvider;
import com.calvifen.marmiton.object.RecipeCategory;
import com.calvifen.marmiton.util.UrlGenerator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the recipe categories of the user's cookbook from the web.
 *
 */
public class RecipeCategoryLoadTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Interval returned by getUpdateIntervalle for Wi-Fi, for other network types and when no
	 * network is active.
	 */
	private static final int UPDATE_TIME = 1;


	private RecipeCategoryLoadTaskListener mListener;		

	private Context context;
	private String pseudo;
	private String password;

	/**
	 * pseudo and password are passed to UrlGenerator to build the cookbook URL.
	 */
	public RecipeCategoryLoadTask(Context context, RecipeCategoryLoadTaskListener listener, String pseudo, String password) {
		this.context = context;
		this.mListener = listener;

		//logique login
		this.pseudo = pseudo;
		this.password = password;
	}

	@Override
	protected Void doInBackground(Void... params) {
		//definir l'intervalle de mise à jour
		SharedPreferences localPreferences = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
		// Written by onRecipesCategoriesLoadTaskEnd under the same key; it is 0 when no load has
		// finished yet.
		long timeLastUpdate = localPreferences.getLong("recipe_category_update_time", 0);
		long timeNow = new Date().getTime();
		long elapsedDays = (timeNow - timeLastUpdate) / (1000 * 60 * 60 * 24);

		ArrayList<RecipeCategory> recipesCategoriesFromWeb;
		JSONObject json;

        //recuperation des recipes categories en base
        ArrayList<RecipeCategory> recipesCategoriesStored = getRecipeCategoryContentProvider();

		getUpdateIntervalle(context);

		URL url = UrlGenerator.getCookbookURL(pseudo, password);
		json = downloadContent(url);

		//recuperation des recipes categories du web
		recipesCategoriesFromWeb = parseRecipesCategories(json);
		// A null result means the download failed, so the table is left untouched; any non-null
		// list, even an empty or partial one, is merged.
		if (recipesCategoriesFromWeb != null) {
			compareAndSaveRecipesCategories(recipesCategoriesStored, recipesCategoriesFromWeb);
		}
		
		// Runs whether or not the download worked, so the listener may receive null.
		onRecipesCategoriesLoadTaskEnd(recipesCategoriesFromWeb);
		
		return null;
	}
	
	/**
	 * Returns 6 for mobile data and UPDATE_TIME (1) in every other case, including when there is
	 * no active network.
	 */
	private int getUpdateIntervalle(Context context) {
		int updateIntervalle = UPDATE_TIME;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {

			switch(activeNetwork.getType()){
			case ConnectivityManager.TYPE_MOBILE :
				updateIntervalle = 6;
				break;
			case ConnectivityManager.TYPE_WIFI :
				updateIntervalle = UPDATE_TIME;
				break;
			default :
				updateIntervalle = UPDATE_TIME;
			break;
			}		
		}
		
		return updateIntervalle;
	}
	
	private ArrayList<RecipeCategory> getRecipeCategoryContentProvider() {
		String[] columnsRecipeCategory = new String[] { "_id",
				"label",
				"token",
				"guid",				
		};
		
		Uri mRecipeCategory = MarmitonContentProvider.CONTENT_URI_RECIPE_CATEGORY;
		// Queries every row of the category table, with no selection or sort order, limited to
		// these four columns.
		Cursor cursorRecipeCategory = context.getContentResolver().query(mRecipeCategory, columnsRecipeCategory, null, null, null);
		ArrayList<RecipeCategory> recipesCategoriesAll = new ArrayList<RecipeCategory>();
		
		if (cursorRecipeCategory != null) {
			if (cursorRecipeCategory.moveToFirst()) {
				do {
					RecipeCategory recipeCategory = new RecipeCategory(cursorRecipeCategory);
					recipesCategoriesAll.add(recipeCategory);
					
				} while (cursorRecipeCategory.moveToNext());

				if (!cursorRecipeCategory.isClosed())
					cursorRecipeCategory.close();
			}
		}
		
		return recipesCategoriesAll;
	}
	
	/**
	 * Adds each web category whose guid matches none already held, comparing every pair. New
	 * categories are also appended to recipesCategoriesAll, so a guid repeated in the web list is
	 * inserted only once. Example: stored guids {A} and web guids {A, B, B} insert a single row
	 * for B.
	 */
	private void compareAndSaveRecipesCategories(ArrayList<RecipeCategory> recipesCategoriesAll, ArrayList<RecipeCategory> recipesCategoriesNew) {
		
		if (recipesCategoriesAll == null) {
			recipesCategoriesAll = new ArrayList<RecipeCategory>();
		}
		
		ArrayList<ContentValues> recipesCategoriesToInsert = new ArrayList<ContentValues>();
		
		for (RecipeCategory recipeCategoryNextAdd : recipesCategoriesNew) {
			boolean findRecipeCategory = false;
			
			for (RecipeCategory recipeCategoryCurrent : recipesCategoriesAll) {
				// Stored guids must be non-null, since equals is called on them.
				if (recipeCategoryCurrent.getGuid().equals(recipeCategoryNextAdd.getGuid())) {
					findRecipeCategory = true;
					break;
				}
			}
			
			if (!findRecipeCategory) {
				recipesCategoriesAll.add(recipeCategoryNextAdd);
				ContentValues recipeCategory = new ContentValues();
				recipeCategory.put("label", recipeCategoryNextAdd.getLabel());
				recipeCategory.put("token", recipeCategoryNextAdd.getToken());
				recipeCategory.put("guid", recipeCategoryNextAdd.getGuid());
				recipesCategoriesToInsert.add(recipeCategory);
			}			
		}
		
		ContentValues[] emptyInsertArray = new ContentValues[recipesCategoriesToInsert.size()];
		ContentValues[] insertValues = recipesCategoriesToInsert.toArray(emptyInsertArray);
		// Called even when nothing is new, in which case the array passed is empty.
		context.getContentResolver().bulkInsert(MarmitonContentProvider.CONTENT_URI_RECIPE_CATEGORY, insertValues);
	}
			
	
	/**
	 * Saves the current time as the last update, even after a failed download, and then posts the
	 * callback.
	 */
	private void onRecipesCategoriesLoadTaskEnd(final ArrayList<RecipeCategory> recipesCategoriesAll) {
		if (context != null) {
			SharedPreferences localPreferences = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
			SharedPreferences.Editor localEditor = localPreferences.edit();
			long timeNow = new Date().getTime();
			localEditor.putLong("recipe_category_update_time", timeNow);
			localEditor.commit();
		}
		
		if (mListener != null && context != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onRecipeCategoryLoadTaskEnd(recipesCategoriesAll);
                }
            });
		}
	}
	
	

	/**
	 * Returns null only when there is no JSON. Once parsing starts the list is non-null, and a
	 * JSONException returns whatever was added before it. Categories are taken from
	 * data.items[].Value[].category and flattened in order.
	 */
	private ArrayList<RecipeCategory> parseRecipesCategories(JSONObject jsonResponse) {
		ArrayList<RecipeCategory> recipesCategories = null;

		if (jsonResponse!=null) {
			try {
				recipesCategories = new ArrayList<RecipeCategory>();

				JSONArray jsonArray = jsonResponse.getJSONObject("data").getJSONArray("items");
				if (jsonArray!=null) {
					int lenght = jsonArray.length();
					
					for (int i=0;i<lenght;i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						JSONArray jsonArrayType = json.getJSONArray("Value");
						if (jsonArrayType!=null) {
							int lenghtType = jsonArrayType.length();
							for (int j=0;j<lenghtType;j++) {
								JSONObject jSonTypeDetail = jsonArrayType.getJSONObject(j);
								RecipeCategory recipeCategory = new RecipeCategory(jSonTypeDetail.getJSONObject("category"));
								recipesCategories.add(recipeCategory);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return recipesCategories;
	}	

	/**
	 * Returns the response body parsed as JSON, or null on any connection, read or parse failure.
	 */
	private JSONObject downloadContent(URL targetURL) {
		JSONObject jsonResponse = null;

		if (context !=null) {
			Reachability.reactivateWifi(context);
		}

		HttpURLConnection conn = null;
		InputStream is = null;

		try {		
			// Proxy.NO_PROXY makes a direct connection that bypasses any configured proxy.
			conn = (HttpURLConnection) targetURL.openConnection(Proxy.NO_PROXY);			
			conn.setReadTimeout(30000);			
			is = conn.getInputStream();

			if (is != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
				StringBuilder sb = new StringBuilder();

				int cp;

				// Reads one UTF-8 character at a time until the end of the stream.
				while ((cp = reader.read()) != -1) {
					sb.append((char) cp);
				}

				String JSONString = sb.toString();

				jsonResponse = new JSONObject(JSONString);

				sb.delete(0, JSONString.length());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The connection is disconnected and the stream closed whether or not reading
			// succeeded.
			try {
				if (conn != null)
					conn.disconnect();

				if (is != null)
					is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jsonResponse;
	}

	/**
	 * Called on the UI thread with the web categories, or with null when the download failed.
	 */
	public interface RecipeCategoryLoadTaskListener {
		public void onRecipeCategoryLoadTaskEnd(ArrayList<RecipeCategory> recipeCategories);
	}

}
