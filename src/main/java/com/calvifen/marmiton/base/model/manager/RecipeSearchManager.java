/*
 * Runs recipe searches against the web service, passes each returned recipe to
 * RecipeManager.updateRecipe, and then hands the whole response to a RecipeSearchManagerListener
 * on the UI thread. The two URL-based entry points only build a URL and pass it to
 * getRecipeSearchFromUrl. The URL carries the user's pseudo and password when UserManager has a
 * user. getHomeRecipeSearch builds its URL inside its own background runnable but follows the same
 * request, save and notify path. There is no database cache: a null URL or connectivity mode 0
 * ends in an error. Every search uses one Volley tag, so starting a search cancels the one still
 * pending.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.RecipeSearchJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.RecipeSearchResponse;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.entity.User;

import java.lang.ref.WeakReference;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class RecipeSearchManager extends ThreadManager {

	/** TAG REQUEST **/
	private static final String TAG_REQUEST_RECIPE_SEARCH = "request_recipe_search";

	/** CONSTANTS **/
	private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_RECIPE_SEARCH;

	/**
	 * Starts the search at result index 1 and drops the returned URL.
	 */
	public static void getRecipeSearch(final Context context, final SavedSearch savedSearch, final RecipeSearchManagerListener listener) {
		getRecipeSearch(context, 1, savedSearch, listener);
	}
	
	/**
	 * Returns the URL the search was sent to, or null when listener is null and nothing is sent.
	 * Callers can keep the URL, for example to compare it against a later search.
	 */
	public static String getRecipeSearch(final Context context, final int startIndex, final SavedSearch savedSearch, final RecipeSearchManagerListener listener) {
		String recipeUrl = null;
		
		if(listener != null) {
			User user = UserManager.getInstance().getUser();
			if(user != null) {
				recipeUrl = UrlBuilder.getRecipeSearch(context, user.getPseudo(), user.getPassword(), startIndex, savedSearch, null);
			} else {
				recipeUrl = UrlBuilder.getRecipeSearch(context, null, null, startIndex, savedSearch, null);
			}
			getRecipeSearchFromUrl(context, recipeUrl, listener);
		}
		return recipeUrl;
	}
	
	/**
	 * Same flow as getRecipeSearch, but builds an ingredient-based search URL from savedSearch.
	 */
	public static String getRecipeSearchByIngredients(final Context context, final int startIndex, final SavedSearch savedSearch, final RecipeSearchManagerListener listener) {
		String recipeUrl = null;
		
		if(listener != null) {
			User user = UserManager.getInstance().getUser();
			if(user != null) {
				recipeUrl = UrlBuilder.getRecipeSearchByIngredients(context, user.getPseudo(), user.getPassword(), startIndex, savedSearch);
			} else {
				recipeUrl = UrlBuilder.getRecipeSearchByIngredients(context, null, null, startIndex, savedSearch);
			}
			getRecipeSearchFromUrl(context, recipeUrl, listener);
		}
		return recipeUrl;
	}

	/**
	 * Searches for the home feed. The user lookup and the URL build happen on the background
	 * runnable, and anonymous users go through a UrlBuilder overload that takes no credentials.
	 */
	public static void getHomeRecipeSearch(final Context context, final int startIndex, final RecipeSearchManagerListener listener) {
		if(listener != null) {

			final WeakReference<RecipeSearchManagerListener> weakReference = new WeakReference<RecipeSearchManagerListener>(listener);
			final WeakReference<RecipeSearchManagerListener> errorWeakReference = new WeakReference<RecipeSearchManagerListener>(listener);

			submitRunnable(new Runnable() {

				@Override
				public void run() {
					String url;
					User user = UserManager.getInstance().getUser();
					if(user != null) {
						url = UrlBuilder.getHomeRecipeSearch(context, user.getPseudo(), user.getPassword(), startIndex);
					} else {
						url = UrlBuilder.getHomeRecipeSearch(context, startIndex);
					}

					// A null URL is reported with the same no-connectivity code as mode 0,
					// combined with the GET method and search type bits.
					if(url == null || Connectivity.getConnectivityMode(context) == 0) {
						if(weakReference.get() != null) {
							weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY | ERROR_TYPE);
						}
						return;
					}

					// Start the request
					RecipeSearchJsonRequest request = new RecipeSearchJsonRequest(Request.Method.GET, url, null, new Response.Listener<RecipeSearchResponse>() {

						@Override
						public void onResponse(final RecipeSearchResponse response) {

							(new Thread() {
								// Each recipe is saved on this new thread before the listener is
								// called, so the listener sees the results only after every
								// updateRecipe call has returned; a long page delays the callback.
								@Override
								public void run() {
									// Start the save request
									for(final Recipe recipe : response.getRecipes()) {
										// Save the recipe in db
										RecipeManager.updateRecipe(context, recipe, true);
									}

									// Delivery is posted to the UI thread and is skipped if the
									// listener has been collected by then.
									submitOnUIThread(new Runnable() {

										@Override
										public void run() {
											if(weakReference.get() != null) {
												weakReference.get().onLoadSuccess(response);
											}
										}
									});
								}
							}).start();
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
						}

					});

					if(context != null) {
						VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_SEARCH);
						VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_RECIPE_SEARCH, false);
					}
				}
			});
		}
	}

	/**
	 * Shared path for getRecipeSearch and getRecipeSearchByIngredients. It checks the URL and
	 * connectivity, queues the GET, saves the returned recipes, then notifies on the UI thread.
	 * Errors go through errorWeakReference and success through weakReference.
	 */
	private static void getRecipeSearchFromUrl(final Context context, final String url, final RecipeSearchManagerListener listener) {
		if(listener != null) {

			final WeakReference<RecipeSearchManagerListener> weakReference = new WeakReference<RecipeSearchManagerListener>(listener);
			final WeakReference<RecipeSearchManagerListener> errorWeakReference = new WeakReference<RecipeSearchManagerListener>(listener);

			submitRunnable(new Runnable() {

				@Override
				public void run() {

					if(url == null || Connectivity.getConnectivityMode(context) == 0) {
						if(weakReference.get() != null) {
							weakReference.get().onLoadError(ERROR_CODE_REQUEST_METHOD_GET | ERROR_CODE_REQUEST_FAIL_NO_CONNECTIVITY | ERROR_TYPE);
						}
						return;
					}

					// Start the request
					RecipeSearchJsonRequest request = new RecipeSearchJsonRequest(Request.Method.GET, url, null, new Response.Listener<RecipeSearchResponse>() {

						@Override
						public void onResponse(final RecipeSearchResponse response) {

							(new Thread() {
								@Override
								public void run() {
									
									// Start the save request
									for(final Recipe recipe : response.getRecipes()) {
										// Save the recipe in db
										RecipeManager.updateRecipe(context, recipe, true);
									}

									submitOnUIThread(new Runnable() {

										@Override
										public void run() {
											if(weakReference.get() != null) {
												weakReference.get().onLoadSuccess(response);
											}
										}
									});
								}
							}).start();
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
						}
					});

					// Cancelling first drops any earlier search still waiting under the shared
					// tag, including a home search.
					VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_SEARCH);
					VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_RECIPE_SEARCH, false);
				}
			});
		}
	}

	/** Cancel Request **/
	public static void cancelRequest(final Context context) {
		// Cancels the pending search of any kind, since all of them share one tag.
		if(context != null) {
			VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_RECIPE_SEARCH);
		}
	}

	/** LISTENER **/
	public static interface RecipeSearchManagerListener extends ErrorManagerListener {

		/**
		 * Receives the full response after its recipes have been passed to
		 * RecipeManager.updateRecipe; errors arrive through onLoadError, which comes from
		 * ErrorManagerListener.
		 */
		public void onLoadSuccess(RecipeSearchResponse recipeSearchResponse);

	}
}
