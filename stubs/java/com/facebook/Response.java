// Stand-in for the Facebook Android SDK 3.x (closed SDK): the answer of a Graph API request of the stand-in graph.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;
	private final Request request;

	Response(Request request, GraphObject graphObject, FacebookRequestError error) {
		this.request = request;
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return graphObject != null ? graphObject.cast(graphObjectClass) : null;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public Request getRequest() {
		return request;
	}
}
