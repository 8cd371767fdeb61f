// Stand-in for the Facebook Android SDK 4.x (closed SDK): the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
