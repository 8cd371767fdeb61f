// Stand-in for the Facebook Graph API server (closed service): the local graph the stand-in Requests work on.
// "me" is the account of the open session; posted photos, feed posts and Open Graph actions are kept with new ids;
// likes of a page are counted by URL.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class GraphStore {
	private static final AtomicLong ids = new AtomicLong(1000);
	private static final Map<String, List<Map<String, Object>>> edges = new HashMap<>();
	private static final Map<String, Integer> likes = new HashMap<>();

	/** A Graph API error the request answers with (e.g. 3501: the object is already liked). */
	static final class GraphError extends Exception {
		final int code;

		GraphError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private GraphStore() {
	}

	/** The local account: the same values for every session of this process. */
	static Map<String, Object> me() {
		Map<String, Object> me = new HashMap<>();
		me.put("id", "100000000000001");
		me.put("name", "Local User");
		me.put("first_name", "Local");
		me.put("last_name", "User");
		me.put("email", "local.user@example.com");
		me.put("gender", "female");
		me.put("birthday", "01/01/1990");
		return me;
	}

	static synchronized GraphObject get(Session session, String path, Bundle params) {
		if ("me".equals(path) || "/me".equals(path)) {
			return GraphObject.Factory.create(me());
		}
		if (path != null && path.startsWith("?id=")) {
			String url = Uri.decode(path.substring(4));
			Map<String, Object> page = new HashMap<>();
			page.put("id", url);
			page.put("shares", likes.containsKey(url) ? likes.get(url) : 0);
			return GraphObject.Factory.create(page);
		}
		if (path != null && (path.startsWith("me/") || path.startsWith("/fql"))) {
			Map<String, Object> result = new HashMap<>();
			List<Map<String, Object>> data = edges.get(path);
			result.put("data", data != null ? new ArrayList<>(data) : new ArrayList<Map<String, Object>>());
			return GraphObject.Factory.create(result);
		}
		return null;
	}

	static synchronized GraphObject post(Session session, String path, Bundle params) throws GraphError {
		if (path == null) {
			return null;
		}
		if (path.endsWith("og.likes") && params != null && params.getString("object") != null && edges.get(path) != null) {
			for (Map<String, Object> like : edges.get(path)) {
				if (params.getString("object").equals(like.get("object"))) {
					throw new GraphError(3501, "The object is already liked");
				}
			}
		}
		String id = String.valueOf(ids.incrementAndGet());
		Map<String, Object> item = new HashMap<>();
		item.put("id", id);
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof String) {
					item.put(key, value);
				}
			}
		}
		List<Map<String, Object>> list = edges.get(path);
		if (list == null) {
			list = new ArrayList<>();
			edges.put(path, list);
		}
		list.add(item);
		if (path.endsWith("og.likes") && params != null && params.getString("object") != null) {
			String url = params.getString("object");
			likes.put(url, (likes.containsKey(url) ? likes.get(url) : 0) + 1);
		}
		Map<String, Object> result = new HashMap<>();
		result.put("id", id);
		result.put("post_id", "100000000000001_" + id);
		return GraphObject.Factory.create(result);
	}
}
