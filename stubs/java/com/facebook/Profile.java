// Stand-in for the Facebook Android SDK 4.x (closed SDK): the signed-in Facebook user's public profile; setting a
// new one tells the ProfileTrackers.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Profile {
	private static Profile current;
	static final List<ProfileTracker> trackers = new ArrayList<>();
	private final String id;
	private final String firstName;
	private final String lastName;
	private final String name;

	public Profile(String id, String firstName, String lastName, String name) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.name = name;
	}

	/** The profile of a user of the stand-in graph (GraphStore). */
	static Profile of(Map<String, Object> user) {
		return new Profile((String) user.get("id"), (String) user.get("first_name"), (String) user.get("last_name"), (String) user.get("name"));
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		for (ProfileTracker tracker : new ArrayList<>(trackers)) {
			tracker.onCurrentProfileChanged(old, profile);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse("https://graph.facebook.com/" + id + "/picture?width=" + width + "&height=" + height);
	}
}
