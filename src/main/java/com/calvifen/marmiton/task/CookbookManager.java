/*
 * Keeps the signed-in user's cookbook in memory as a process-wide singleton: a list of recipes,
 * the categories they are grouped under, and ad-server info, loaded from CacheUtil or fetched over
 * Volley. initCookbook reads the cache and calls getCookbook only when any of the three pieces is
 * missing. getCookbook parses the response, writes the cache and a timestamp, then replaces the
 * fields that its listener receives. On network or parse errors, the fields are reloaded from the
 * cache instead. addRecipe and removeRecipe edit the in-memory list and keep it sorted by title.
 */
package com.calvifen.marmiton.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.common.object.Smart;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.RecipeCategory;
import com.calvifen.marmiton.util.CacheUtil;
import com.calvifen.marmiton.util.UrlGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookbookManager {

	private static final String ERROR_PARSING = "Error parsing cookbook recipes";
	/**
	 * 1000*60*60*24 gives 86,400,000 ms per day, and multiplying by 2L gives 172,800,000 ms; the L
	 * makes the final product a long.
	 */
	private static final long TIME_INTERVALLE_BETWEEN_UPDATE = 1000*60*60*24*2L;
		
	private static CookbookManager INSTANCE = null;
	
	private ArrayList<Recipe> cookbook;
	private ArrayList<RecipeCategory> categories;
	private Smart smartInfo;

	public static synchronized CookbookManager getInstance() {
		if( INSTANCE == null ) {
			INSTANCE = new CookbookManager();
		}
		return INSTANCE;	
	}

	public void initCookbook( MarmitonUser user ) {
		if( user != null ) {
			cookbook = CacheUtil.readCookbook( MarmitonApplication.getInstance(), user.getGuid() );
			categories = CacheUtil.readCookbookCategories( MarmitonApplication.getInstance(), user.getGuid() );
			smartInfo = CacheUtil.readCookbookSmart( MarmitonApplication.getInstance() );

			// A missing piece triggers a full fetch with no listener, which refreshes the fields
			// and the cache in the background.
			if( cookbook == null || smartInfo == null || categories == null ) {
				getCookbook( null );
			}
		}
	}

	public boolean cookbookContains( Recipe recipe ) {
		return cookbook != null && cookbook.contains( recipe );
	}

	/**
	 * Matches by id instead of by Recipe equality; an id of 0 is treated as no recipe and returns
	 * false.
	 */
	public boolean cookbookContains( int recipeId ) {
		if( recipeId != 0 && cookbook != null ) {
			for( Recipe r : cookbook ) {
				if( r.getId() == recipeId ) {
					return true;
				}
			}
		}
		return false;
	}

	public void getCookbook(final CookbookManager.CookbookLoadTaskListener mCookbookLoadTaskListener) {

		MarmitonUser user = MarmitonApplication.getInstance().getUser_2();
		// With no user, nothing is queued and the listener is never called.
		if( user != null ) {
			JsonRequest<ArrayList<Recipe>> request = new JsonRequest<ArrayList<Recipe>>(Request.Method.GET,
					UrlGenerator.getCookbook(user.getPseudo(), user.getPassword()),
					null,
					new Response.Listener<ArrayList<Recipe>>() {
						@Override
						public void onResponse( ArrayList<Recipe> response ) {

							if( mCookbookLoadTaskListener != null ) {
								// Passes the fields rather than response; parseNetworkResponse has
								// already assigned them before the response is delivered.
								mCookbookLoadTaskListener.onCookbookLoadFinish( cookbook, categories );
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse( VolleyError volleyError ) {

							// Fall back to the cached cookbook
							MarmitonUser user = MarmitonApplication.getInstance().getUser_2();
							cookbook = CacheUtil.readCookbook(MarmitonApplication.getInstance(), user.getGuid());
							categories = CacheUtil.readCookbookCategories(MarmitonApplication.getInstance(), user.getGuid());
							smartInfo = CacheUtil.readCookbookSmart(MarmitonApplication.getInstance());

							// When the cache is empty, cookbook stays null and the listener
							// receives null.
							if (cookbook != null) {
								Collections.sort(cookbook, new Comparator<Recipe>() {
									@Override
									public int compare(Recipe lhs, Recipe rhs) {
										// Empty or null titles compare as equal to anything, which
										// avoids calling compareToIgnoreCase on a null title.
										if (TextUtils.isEmpty(lhs.getTitle())
												|| TextUtils.isEmpty(rhs.getTitle())) {
											return 0;
										}
										return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
									}
								});
							}

							if( mCookbookLoadTaskListener != null ) {
								mCookbookLoadTaskListener.onCookbookLoadFinish( cookbook, categories );
							}
						}
					}) {
				@Override
				protected Response<ArrayList<Recipe>> parseNetworkResponse( NetworkResponse networkResponse ) {

					String jsonString = new String(networkResponse.data);
					JSONObject jSon;
					final ArrayList<Recipe> newCookbook = new ArrayList<>();
					final ArrayList<RecipeCategory> newCategories = new ArrayList<>();
					try {
						jSon = new JSONObject(jsonString);

						JSONObject jSonType, jsonData, jsonSmart;
						JSONArray jsonArray, jsonArrayType, jsonArrayTypeRecipes;

						// Expected shape: data.adServer, plus data.items[i].Value[j], where each
						// Value entry holds one category and its recipes array.
						jsonData = jSon.getJSONObject("data");

						jsonSmart = jsonData.getJSONObject("adServer");
						smartInfo = new Smart( jsonSmart );

						jsonArray = jsonData.getJSONArray("items");
						if (jsonArray != null) {
							int lenght = jsonArray.length(), lenghtType, lenghtTypeRecipes;
							for (int i = 0; i < lenght; i++) {
								jSonType = jsonArray.getJSONObject(i);
								jsonArrayType = jSonType.getJSONArray("Value");
								if (jsonArrayType != null) {
									lenghtType = jsonArrayType.length();
									for (int j = 0; j < lenghtType; j++) {
										JSONObject jSonTypeDetail = jsonArrayType.getJSONObject(j);
										// Every recipe is tagged with the category of its group;
										// for example, two groups holding 3 and 2 recipes give 2
										// categories and 5 recipes.
										RecipeCategory recipeCategory = new RecipeCategory(
												jSonTypeDetail.getJSONObject("category"));
										newCategories.add(recipeCategory);
										jsonArrayTypeRecipes = jSonTypeDetail
												.getJSONArray("recipes");
										if (jsonArrayTypeRecipes != null) {
											lenghtTypeRecipes = jsonArrayTypeRecipes.length();
											for (int k = 0; k < lenghtTypeRecipes; k++) {
												JSONObject jsonRecipe = jsonArrayTypeRecipes
														.getJSONObject(k);
												Recipe recipe = new Recipe(jsonRecipe);
												recipe.setCategory( recipeCategory );
												newCookbook.add(recipe);
											}
										}

									}
								}
							}
						}

						MarmitonUser user = MarmitonApplication.getInstance().getUser_2();

						// smartInfo was just built with new, so in effect this requires only a
						// signed-in user; the cache and the update timestamp are written together.
						if( smartInfo != null && user != null ) {
							CacheUtil.writeCookbook(MarmitonApplication.getInstance(), newCookbook, user.getGuid());
							CacheUtil.writeCookbookCategories(MarmitonApplication.getInstance(), newCategories, user.getGuid());
							CacheUtil.writeCookbookSmart(MarmitonApplication.getInstance(), smartInfo);

							SharedPreferences.Editor editor = MarmitonApplication.getInstance()
									.getSharedPreferences( "com.calvifen.marmiton", Context.MODE_PRIVATE).edit();
							editor.putLong("last_cookbook_update_time", Calendar.getInstance().getTimeInMillis());
							editor.apply();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Clearing the fields here means the error listener's cache reload is what
						// refills them.
						cookbook = null;
						categories = null;
						smartInfo = null;
						return Response.error(new VolleyError(ERROR_PARSING));
					}

					// The sort happens after the cache write, so listeners get an alphabetical
					// list while the cache holds the response order.
					Collections.sort( newCookbook, new Comparator<Recipe>() {
						@Override
						public int compare(Recipe lhs, Recipe rhs) {
							return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
						}
					});

					// The fields are replaced only after a complete parse; until then, readers
					// still see the previous lists.
					cookbook = newCookbook;
					categories = newCategories;
					return Response.success( cookbook, HttpHeaderParser.parseCacheHeaders( networkResponse ) );
				}
			};

			MarmitonApplication.getInstance().addToRequestQueue(request);
		}
	}
	
	/**
	 * Does nothing while the cookbook is not loaded; otherwise the list is re-sorted so it stays
	 * in title order.
	 */
	public void addRecipe( Recipe recipe ) {
		if( cookbook != null ) {
			cookbook.add( recipe );
			Collections.sort( cookbook, new Comparator<Recipe>() {
				@Override
				public int compare(Recipe lhs, Recipe rhs) {
					return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
				}
			});
		}
	}

	/**
	 * Removal relies on Recipe equality to find the entry, and the list is re-sorted afterwards.
	 */
	public void removeRecipe( Recipe recipe ) {
		if( cookbook != null ) {
			cookbook.remove( recipe );
			Collections.sort( cookbook, new Comparator<Recipe>() {
				@Override
				public int compare(Recipe lhs, Recipe rhs) {
					return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
				}
			});
		}
	}

	public Smart getSmartInfo() {
		return smartInfo;
	}

	public interface CookbookLoadTaskListener {
		void onCookbookLoadFinish( ArrayList<Recipe> cookbook, ArrayList<RecipeCategory> categories );
	}	
}
