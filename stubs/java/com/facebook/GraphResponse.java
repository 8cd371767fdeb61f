// Stand-in for the Facebook Android SDK 4.x (closed SDK): a Graph request's answer (its JSON or its error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject json;
	private final FacebookRequestError error;

	GraphResponse(JSONObject json, FacebookRequestError error) {
		this.json = json;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
