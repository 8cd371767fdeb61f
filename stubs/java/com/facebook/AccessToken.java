// Stand-in for the Facebook Android SDK 4.x (closed SDK): the token of the signed-in Facebook user (the local
// account of the stand-in graph, see GraphStore) with the permissions granted.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;
	private final List<String> permissions;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = new ArrayList<>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
