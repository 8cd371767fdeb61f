// Stand-in for the Facebook Android SDK 3.x (closed SDK): a Graph API request, answered by the stand-in graph
// (GraphStore) kept in memory: "me" is the local account of the open Session; photos, posts and actions are
// stored and given ids; "?id=<url>" gives the likes of a page. Without an open session it answers an
// AUTHENTICATION_REOPEN_SESSION error.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
				}
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle params = new Bundle();
		params.putParcelable("picture", image);
		return new Request(session, "me/photos", params, HttpMethod.POST, callback);
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	public String getGraphPath() {
		return graphPath;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	Response run() {
		if (session == null || !session.isOpened()) {
			if (graphPath != null && graphPath.startsWith("?id=")) {
				return new Response(this, GraphStore.get(null, graphPath, parameters), null);
			}
			return new Response(this, null, new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
					"No open session"));
		}
		GraphObject result;
		try {
			result = httpMethod == HttpMethod.POST ? GraphStore.post(session, graphPath, parameters)
					: GraphStore.get(session, graphPath, parameters);
		} catch (GraphStore.GraphError e) {
			return new Response(this, null, new FacebookRequestError(FacebookRequestError.Category.OTHER, e.getMessage(), e.code));
		}
		if (result == null) {
			return new Response(this, null, new FacebookRequestError(FacebookRequestError.Category.BAD_REQUEST,
					"Unknown path " + graphPath));
		}
		return new Response(this, result, null);
	}

	void deliver(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/** Runs the request on this thread and calls its callback. */
	public Response executeAndWait() {
		Response response = run();
		deliver(response);
		return response;
	}

	public static Response executeAndWait(Request request) {
		return request.executeAndWait();
	}

	public static List<Response> executeBatchAndWait(Request... requests) {
		Response[] responses = new Response[requests.length];
		for (int i = 0; i < requests.length; i++) {
			responses[i] = requests[i].executeAndWait();
		}
		return Arrays.asList(responses);
	}

	public RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		final RequestAsyncTask task = new RequestAsyncTask(requests);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
		return task;
	}
}
