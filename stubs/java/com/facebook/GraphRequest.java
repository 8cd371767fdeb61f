// Stand-in for the Facebook Android SDK 4.x (closed SDK): a Graph API request answered from the stand-in graph
// (GraphStore): "me" is the user of the token; only the fields asked are returned. Answers come on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = answer();
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}

	private GraphResponse answer() {
		if (token == null) {
			return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION, "No access token"));
		}
		Map<String, Object> me = GraphStore.me();
		String fields = parameters.getString("fields");
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> field : me.entrySet()) {
				if (fields == null || ("," + fields + ",").contains("," + field.getKey() + ",")) {
					json.put(field.getKey(), field.getValue());
				}
			}
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.Category.CLIENT, e.getMessage()));
		}
		return new GraphResponse(json, null);
	}
}
