/*
 * Drives the credential exchange as a chain of service calls, choosing the next step from the
 * method extra that each reply echoes back. A credentials check that finds no valid token requests
 * an auth code. An auth code is posted to the server, while an already held access token is
 * revoked first and a fresh code is requested once revocation succeeds. Replies to the POST only
 * log their status, which ends the chain.
 */
package com.calvifen.marmiton.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class handles responses from the {@link HttpPostService}, {@link GetAuthCodeService},
 * and revoking of the access tokens (for error cases), and makes the follow-up calls to the
 * {@link HttpPostService} or the {@link GetAuthCodeService}.
 */
public class ResponseHandler extends BroadcastReceiver {
	private static final String TAG = "MarmitonGoogleNow";

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.d("MarmitonApplication", "ResponseHandler");
		String method = intent.getStringExtra("method");
		String user_id = intent.getStringExtra("user_id");
		HashMap<?, ?> params = (HashMap<?, ?>) intent.getSerializableExtra("params");
		// This test must stay ahead of the later branch for the same URL: only the absence of
		// auth_code in params marks a credentials check rather than the reply to posting a code.
		if (method.equals("https://api.recipes.example/googlenow/user") && (params == null || !params.containsKey("auth_code"))) {
			String responseText = intent.getStringExtra("responseText");
			try {
				JSONObject json = new JSONObject(responseText);
				// statusCode is set only when the request went through; when it is missing it
				// reads as 0 and counts as an error.
				if (intent.getIntExtra("statusCode", 0) == 200) {
					if (json.has("token") == false) {
						Log.e(TAG, "Unable to parse server response.");
					} else if (!"null".equals(json.getString("token"))) {
						Log.d(TAG, "Server has valid credentials.");
					} else {
						Log.e(TAG, "Server credentials invalid. "
                                + "Getting new auth code...");
						getAuthCode(ctx, user_id);
					}
				} else {
					Log.e(TAG, "Error occurred while checking credentials.");
				}
			} catch (Exception e) {
				Log.e(TAG, "Error occurred while checking credentials."
                        + " Exception : " + e.getMessage());
			}
		} else if (method.equals("GetAuthCode")) {
			String authCode = intent.getStringExtra("authCode");
			String accessTokenToRevoke = intent
                    .getStringExtra("accessToken");
			// A held token is checked before the code because GetAuthCodeService sets only one of
			// the two.
			if (accessTokenToRevoke != null) {
				Log.d(TAG, "Already have existing token. "
                        + "Revoking existing access token.");
				revokeAndRetry(ctx, accessTokenToRevoke, user_id);
			} else if (authCode != null) {
				sendAuthCodeToServer(ctx, authCode, user_id);
			} else {
				Log.e(TAG,
                        "Unexpected error occurred while getting the auth"
                                + " code.");
			}
		} else if (method.equals("https://api.recipes.example/googlenow/user")) {
			if (intent.getIntExtra("statusCode", 0) == 200) {
				Log.d(TAG, "Successfully posted credentials to the server.");
			} else {
				Log.e(TAG, "An error occurred posting user credentials.");
			}
		} else if (method.startsWith("https://accounts.google.com/o/oauth2/revoke")) {
			if (intent.getIntExtra("statusCode", 0) == 200) {
				Log.d(TAG, "Token revoked successfully. Getting new auth "
                        + "code...");
				getAuthCode(ctx, user_id);
			} else {
				Log.e(TAG, "There was an error revoking the token.");
			}
		}
	}

	/**
	 * Calls the {@link GetAuthCodeService} to get an auth code.
	 */
	private void getAuthCode(Context ctx, String user_id) {
		Intent getAuthCodeIntent = new Intent(ctx, GetAuthCodeService.class);
		// GetAuthCodeService echoes this method back, so its reply lands in the GetAuthCode
		// branch.
		getAuthCodeIntent.putExtra("method", "GetAuthCode");
		getAuthCodeIntent.putExtra("user_id", user_id);
		ctx.startService(getAuthCodeIntent);
	}

	/**
	 * Sends an authorization_code to the server.
	 */
	private void sendAuthCodeToServer(Context ctx, String authCode,
                                      String user_id) {
		// Send the auth_code to the server
		Bundle extras = new Bundle();
		HashMap<String, String> postItems = new HashMap<String, String>();
		postItems.put("user_id", user_id);
		// The auth_code key makes HttpPostService send a POST, and it routes the reply past the
		// credentials-check branch. Here user_id travels only inside params, so the reply's
		// top-level user_id is null; the branch that handles that reply does not use it.
		postItems.put("auth_code", authCode);
		extras.putSerializable("params", postItems);
		Intent postCredentialsIntent = new Intent(ctx, HttpPostService.class);
		postCredentialsIntent.putExtra("method", "https://api.recipes.example/googlenow/user");
		postCredentialsIntent.putExtras(extras);
		ctx.startService(postCredentialsIntent);
	}

	/**
	 * Sends a request to Google to revoke the given access token, and then
     * call getting the auth code.
	 */
	private void revokeAndRetry(Context ctx, String accessToken, String user_id) {
		Intent revokeCredentialsIntent = new Intent(ctx,
                HttpPostService.class);
		revokeCredentialsIntent
                .putExtra("method",
                        "https://accounts.google.com/o/oauth2/revoke?token="
                                + accessToken);
		// user_id is echoed in the reply, so the follow-up auth code request keeps the same user.
		revokeCredentialsIntent.putExtra("user_id", user_id);
		ctx.startService(revokeCredentialsIntent);
	}

}
