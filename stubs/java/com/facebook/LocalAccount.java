// Stand-in for the Facebook Android SDK 4.x (closed SDK): signs in the local account of the stand-in graph
// (GraphStore's "me") for LoginManager: a new token with the permissions asked, and its profile made current.
package com.facebook;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public final class LocalAccount {
	private LocalAccount() {
	}

	public static AccessToken signIn(Collection<String> permissions) {
		Map<String, Object> me = GraphStore.me();
		AccessToken token = new AccessToken("local-token-" + UUID.randomUUID(), (String) me.get("id"), permissions);
		AccessToken.setCurrentAccessToken(token);
		Profile.setCurrentProfile(Profile.of(me));
		return token;
	}
}
