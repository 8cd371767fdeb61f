// Stand-in for the Facebook Android SDK 4.x (closed SDK): logging in signs in at once, with no login screen, as the
// local account of the stand-in graph (the same user as the 3.x stand-in's Session, see com.facebook.GraphStore),
// grants the permissions asked, and tells the registered callback on the main thread; nothing goes to Facebook.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalAccount;

import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		final AccessToken token = LocalAccount.signIn(permissions);
		final FacebookCallback<LoginResult> target = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onSuccess(new LoginResult(token));
				}
			}
		});
	}
}
