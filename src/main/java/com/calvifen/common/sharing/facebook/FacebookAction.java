package com.calvifen.common.sharing.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Collections;

/**
 * Open Graph stories of the sharing library.
 */
public final class FacebookAction {
	private FacebookAction() {
	}

	/**
	 * Posts a "like" story of the page at this URL for the user (signing in to Facebook and asking the publish
	 * permission first when needed); the callback gets the answer (error 3501 when already liked).
	 */
	public static void postLikeStory(final String url, final Activity activity, final Request.Callback callback) {
		withOpenSession(activity, session -> publishLike(session, url, activity, callback));
	}

	/** Something done with the open Facebook session. */
	public interface SessionAction {
		void run(Session session);
	}

	/** Runs the action with the open session, else once the session that this opens (signing in) is open. */
	public static void withOpenSession(Activity activity, final SessionAction action) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			action.run(session);
		} else {
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (state.isOpened()) {
						session.removeCallback(this);
						action.run(session);
					}
				}
			});
		}
	}

	private static void publishLike(Session session, String url, Activity activity, Request.Callback callback) {
		final Bundle params = new Bundle();
		params.putString("object", url);
		if (!session.getPermissions().contains("publish_actions")) {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity,
					Collections.singletonList("publish_actions")).setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (state == SessionState.OPENED_TOKEN_UPDATED || exception != null) {
						session.removeCallback(this);
						new Request(session, "me/og.likes", params, HttpMethod.POST, callback).executeAsync();
					}
				}
			}));
			return;
		}
		new Request(session, "me/og.likes", params, HttpMethod.POST, callback).executeAsync();
	}
}
