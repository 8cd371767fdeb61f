/*
 * Callbacks through which AuthentificationHelper reports authentication success, failure with a
 * message, cancellation, and disconnection.
 */
package com.calvifen.cookingApps.common;

public interface AuthentificationHelperDelegate {
	void authentificationSucceeded(AuthentificationHelper helper);
	void authentificationFailed(AuthentificationHelper helper,String msgException);
	void authentificationCancel(AuthentificationHelper helper);
	void disconnectionSucceeded(AuthentificationHelper helper);
}
