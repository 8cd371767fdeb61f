// Stand-in for the Facebook Android SDK 3.x (closed SDK): the signed-in user of the Graph API.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getFirstName();

	String getLastName();

	String getUsername();

	String getBirthday();

	String getLink();
}
