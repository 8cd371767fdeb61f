/*
 * Parses a paginated comments response, building one Comment per element of data.items and
 * remembering data.totalItems, which can be larger than the page returned. Any JSON or null error
 * gives a VolleyError instead of a partial list.
 */
package com.calvifen.marmiton.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.calvifen.marmiton.object.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsJsonRequest extends JsonRequest<ArrayList<Comment>> {

	private static final String ERROR_PARSING = "Error parsing comments";
	/**
	 * Set during parseNetworkResponse from totalItems; it reads 0 until a response has been
	 * parsed.
	 */
	private int commentCount;
	private ArrayList<Comment> comments;
	
	public CommentsJsonRequest(int method, String url, String requestBody, Response.Listener<ArrayList<Comment>> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Response<ArrayList<Comment>> parseNetworkResponse(NetworkResponse networkResponse) {
		
		String jsonString = new String(networkResponse.data);
		JSONObject jSon;
		JSONObject jSonData;
		
		try {
			jSon = new JSONObject(jsonString);
			jSonData = jSon.getJSONObject("data");
			// totalItems is required; if it is absent, getInt throws and the whole response
			// becomes a parsing error.
			commentCount = jSonData.getInt("totalItems");
			JSONArray jsonItems = jSonData.getJSONArray("items");
			if( jsonItems != null ) {
				int lenght = jsonItems.length();
				comments = new ArrayList<>();
				for( int i=0; i<lenght; i++ ) {
					Comment comment = new Comment(jsonItems.getJSONObject(i));
					comments.add(comment);
				}
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			return Response.error(new VolleyError(ERROR_PARSING));
		}
		
		return Response.success( comments, HttpHeaderParser.parseCacheHeaders( networkResponse ) );
	}

	public int getCommentCount() {
		return commentCount;
	}
}
