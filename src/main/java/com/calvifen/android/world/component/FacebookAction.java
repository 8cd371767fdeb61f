package com.calvifen.android.world.component;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Facebook actions on a page: how many times it was shared or liked, and sharing a link on the user's wall
 * (signing in to Facebook first when needed).
 */
public final class FacebookAction {
	private FacebookAction() {
	}

	/** The number of shares of the page at this URL (0 when unknown); blocks, off the main thread. */
	public static int getFacebookLikes(String pageUrl) {
		if (pageUrl == null) {
			return 0;
		}
		Response response = Request.executeAndWait(new Request(null, "?id=" + Uri.encode(pageUrl), null, HttpMethod.GET));
		if (response.getError() == null && response.getGraphObject() != null) {
			Object shares = response.getGraphObject().getProperty("shares");
			if (shares instanceof Number) {
				return ((Number) shares).intValue();
			}
		}
		return 0;
	}

	/** Posts the link with its name, description and caption on the user's wall. */
	public static void putShare(Activity activity, final String name, final String description, final String link,
			final String caption) {
		com.calvifen.common.sharing.facebook.FacebookAction.withOpenSession(activity,
				session -> postFeed(session, name, description, link, caption));
	}

	private static void postFeed(Session session, String name, String description, String link, String caption) {
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("description", description);
		params.putString("link", link);
		params.putString("caption", caption);
		new Request(session, "me/feed", params, HttpMethod.POST).executeAsync();
	}
}
