// Stand-in for Google Play Services app indexing (closed SDK): an action on a page (e.g. viewing a recipe).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	private final String type;
	private final String name;
	private final Uri webUrl;
	private final Uri appUri;

	private Action(String type, String name, Uri webUrl, Uri appUri) {
		this.type = type;
		this.name = name;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
		return new Action(type, name, webUrl, appUri);
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public Uri getWebUrl() {
		return webUrl;
	}

	public Uri getAppUri() {
		return appUri;
	}
}
