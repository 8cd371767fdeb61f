/*
 * Loads, uploads and reports recipe pictures by combining a local database cache with Volley
 * web-service requests. getPicture works on a background runnable. It first asks readDBIfNeeded
 * whether stored pictures may be served, based on the connectivity mode and a per-recipe timestamp
 * in shared preferences. Otherwise it queues a GET under a per-recipe tag; on success it attaches
 * the stored recipe, notifies the listener and passes the web-service result to save. save writes
 * the pictures and refreshes the timestamp once the stored count reaches the recipe's expected
 * count, which is what later lets readDBIfNeeded accept the cache. The callbacks built here hold
 * listeners only through weak references.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.BooleanJsonRequest;
import com.calvifen.marmiton.base.model.WS.request.PictureJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class PictureManager extends ThreadManager {

	/** CONSTANTS **/
	private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_PICTURE;

	/** TAG REQUEST **/
	private static final String TAG_REQUEST_PICTURE = "request_picture_";

	/**
	 * Delivers one page of pictures for recipeId, starting at startIndex, from the database when
	 * readDBIfNeeded allows it and from the web service otherwise. A null listener makes the call
	 * a no-op. Two weak references to the same listener are kept, one for the success paths and
	 * one for the error paths.
	 */
	public static void getPicture(final Context context, final int startIndex, final int recipeId, final ManagerListener<Picture> listener) {
		if(listener != null) {

			final WeakReference<ManagerListener<Picture>> weakReference = new WeakReference<ManagerListener<Picture>>(listener);
			final WeakReference<ManagerListener<Picture>> errorWeakReference = new WeakReference<ManagerListener<Picture>>(listener);

			// All the work, including the database reads, goes through submitRunnable instead of
			// running on the caller's thread.
			submitRunnable(new Runnable() {

				@Override
				public void run() {
					// Read DB if needed
					MarmitonResponse2<Picture> responseDB = readDBIfNeeded(context, recipeId);
					// A non-null cached response ends the call here: no request is queued, and
					// save is not reached, so the cache is not rewritten.
					if(responseDB != null) {
						callSuccess(weakReference, responseDB);
					} else {
						// If no network
						if(!hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE)) {
							return;
						}

						String urlREST = UrlBuilder.getPicture(context, startIndex, recipeId);
						// Start the request
						PictureJsonRequest request = new PictureJsonRequest(Request.Method.GET, urlREST, null, new Response.Listener<MarmitonResponse2<Picture>>() {

							@Override
							public void onResponse(final MarmitonResponse2<Picture> response) {
								(new Thread() {
									@Override
									public void run() {
										if(context != null) {

											// Start the recipe save request
											Recipe recipe3 = null;
											// The recipe is taken only from the database; if it is
											// not stored, the pictures are delivered with no
											// recipe set.
											if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
												recipe3 = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);
											}

											if(recipe3 != null && response.getItems() != null) {
												for(Picture picture : response.getItems()) {
													picture.setRecipe(recipe3);
												}
											}

											// The listener is notified before save is called, so
											// it does not wait for database writes; save then
											// queues those writes on a further low-priority
											// thread.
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
									// On a network error, any stored pictures are returned
									// whatever their age, because this path bypasses
									// readDBIfNeeded's freshness rules. The Volley error is passed
									// on only when the recipe or its pictures are not stored.
									if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
										// Read data in DB
										MarmitonResponse2<Picture> response = getPictureResponse(context, recipeId);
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

						// Cancelling before adding lets a newer page request for the same recipe
						// replace one that is still pending.
						if(context != null) {
							// Volley cancels by tag identity, so the per-recipe tag is interned.
							VolleyManager.getInstance(context).cancelPendingRequests((TAG_REQUEST_PICTURE + recipeId).intern());
							VolleyManager.getInstance(context).addToRequestQueue(context, request, (TAG_REQUEST_PICTURE + recipeId).intern(), true);
						}
					}
				}
			});
		}
	}

	/**
	 * Uploads bitmap as the raw JPEG body of a POST whose URL carries the user's pseudo and
	 * password, the recipe id and the description. Unlike getPicture, the checks and the request
	 * building run on the caller's thread.
	 */
	public static void postPicture(final Context context, final int recipeId, final Bitmap bitmap, final String description, final BooleanManagerListener listener) {
		if(listener != null) {
			final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(listener);

			// Returning here keeps the getUser call below from running when the check fails.
			if(!hasUserAndConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_POST | ERROR_TYPE)) {
				return;
			}

			final WeakReference<BooleanManagerListener> weakReference2 = new WeakReference<BooleanManagerListener>(listener);

			User user = UserManager.getInstance().getUser();

			String url = UrlBuilder.postPicture(context, user.getPseudo(), user.getPassword(), recipeId, description);

			BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.POST, url, null, getSuccessListener(weakReference2), getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_POST, ERROR_TYPE)) {

				@Override
				public String getBodyContentType() {
					return "image/JPEG";
				}

				@Override
				public byte[] getBody() {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);
					return stream.toByteArray();
				}
			};

			if(context != null) {
				VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_PICTURE + recipeId);
				VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_PICTURE + recipeId, false);
			}
		}
	}

	/**
	 * Reports the picture with pictureId once hasUserAndConnectivity passes. The result reaches
	 * the listener through getSuccessListener and getErrorListener, each built on its own weak
	 * reference.
	 */
	public static void postReportPicture(final Context context, final String pictureId, final BooleanManagerListener listener) {
		if(listener != null) {
			final WeakReference<BooleanManagerListener> weakReference = new WeakReference<BooleanManagerListener>(listener);

			if(!hasUserAndConnectivity(context, weakReference, ERROR_CODE_REQUEST_METHOD_POST | ERROR_TYPE)) {
				return;
			}

			final WeakReference<BooleanManagerListener> weakReference2 = new WeakReference<BooleanManagerListener>(listener);

			String url = UrlBuilder.getReportPicture(context, pictureId);

			BooleanJsonRequest request = new BooleanJsonRequest(Request.Method.GET, url, null, getSuccessListener(weakReference2), getErrorListener(weakReference, ERROR_CODE_REQUEST_METHOD_POST, ERROR_TYPE));

			if(context != null) {
				VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_PICTURE + pictureId);
				VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_PICTURE + pictureId, false);
			}
		}
	}

	/** DB METHOD **/

	private static MarmitonResponse2<Picture> getPictureResponse(Context context, int recipeId) {
		// The total comes from the recipe's pictures count, not from the number of stored
		// pictures. With 10 of 12 pictures stored, the response holds 10 items and a total of 12.
		// The result is null when context, the stored collection or the recipe is null.
		MarmitonResponse2<Picture> response = null;

		if(context != null) {
			Collection<Picture> pictures = DatabaseManager.getInstance(context).getPicturesForRecipe(recipeId);
			Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

			if(pictures != null && recipe != null) {
				response = new MarmitonResponse2<Picture>(recipe.getPicturesCount(), new ArrayList<Picture>(pictures), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
			}
		}
		return response;
	}

	/**
	 * Returns stored pictures only when the recipe is in the database. Modes 0 and 1 take stored
	 * data whatever its age; modes 2 and 3 accept it only within 21 and 4 days of the last full
	 * save; any other mode gives null. A missing timestamp reads as 0, so the age equals the
	 * current time and the cache is refused. Example: a save 5 days ago is 432000000 ms old, which
	 * is accepted in mode 2 (at most 1814400000) but refused in mode 3 (over 345600000).
	 */
	private static MarmitonResponse2<Picture> readDBIfNeeded(Context context, int recipeId) {
		if(context != null && DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
			SharedPreferences preferences = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);
			long lastRequest = 0;

			switch(Connectivity.getConnectivityMode(context)) {
				case 0:
				case 1:
					return getPictureResponse(context, recipeId);
				case 2:
					// Cached data valid for 21 days
					lastRequest = preferences.getLong("picture_last_update" + recipeId, 0);
					if(Calendar.getInstance().getTimeInMillis() - lastRequest <= 1814400000L) {
						return getPictureResponse(context, recipeId);
					}
					break;
				case 3:
					// Cached data valid for 4 days
					lastRequest = preferences.getLong("picture_last_update" + recipeId, 0);
					if(Calendar.getInstance().getTimeInMillis() - lastRequest <= 345600000L) {
						return getPictureResponse(context, recipeId);
					}
					break;
			}
		}

		return null;
	}

	/** Cancel Request **/
	public static void cancelRequest(final Context context, final int recipeId) {
		// Cancels whatever is pending under this recipe's picture tag; a null context does
		// nothing.
		if(context != null) {
			VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_PICTURE+recipeId);
		}
	}

	/** SAVE DATA IN DB **/
	private static void save(final Context context, final MarmitonResponse2<Picture> response, final int recipeId) {
		// Only web-service responses are written. Responses built from the database are skipped,
		// so serving the cache never writes it back or moves the timestamp.
		if(response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE) {
			final ArrayList<Picture> pictures = response.getItems();

			submitThreadWithLowPriority(new Thread(new Runnable() {

				@Override
				public void run() {
					if(context != null) {

						long startTime = System.currentTimeMillis();

						for(Picture picture : pictures) {
							DatabaseManager.getInstance(context).createOrUpdatePicture(picture);
						}

						if(DatabaseManager.getInstance(context).hasRecipeWithId(recipeId)) {
							Recipe recipe = DatabaseManager.getInstance(context).getRecipeWithId(recipeId);

							if(recipe != null) {
								// Verify the number of stored pictures
								int picturesCount = DatabaseManager.getInstance(context).getPicturesCountForRecipe(recipeId);
								// Check if it is already good
								if(picturesCount >= recipe.getPicturesCount()) {
									// The timestamp is written only when the stored pictures reach
									// the recipe's expected count. Saving 10 of 12 pictures
									// therefore writes no new timestamp, and in modes 2 and 3 a
									// recipe that was never fully saved keeps going to the
									// network.
									updateRequestTime(context, "picture_last_update" + recipeId);
								}
							}
						}

						long endTime = System.currentTimeMillis();
						Log.i("MarmitonThreadManager", "Save Pictures time : " + (float) (endTime - startTime) + " ms");
					}
				}
			}));
		}
	}

}
