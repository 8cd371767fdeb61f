/*
 * Parses a settings response into one AppSettings, expecting the body to hold a "data" object
 * whose "items" array has exactly one element. Each failure becomes a VolleyError carrying one of
 * the three messages below, so error listeners can tell a malformed body from a missing or wrongly
 * sized list.
 */
package com.calvifen.marmiton.base.model.WS.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.base.model.entity.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsJsonRequest extends JsonRequest<AppSettings> {

	
	private static final String JSON_KEY_DATA = "data";
	private static final String JSON_KEY_ITEMS = "items";
	
	private static final String ERROR_PARSING = "Error parsing app settings information";
	private static final String ERROR_PARSING_EMPTY_ITEM = "No item found in the provided json";
	private static final String ERROR_PARSING_EMPTY_DATA = "No data found in the provided json";
	

    public AppSettingsJsonRequest(int method, String url, String requestBody, Response.Listener<AppSettings> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }
    
    
    
    @Override
    protected Response<AppSettings> parseNetworkResponse(NetworkResponse response) {

        String jsonString = new String(response.data);
        try {

        	JSONObject objBase = new JSONObject(jsonString);
        	JSONObject jsonData = objBase.getJSONObject(JSON_KEY_DATA);
        	if (jsonData != null) {
        		
        		if (jsonData.has(JSON_KEY_ITEMS)) {
        			
        			JSONArray jsonItems = jsonData.getJSONArray(JSON_KEY_ITEMS);
        		
	        		// Zero items and two or more are both refused; e.g. {"data":{"items":[]}}
	        		// yields the empty-item message.
	        		if (jsonItems.length() == 1) {
	        			AppSettings appSettings = new AppSettings(jsonItems.getJSONObject(0));
	        			return Response.success(appSettings, HttpHeaderParser.parseCacheHeaders(response));
	        		} else {
	        			return Response.error(new VolleyError(ERROR_PARSING_EMPTY_ITEM));
	        		}
	        		
        		} else {
        			// A "data" object without "items" is reported with the empty-data message, not
        			// the generic parsing one.
        			return Response.error(new VolleyError(ERROR_PARSING_EMPTY_DATA));
        		}
        	}

        } catch (JSONException | NullPointerException e) {
        	// Malformed JSON or a missing "data" key makes org.json throw, which lands here with
        	// the generic parsing message.
        	e.printStackTrace();
            return Response.error(new VolleyError(ERROR_PARSING));
        }

        return Response.error(new VolleyError(ERROR_PARSING_EMPTY_DATA));
    }
}
