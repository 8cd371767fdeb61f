/*
 * Loads the home feed items, serving the database copy when its "home_last_update" stamp is fresh
 * enough for the connectivity mode. Otherwise it calls the web service, adding the current user's
 * credentials when UserManager holds a user. A web response is processed on a submitted thread,
 * where recipe items get their favorite flag and user restored from the locally stored recipes.
 * The items are then passed to callSuccess and saved on a low-priority thread that also stamps the
 * update time. The public save of a single Home writes its favorite state back into the stored
 * recipe, using the same empty-or-not category id rule that getHome reads.
 */
package com.calvifen.marmiton.base.model.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.marmiton.base.Connectivity;
import com.calvifen.marmiton.base.helper.CategoryGetter;
import com.calvifen.marmiton.base.helper.DateUtil;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.HomeJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class HomeManager extends ThreadManager
{
	/**
	 * Tag under which the home request is queued and cancelled.
	 */
	private static final String TAG_REQUEST_HOME = "request_home";
	private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_HOME;

	public static void getHome(final Context context, final ManagerListener<Home> listener)
	{
		if(listener != null)
		{
			final WeakReference<ManagerListener<Home>> weakReference = new WeakReference<>(listener);
			final WeakReference<ErrorManagerListener> errorWeakReference = new WeakReference<>(listener);

			submitRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					MarmitonResponse2<Home> response = readDBIfNeeded(context);

					if(response != null)
					{
						callSuccess(weakReference, response);
					}
					else
					{
						if(hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE))
						{
							String url;

							// We need to get the user before calling the webservice
							User user = UserManager.getInstance().getUser();
							if(user != null)
							{
                                url = UrlBuilder.getHome(context, user.getPseudo(), user.getPassword());
							}
							else
							{
                                url = UrlBuilder.getHome(context);
							}

							HomeJsonRequest request = new HomeJsonRequest(Request.Method.GET, url, null,
									new Response.Listener<MarmitonResponse2<Home>>()
									{
										@Override
										public void onResponse(final MarmitonResponse2<Home> response)
										{
											submitThread(new Thread()
											{
												@Override
												public void run()
												{
													// Restore the favorite state of the recipes from the ones stored in the database

													for(Home item : response.getItems())
													{
														// Only items typed "recipe" are matched against
														// stored recipes. A non-numeric id throws
														// NumberFormatException, which is caught per item,
														// so the rest of the list is still processed.
														if(item.getType().equals("recipe"))
														{
															try
															{
																int id = Integer.valueOf(item.getId());

																// An id of 0, or a recipe not in the database,
																// leaves the item's favorite state as the server
																// sent it.
																if(id != 0)
																{
																	if(context != null && DatabaseManager.getInstance(context).hasRecipeWithId(id))
																	{
																		Recipe dbRecipe = DatabaseManager.getInstance(context).getRecipeWithId(id);

																		// An empty or null category id on the stored recipe
																		// means not a favorite, which is what save(Context,
																		// Home) writes when a home is unfavorited.
																		if(TextUtils.isEmpty(dbRecipe.getRecipeCategoryId()))
																		{
																			item.setFavorite(false);
																			item.setUser(null);
																		}
																		else
																		{
																			item.setFavorite(true);
																			item.setUser(dbRecipe.getUser());
																		}
																	}
																}
															}
															catch(NumberFormatException e)
															{
																e.printStackTrace();
															}
														}
													}

													// The listener gets the patched items first; save
													// then stores them and stamps home_last_update only
													// after the write.
													callSuccess(weakReference, response);
													save(context, response);
												}
											});
										}
									}, new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error)
								{
									// On failure the cached homes are used whatever their age;
									// only an empty table or a null read reports the error.
									if(context != null && DatabaseManager.getInstance(context).hasHome())
									{

										MarmitonResponse2<Home> response = getHomeResponse(context);

										if(response != null)
										{
											callSuccess(weakReference, response);
										}
										else
										{
											callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
										}
									}
									else
									{
										callErrorFromVolley(error, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
									}
								}
							});

							if(context != null)
							{
								VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_HOME);
								VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_HOME, true);
							}
						}
					}
				}
			});
		}
	}


	private static MarmitonResponse2<Home> getHomeResponse(Context context)
	{
		MarmitonResponse2<Home> response = null;

		if(context != null)
		{
			Collection<Home> collection = DatabaseManager.getInstance(context).getHomes();

			if(collection != null)
			{
				response = new MarmitonResponse2<>(collection.size(), new ArrayList<>(collection), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
			}
		}

		return response;
	}

	private static MarmitonResponse2<Home> readDBIfNeeded(Context context)
	{
		if(context != null && DatabaseManager.getInstance(context).hasHome())
		{
			SharedPreferences settings = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);

			long lastUpdate;
			long now;

			switch(Connectivity.getConnectivityMode(context))
			{
				// Mode 0 serves any cached home; unlisted modes return null and cause a network
				// load.
				case 0:
					return getHomeResponse(context);

				case 1:

					lastUpdate = settings.getLong("home_last_update", 0);

					// Mode 1 has no age limit: the cache is used whenever DateUtil.isSameDay
					// accepts the stamp and the current time.
					if(DateUtil.isSameDay(lastUpdate, Calendar.getInstance().getTimeInMillis()))
					{
						return getHomeResponse(context);
					}
					break;

				case 2:

					lastUpdate = settings.getLong("home_last_update", 0);

					now = Calendar.getInstance().getTimeInMillis();

					// Both tests must pass. 86,400,000 ms is 24 hours, so with a stamp at 23:00
					// and now at 01:00 the age of 7,200,000 passes, but the cache is still
					// refetched if isSameDay rejects the pair.
					if(now - lastUpdate <= 86400000L && DateUtil.isSameDay(lastUpdate, now))
					{
						return getHomeResponse(context);
					}
					break;

				case 3:

					lastUpdate = settings.getLong("home_last_update", 0);

					now = Calendar.getInstance().getTimeInMillis();

					// 21,600,000 ms is 6 hours, combined with the same-day check as in mode 2.
					if(now - lastUpdate <= 21600000L && DateUtil.isSameDay(lastUpdate, now))
					{
						return getHomeResponse(context);
					}
					break;
			}
		}

		return null;
	}

	public static void cancelRequest(Context context)
	{
		if(context != null)
		{
			VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_HOME);
		}
	}

	private static void save(final Context context, MarmitonResponse2<Home> response)
	{
		// Only web-service results are written, so a database-origin response is never stored
		// back.
		if(response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE)
		{
			final ArrayList<Home> homes = response.getItems();

			submitThreadWithLowPriority(new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(context != null)
					{
						long debut = System.currentTimeMillis();

						// The table is cleared before insertion, so an empty list leaves no cached
						// homes and hasHome then blocks the cache path.
						DatabaseManager.getInstance(context).deleteAllHomes();

						for(Home home : homes)
						{
							DatabaseManager.getInstance(context).createOrUpdateHome(home);
						}

						// Remember when the home was last saved
						updateRequestTime(context, "home_last_update");

						long fin = System.currentTimeMillis();

						Log.i("MarmitonThreadManager", "Save Homes time : " + (float)(fin - debut) + " ms");
					}
				}
			}));
		}
	}

	/**
	 * Persists one home on a low-priority thread. When its id names a locally stored recipe, the
	 * favorite flag is mirrored into that recipe: favorites get the category from
	 * CategoryGetter.getCategoryGuid(null) and the current user, while others lose category,
	 * private comment and user. A null or non-numeric id throws NumberFormatException, which is
	 * caught, so the home itself is still saved whenever context is non-null.
	 */
	public static void save(final Context context, final Home home)
	{
		submitThreadWithLowPriority(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(context != null)
				{
					long debut = System.currentTimeMillis();

					try
					{
						int id = Integer.valueOf(home.getId());

						if(id != 0 && DatabaseManager.getInstance(context).hasRecipeWithId(id))
						{
							Recipe dbRecipe = DatabaseManager.getInstance(context).getRecipeWithId(id);

							if(home.isFavorite())
							{
								dbRecipe.setRecipeCategoryId(CategoryGetter.getCategoryGuid(null));
								dbRecipe.setUser(UserManager.getInstance().getUser());
							}
							else
							{
								dbRecipe.setRecipeCategoryId(null);
								dbRecipe.setPrivateComment(null);
								dbRecipe.setUser(null);
							}

							DatabaseManager.getInstance(context).createOrUpdateRecipe(dbRecipe);
						}
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}

					DatabaseManager.getInstance(context).createOrUpdateHome(home);

					long fin = System.currentTimeMillis();

					Log.i("MarmitonThreadManager", "Save Home time : " + (float)(fin - debut) + " ms");
				}
			}
		}));
	}
}
