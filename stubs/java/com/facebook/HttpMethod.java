// Stand-in for the Facebook Android SDK 3.x (closed SDK for this build): Graph API request methods.
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
