/*
 * Loads and posts recipe reviews with a cache-then-network scheme. getReview, on a background
 * runnable, asks readDBIfNeeded whether stored reviews may be served, based on the connectivity
 * mode and a per-recipe review timestamp in shared preferences. Otherwise it queues a GET under a
 * per-recipe tag, attaches the stored recipe to each review, notifies the listener and passes
 * web-service results to save. save writes the reviews and refreshes the timestamp once the stored
 * count reaches the recipe's rating count. A network error falls back to whatever reviews are
 * stored. postReview sends a rating and comment together with the user's credentials.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.BooleanJsonRequest;
import com.calvifen.marmiton.base.model.WS.request.ReviewJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.Review;
import com.calvifen.marmiton.base.model.entity.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class ReviewManager extends ThreadManager {

	/** CONSTANTS **/
	private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_REVIEW;

	/** TAG REQUEST **/
	private static final String TAG_REQUEST_REVIEW = "request_review_";

	/**
	 * The parameters come in the order recipeId, then startIndex, which is the reverse of the
	 * picture loader. A null listener makes the call a no-op; the success and error paths each get
	 * their own weak reference.
	 */
	public static void getReview(final Context context, final int recipeId, final int startIndex, final ManagerListener<Review> listener) {
		if(listener != null) {

			final WeakReference<ManagerListener<Review>> weakReference = new WeakReference<ManagerListener<Review>>(listener);
			final WeakReference<ManagerListener<Review>> errorWeakReference = new WeakReference<ManagerListener<Review>>(listener);

			submitRunnable(new Runnable() {

				@Override
				public void run() {
					// Read DB if needed
					MarmitonResponse2<Review> responseDB = readDBIfNeeded(context, recipeId);
					// A non-null cached response ends the call here; save is never reached for it.
					if(responseDB != null) {
						callSuccess(weakReference, responseDB);
					} else {
						// If no network
						if(!hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
							return;
						}

						String urlREST = UrlBuilder.getReview(context, recipeId, startIndex);
						// Start the request
						ReviewJsonRequest request = new ReviewJsonRequest(Request.Method.GET, urlREST, null, new Response.Listener<MarmitonResponse2<Review>>() {

							@Override
							public void onResponse(final MarmitonResponse2<Review> response) {
								(new Thread() {
									@Override
									public void run() {
										if(context != null) {

											// Start the recipe save request
											Recipe recipe3 = null;
											// The recipe is taken only from the database; if it is
											// not stored, the reviews are delivered with no recipe
											// set.
											if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
												recipe3 = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);
											}

											if(recipe3 != null && response.getItems() != null) {
												for(Review review : response.getItems()) {
													review.setRecipe(recipe3);
												}
											}

											// The listener is notified before save, so database
											// writes do not delay it.
											callSuccess(weakReference, response);

											save(context, response, recipeId);
										}
									}
								}).start();
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								/* Check if has data in DB */
								if(context != null) {
									// On a network error, stored reviews are returned whatever
									// their age, because readDBIfNeeded is bypassed here. The
									// Volley error is passed on only when the recipe or its
									// reviews are missing.
									if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
										// Read data in DB
										MarmitonResponse2<Review> response = getReviewResponse(context, recipeId);
										if(response != null) {
											// Call success with data in DB
											callSuccess(weakReference, response);
											return;
										}
									}
								}

								callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
							}
						});

						if(context != null) {
							// Cancelling this recipe's review tag first lets a newer page request
							// replace an older one that is still pending.
							VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_REVIEW + recipeId);
							VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_REVIEW + recipeId, true);
						}
					}
				}
			});
		}
	}

	/**
	 * Sends rating and comment for recipeId with the user's pseudo and password in the URL. The
	 * user and connectivity check runs on the caller's thread before getUser is read.
	 */
	public static void postReview(final Context context, final int recipeId, final int rating, final String comment, final BooleanManagerListener listener) {
		if(listener != null) {

			final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(listener);

			if(!hasUserAndConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_POST | ERROR_TYPE)) {
				return;
			}

			User user = UserManager.getInstance().getUser();

			final WeakReference<BooleanManagerListener> weakReference2 = new WeakReference<BooleanManagerListener>(listener);

			String url = UrlBuilder.postReview(context, recipeId, rating, comment, user.getPseudo(), user.getPassword());

			BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, getSuccessListener(weakReference2), getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_POST, ERROR_TYPE));

			if(context != null) {
				// The tag carries no recipe id, so this cancels any pending review post, whatever
				// recipe it was for.
				VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_REVIEW);
				VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_REVIEW, false);
			}
		}
	}

	/** DB METHOD **/
	private static MarmitonResponse2<Review> getReviewResponse(Context context, int recipeId) {
		// The total comes from the recipe's rating count rather than from the number of stored
		// reviews. The result is null when the reviews or the recipe are missing. Context is not
		// checked here, so each caller checks it first.
		MarmitonResponse2<Review> response = null;

		Collection<Review> reviews = DatabaseManager.getInstance(context).getReviewsForRecipe(recipeId);
		Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

		if(reviews != null && recipe != null) {
			response = new MarmitonResponse2<Review>(recipe.getRatingCount(), new ArrayList<Review>(reviews), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
		}
		return response;
	}

	/**
	 * Returns stored reviews only when the recipe is in the database. Modes 0 and 1 take stored
	 * data whatever its age; modes 2 and 3 accept it within 21 and 4 days of the last full save;
	 * any other mode gives null. A missing timestamp reads as 0, which makes the age huge, so the
	 * cache is refused. Example: a full save 3 days ago is 259200000 ms old, which is accepted in
	 * both mode 2 and mode 3.
	 */
	private static MarmitonResponse2<Review> readDBIfNeeded(Context context, int recipeId) {
		if(context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
			SharedPreferences preferences = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
			long lastRequest = 0;

			switch(Connectivity.getConnectivityMode(context)) {
				case 0:
				case 1:
					return getReviewResponse(context, recipeId);
				case 2:
					// Cached data valid for 21 days
					lastRequest = preferences.getLong("review_last_update" + recipeId, 0);
					if(Calendar.getInstance().getTimeInMillis() - lastRequest <= 1814400000L) {
						return getReviewResponse(context, recipeId);
					}
					break;
				case 3:
					// Cached data valid for 4 days
					lastRequest = preferences.getLong("review_last_update" + recipeId, 0);
					if(Calendar.getInstance().getTimeInMillis() - lastRequest <= 345600000L) {
						return getReviewResponse(context, recipeId);
					}
					break;
			}
		}

		return null;
	}

	/** Cancel Request **/
	public static void cancelRequest(final Context context, final int recipeId) {
		// Cancels only the getReview request for recipeId; postReview's bare-prefix tag does not
		// match it.
		if(context != null) {
			VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_REVIEW+recipeId);
		}
	}

	/** SAVE DATA IN DB **/
	private static void save(final Context context, final MarmitonResponse2<Review> response, final int recipeId) {
		// Only web-service responses are written; responses built from the database never rewrite
		// the cache or move the timestamp.
		if(response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
			final ArrayList<Review> reviews = response.getItems();

			// Runs at low priority after getReview has already notified the listener. This thread
			// has no null check of its own, so it relies on the context check in getReview.
			submitThreadWithLowPriority(new Thread(new Runnable() {

				@Override
				public void run() {

					long startTime = System.currentTimeMillis();

					for(Review review : reviews) {
						DatabaseManager.getInstance(context).createOrUpdateReview(review);
					}

					if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
						Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

						if(recipe != null) {
							// Verify the number of stored comments
							int reviewsCount = DatabaseManager.getInstance(context).getReviewsCountForRecipe(recipeId);
							// Check if it is already good
							if(reviewsCount >= recipe.getRatingCount()) {
								// With a rating count of 8, the timestamp is written once 8 or
								// more reviews are stored. With only 5 stored, none is written,
								// and in modes 2 and 3 a recipe that was never fully saved is
								// fetched again.
								updateRequestTime(context, "review_last_update" + recipeId);
							}
						}
					}


					long endTime = System.currentTimeMillis();
					Log.i("MarmitonThreadManager", "Save Reviews time : " + (float) (endTime - startTime) + " ms");
				}
			}));
		}
	}

}
