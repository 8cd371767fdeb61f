// Stand-in for the Facebook Android SDK 3.x (closed SDK): a Facebook login session. Opening one signs in at once
// with a local account ("me" of the stand-in graph, see GraphStore) and grants the permissions asked; nothing goes
// to Facebook.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<>(permissions);
		}

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class OpenRequest {
		final List<String> permissions = new ArrayList<>();
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions.addAll(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<>();
	private final List<StatusCallback> callbacks = new ArrayList<>();
	private String accessToken;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens (signs in) a new active session and tells the callback. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.addCallback(callback);
		session.open(Arrays.asList("public_profile", "email"));
		return session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		return activeSession != null && activeSession.isOpened() ? activeSession : null;
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		open(request.permissions);
	}

	public void openForPublish(OpenRequest request) {
		openForRead(request);
	}

	private void open(List<String> granted) {
		permissions.addAll(granted);
		accessToken = "local-token-" + Integer.toHexString(System.identityHashCode(this));
		setState(SessionState.OPENED, null);
	}

	private void setState(SessionState newState, Exception e) {
		state = newState;
		for (StatusCallback cb : new ArrayList<>(callbacks)) {
			cb.call(this, state, e);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public List<String> getPermissions() {
		return new ArrayList<>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Grants the permissions asked at once (the local account accepts). */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		addCallback(request.callback);
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPublishPermissions(request);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	public void close() {
		setState(SessionState.CLOSED, null);
	}
}
