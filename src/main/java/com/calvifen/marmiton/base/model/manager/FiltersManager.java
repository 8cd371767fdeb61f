/*
 * Loads the list of search filters for a ManagerListener, serving the database copy when it is
 * fresh enough for the connectivity mode and otherwise requesting it from the web service.
 * getFilters runs the cache check and request setup on a submitRunnable task. A successful web
 * response stamps "filter_last_update", is delivered through callSuccess, and is then saved on a
 * low-priority thread. getFiltersFromCache applies the same cache rule synchronously, and
 * cancelRequest drops the pending request by its tag.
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
import com.calvifen.marmiton.base.model.WS.request.FiltersJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Filter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class FiltersManager extends ThreadManager
{

	/**
	 * Tag under which the filters request is queued and cancelled.
	 */
	private static final String TAG_REQUEST_FILTERS = "request_filters_all";

	private final static int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_FILTERS;

	/**
	 * Get filters from DB or restNetwork Call
	 */
	public static void getFilters(final Context context, final ManagerListener<Filter> listener)
	{

		if(listener != null)
		{
			//Retrieve weak references
			final WeakReference<ManagerListener<Filter>> weakReference = new WeakReference<>(listener);
			// Both references wrap the same listener, one typed for results and one for errors.
			// They are created once and shared by every callback, so no callback keeps the
			// listener alive.
			final WeakReference<ErrorManagerListener> errorWeakReference = new WeakReference<>(listener);

			submitRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					MarmitonResponse2<Filter> res = readDBIfNeeded(context);

					if(res != null)
					{
						callSuccess(weakReference, res);
					}
					else
					{
						// With a null context the network step is skipped as well, so the call
						// ends without any callback.
						if(context != null && hasConnectivity(context, errorWeakReference, ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE))
						{

							String url = UrlBuilder.getFilters(context);

							FiltersJsonRequest request = new FiltersJsonRequest(Request.Method.GET, url, null,
									new Response.Listener<MarmitonResponse2<Filter>>()
									{
										@Override
										public void onResponse(MarmitonResponse2<Filter> response)
										{

											// Here the stamp, callback and save run directly in
											// the Volley listener, not on a submitted thread as in
											// the deal and home managers.
											updateRequestTime(context, "filter_last_update");

											callSuccess(weakReference, response);

											save(context, response);

										}
									}, new Response.ErrorListener()
							{


								@Override
								public void onErrorResponse(VolleyError error)
								{
									// On failure the cached filters are used whatever their age;
									// the error is reported only when the table is empty or the
									// read returns null.
									if(DatabaseManager.getInstance(context).hasFilters())
									{
										MarmitonResponse2<Filter> response = getFiltersResponse(context);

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
								VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_FILTERS);
								VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_FILTERS, true);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * @param context to retrieve Filters locally
	 * @return Filter List 
	 */
	public static MarmitonResponse2<Filter> getFiltersFromCache(final Context context)
	{
		// Runs the database reads on the caller's thread and returns null when the cache is
		// missing or stale for the current mode.
		return readDBIfNeeded(context);
	}

	private static MarmitonResponse2<Filter> getFiltersResponse(Context context)
	{
		MarmitonResponse2<Filter> response = null;

		if(context != null)
		{
			Collection<Filter> collection = DatabaseManager.getInstance(context).getFilters();

			if(collection != null)
			{
				// The collection is copied into a new ArrayList and wrapped as a database-origin
				// response whose count is its size.
				response = new MarmitonResponse2<>(collection.size(), new ArrayList<>(collection), MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
			}
		}
		return response;
	}

	private static MarmitonResponse2<Filter> readDBIfNeeded(Context context)
	{

		if(context != null && DatabaseManager.getInstance(context).hasFilters())
		{
			SharedPreferences settings = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);

			long lastUpdate;
			long now;

			switch(Connectivity.getConnectivityMode(context))
			{
				// Modes 0 and 1 accept the cache at any age; modes not listed return null and so
				// trigger a network load.
				case 0:

					return getFiltersResponse(context);

				case 1:

					return getFiltersResponse(context);

				case 2:

					lastUpdate = settings.getLong("filter_last_update", 0);
					now = Calendar.getInstance().getTimeInMillis();

					// 1,814,400,000 ms is 21 × 86,400,000. A stamp 20 days old (1,728,000,000)
					// passes, while a key that was never stamped reads 0 and always fails.
					if(now - lastUpdate <= 1814400000L) // 21 days
					{
						return getFiltersResponse(context);
					}
					break;

				case 3:

					lastUpdate = settings.getLong("filter_last_update", 0);
					now = Calendar.getInstance().getTimeInMillis();

					// 345,600,000 ms is 4 × 86,400,000, the 96 hours noted beside it.
					if(now - lastUpdate <= 345600000L) // 96h
					{
						return getFiltersResponse(context);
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
			VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_FILTERS);
		}
	}

	private static void save(final Context context, MarmitonResponse2<Filter> response)
	{
		// Database-origin responses are skipped so cached data is not rewritten with itself.
		if(response.getResponseOrigin() == MarmitonResponse2.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE)
		{
			final ArrayList<Filter> filters = response.getItems();

			submitThreadWithLowPriority(new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(context != null)
					{
						long debut = System.currentTimeMillis();

						// The whole list goes to createOrUpdateFilters in one call, and nothing is
						// deleted first, unlike the deal and home saves.
						DatabaseManager.getInstance(context).createOrUpdateFilters(filters);

						long fin = System.currentTimeMillis();

						Log.i("MarmitonThreadManager", "Save Filters time : " + (float)(fin - debut) + " ms");
					}
				}
			}));
		}
	}
}
