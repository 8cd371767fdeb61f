// Stand-in for the Facebook Android SDK 3.x (closed SDK): an Open Graph action (e.g. "cook" a recipe).
package com.facebook.model;

public interface OpenGraphAction extends GraphObject {
	String getId();

	void setId(String id);

	String getMessage();

	void setMessage(String message);
}
