/*
 * Parses a paged deals response made of _embedded.deal entries and _links navigation URLs, and
 * requests it with an Accept: application/json header. Besides the list, parseNetworkResponse
 * stores page_count, total_items and the link hrefs on the request object. The getters therefore
 * return meaningful values only after a response has been parsed.
 */
package com.calvifen.marmiton.task;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.object.Deal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealJsonRequest extends JsonRequest<ArrayList<Deal>> {

	private static final String ERROR_PARSING = "Error parsing deals";
	
	private int pageCount = 0;
	private int totalItems = 0;
	/**
	 * Maps a relation name (self, first, last, prev, next) to its href; only relations present in
	 * the response are added.
	 */
	private HashMap<String,String> links = new HashMap<>();
	
	public DealJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<Deal>> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Response<ArrayList<Deal>> parseNetworkResponse(NetworkResponse networkResponse) {
		
		String jsonString = new String( networkResponse.data );
		JSONObject jSon, jEmbedded, jLinks;
		ArrayList<Deal> deals = new ArrayList<>();
		Deal deal;
		
		try {
			jSon = new JSONObject( jsonString );
			jEmbedded = jSon.getJSONObject("_embedded");
			// page_count and total_items are required; if either is missing, the whole response
			// fails as a parsing error.
			pageCount = jSon.getInt("page_count");
			totalItems = jSon.getInt("total_items");
			if( jSon.has("_links") ) {
				jLinks = jSon.getJSONObject("_links");
				if( jLinks.has("self") ) 
					links.put("self", jLinks.getJSONObject("self").getString("href"));
				if( jLinks.has("first") ) 
					links.put("first", jLinks.getJSONObject("first").getString("href"));
				if( jLinks.has("last") ) 
					links.put("last", jLinks.getJSONObject("last").getString("href"));
				if( jLinks.has("prev") ) 
					links.put("prev", jLinks.getJSONObject("prev").getString("href"));
				if( jLinks.has("next") )
					links.put("next", jLinks.getJSONObject("next").getString("href"));
			}
			JSONArray jsonDealArray = jEmbedded.getJSONArray("deal");
			if( jsonDealArray != null ) {
				int lenght = jsonDealArray.length();
				for( int i=0; i<lenght; i++ ) {
					deal = new Deal( jsonDealArray.getJSONObject(i) );
					deals.add(deal);
				}
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			return Response.error(new VolleyError(ERROR_PARSING));
		}
		
		return Response.success( deals, HttpHeaderParser.parseCacheHeaders( networkResponse ) );
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> params = new HashMap<>();
		params.put("Accept", "application/json");

		return params;
	}
	
	/**
	 * Returns null for a relation absent from the response, for example getLink("next") when no
	 * next link was sent.
	 */
	public String getLink( String key ) {
		return links.get( key );
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public int getTotalItems() {
		return totalItems;
	}
}
