// Stand-in for the Facebook Android SDK 4.x (closed SDK): the error a login or a Graph request reports.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
