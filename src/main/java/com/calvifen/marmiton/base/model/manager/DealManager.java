/*
 * Fetches paged deal lists for a listener, serving them from the local database when the cached
 * copy is recent enough for the current connectivity mode, and otherwise from the web service. The
 * cache check and request setup run on a task given to submitRunnable. Web responses are handled
 * on a further submitted thread. Successes reach the listener through callSuccess on the UI
 * thread, and web results are written back to the database on a low-priority thread. Cache
 * freshness rests on the "deal_last_update" time kept in shared preferences, which is stamped
 * after each non-preview web load.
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
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.WS.VolleyManager;
import com.calvifen.marmiton.base.model.WS.request.DealJsonRequest;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponseDynamicPaging;
import com.calvifen.marmiton.base.model.database.DatabaseManager;
import com.calvifen.marmiton.base.model.entity.Deal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import static com.calvifen.marmiton.base.helper.ErrorManager.*;

public class DealManager extends ThreadManager
{
	/**
	 * Shared by getDealsFromId and getDealsFromUrl, so starting either one first cancels anything
	 * still pending under this tag from the other, and cancelRequest clears both.
	 */
	private static final String TAG_REQUEST_DEAL = "request_deal";
	/**
	 * Combined with the GET method code to classify every error this class reports.
	 */
	private static final int ERROR_TYPE = ERROR_CODE_REQUEST_TYPE_DEAL;

	public interface DealManagerListener extends ErrorManagerListener
	{
		/**
		 * Receives deal pages from either source; the response's origin tells whether they came
		 * from the database or the web service.
		 */
		void onLoadSuccess(MarmitonResponseDynamicPaging<Deal> response);
	}

	// Loads the deals from the database cache when it is fresh enough, otherwise from the web service
	public static void getDealsFromId(final Context context, final int idDeal, final long limit, final boolean forPreview, final DealManagerListener listener)
	{
		// A null listener makes the whole call a no-op, since nothing could receive the result.
		if(listener != null)
		{
			submitRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					// Returns null whenever the cache may not be used, and it never may for
					// previews, so a preview call always goes to the network when connected.
					MarmitonResponseDynamicPaging<Deal> response = readDBIfNeeded(context, idDeal, limit, forPreview);

					if(response != null)
					{
						callSuccess(new WeakReference<>(listener), response);
					}
					else
					{
						// Add the request in the processing queue
						if(hasConnectivity(context, new WeakReference<ErrorManagerListener>(listener), ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE))
						{
							String url;

							// An idDeal of 0 selects the UrlBuilder overload without an id; any
							// other value is passed to the overload that takes it.
							if(idDeal == 0)
							{
                                url = UrlBuilder.getDealsFromId(limit, forPreview);
							}
							else
							{
                                url = UrlBuilder.getDealsFromId(idDeal, limit, forPreview);
							}

							DealJsonRequest request = new DealJsonRequest(Request.Method.GET, url, null,
									new Response.Listener<MarmitonResponseDynamicPaging<Deal>>()
									{
										@Override
										public void onResponse(MarmitonResponseDynamicPaging<Deal> response)
										{
											submitThread(new Thread()
											{
												@Override
												public void run()
												{
													// Previews neither stamp the update time nor replace
													// the cache, so a preview load leaves the cached
													// deals and their freshness untouched.
													if(!forPreview)
													{
														updateRequestTime(context, "deal_last_update");
													}

													// The listener is called before save, which only
													// queues the database write on a low-priority
													// thread, so delivery never waits for storage.
													callSuccess(new WeakReference<DealManagerListener>(listener), response);

													if(!forPreview)
													{
														save(context, response);
													}
												}
											});
										}
									}, new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error)
								{
									// We get back the last deals saved in db
									if(context != null && (idDeal == 0 || DatabaseManager.getInstance(context).hasDealWithId(idDeal)) && DatabaseManager.getInstance(context).hasDeals())
									{
										MarmitonResponseDynamicPaging<Deal> response = getDealResponse(context, limit);

										if(response != null)
										{
											callSuccess(new WeakReference<DealManagerListener>(listener), response);
										}
									}
									else
									{
										// A 302 that reaches this error callback with a Location
										// header is followed with a second request through
										// getDealsFromUrl; any other failure, or a 302 without
										// that header, is reported to the listener as an error.
										if(error.networkResponse != null && error.networkResponse.statusCode == 302 && error.networkResponse.headers.containsKey("Location"))
										{
											// Follow the redirection given by the server
											String url = error.networkResponse.headers.get("Location");

											// getDealsFromUrl itself stamps the update time and
											// saves its result regardless of forPreview; this
											// inner listener then repeats those steps under the
											// forPreview checks before passing the deals to the
											// caller's listener.
											getDealsFromUrl(context, url, new DealManagerListener()
											{
												@Override
												public void onLoadSuccess(MarmitonResponseDynamicPaging<Deal> response)
												{
													submitThread(new Thread()
													{
														@Override
														public void run()
														{
															if(!forPreview)
															{
																updateRequestTime(context, "deal_last_update");
															}

															callSuccess(new WeakReference<DealManagerListener>(listener), response);

															if(!forPreview)
															{
																save(context, response);
															}
														}
													});
												}

												@Override
												public void onLoadError(int error)
												{
													// The inner error code is not forwarded; the failure
													// is reported with a null VolleyError and the same
													// method and type codes.
													callErrorFromVolley(null, new WeakReference<ErrorManagerListener>(listener), ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
												}
											});
										}
										else
										{
											callErrorFromVolley(error, new WeakReference<ErrorManagerListener>(listener), ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
										}
									}
								}
							});

							if(context != null)
							{
								// Pending requests under the deal tag are cancelled before the new
								// one is added, so a newer call supersedes one still waiting in
								// the queue.
								VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_DEAL);
								VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_DEAL, true);
							}
						}
					}
				}
			});
		}
	}

	public static void getDealsFromUrl(final Context context, final String fullUrl, final DealManagerListener listener)
	{
		// Does nothing when there is no listener or when the URL is null or empty.
		if(listener != null && !TextUtils.isEmpty(fullUrl))
		{
			submitRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					// Add the request in the processing queue
					if(hasConnectivity(context, new WeakReference<ErrorManagerListener>(listener), ERROR_CODE_REQUEST_METHOD_GET | ERROR_TYPE))
					{
						String url = fullUrl;

						DealJsonRequest request = new DealJsonRequest(Request.Method.GET, url, null,
								new Response.Listener<MarmitonResponseDynamicPaging<Deal>>()
								{
									@Override
									public void onResponse(MarmitonResponseDynamicPaging<Deal> response)
									{
										submitThread(new Thread()
										{
											@Override
											public void run()
											{
												// Unlike getDealsFromId, every success here stamps
												// the update time and replaces the cached deals.
												updateRequestTime(context, "deal_last_update");

												callSuccess(new WeakReference<DealManagerListener>(listener), response);

												save(context, response);
											}
										});
									}
								}, new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								callErrorFromVolley(error, new WeakReference<ErrorManagerListener>(listener), ERROR_CODE_REQUEST_METHOD_GET, ERROR_TYPE);
							}
						});

						if(context != null)
						{
							VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_DEAL);
							VolleyManager.getInstance(context).addToRequestQueue(context, request, TAG_REQUEST_DEAL, true);
						}
					}
				}
			});
		}
	}

	/**
	 * Builds a database-origin page with its count set to the number of deals and its other paging
	 * fields left null. Returns null when context is null or the database returns no collection,
	 * and an empty page when the collection is empty.
	 */
	private static MarmitonResponseDynamicPaging<Deal> getDealResponse(Context context, long limit)
	{
		MarmitonResponseDynamicPaging<Deal> response = null;

		if(context != null)
		{
			Collection<Deal> collection = DatabaseManager.getInstance(context).getDeals(limit);

			if(collection != null)
			{
				response = new MarmitonResponseDynamicPaging<>(collection.size(), new ArrayList<>(collection), null, null, null, null, null, 1, MarmitonResponseDynamicPaging.ResponseOrigin.RESPONSE_ORIGIN_DATABASE);
			}
		}

		return response;
	}

	private static MarmitonResponseDynamicPaging<Deal> readDBIfNeeded(Context context, int lastId, long limit, boolean forPreview)
	{
		MarmitonResponseDynamicPaging<Deal> response = null;

		// The cache is skipped for previews, for a null context, for an empty deals table, and
		// when a positive lastId is not stored locally; a lastId of 0 or below only needs some
		// deals to exist.
		if(!forPreview && context != null && DatabaseManager.getInstance(context).hasDeals() && (lastId <= 0 || DatabaseManager.getInstance(context).hasDealWithId(lastId)))
		{
			SharedPreferences settings = context.getSharedPreferences("com.calvifen.marmiton.recipe", Context.MODE_PRIVATE);

			switch(Connectivity.getConnectivityMode(context))
			{
				case 1:
				{
					// A missing key reads as 0, so a cache that was never stamped always counts as
					// stale in modes 1 and 2.
					long lastUpdate = settings.getLong("deal_last_update", 0);
					long now = Calendar.getInstance().getTimeInMillis();

					// 21,600,000 ms is 6 × 3,600,000. A stamp 5 hours old gives 18,000,000, which
					// passes; 7 hours gives 25,200,000, which forces a network load.
					if(now - lastUpdate <= 21600000L) // 6h
					{
						response = getDealResponse(context, limit);
					}
					break;
				}
				case 2:
					long lastUpdate = settings.getLong("deal_last_update", 0);
					long now = Calendar.getInstance().getTimeInMillis();

					if(now - lastUpdate <= 21600000L) // 6h
					{
						response = getDealResponse(context, limit);
					}
					break;
				// Mode 0 serves the cache at any age; any mode not listed leaves response null, so
				// the web service is asked.
				case 0:
					response = getDealResponse(context, limit);
					break;
			}
		}

		return response;
	}

	public static void cancelRequest(Context context)
	{
		if(context != null)
		{
			VolleyManager.getInstance(context).cancelPendingRequests(TAG_REQUEST_DEAL);
		}
	}

	private static void save(final Context context, MarmitonResponseDynamicPaging<Deal> response)
	{
		// Only web-service results are written, so a response built from the database is never
		// stored back over itself.
		if(response.getResponseOrigin() == MarmitonResponseDynamicPaging.ResponseOrigin.RESPONSE_ORIGIN_WEB_SERVICE)
		{
			final ArrayList<Deal> deals = response.getItems();

			submitThreadWithLowPriority(new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if(context != null)
					{
						long debut = System.currentTimeMillis();

						// We delete all the deals from the database before storing these latest
						DatabaseManager.getInstance(context).deleteAllDeals();

						// Because the table is cleared first, an empty items list leaves no cached
						// deals, and hasDeals then keeps readDBIfNeeded from using the cache.
						for(Deal deal : deals)
						{
							DatabaseManager.getInstance(context).createOrUpdateDeal(deal);
						}

						long fin = System.currentTimeMillis();

						Log.i("MarmitonThreadManager", "Save Deals time : " + (float)(fin - debut) + " ms");
					}
				}
			}));
		}
	}

	/**
	 * Posts to the UI thread and resolves the weak reference only when that post runs, so a
	 * listener collected in the meantime gets nothing.
	 */
	static void callSuccess(final WeakReference<DealManagerListener> listener, final MarmitonResponseDynamicPaging<Deal> response)
	{
		submitOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(listener != null && listener.get() != null)
				{
					listener.get().onLoadSuccess(response);
				}
			}
		});
	}
}
