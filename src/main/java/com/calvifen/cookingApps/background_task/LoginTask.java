/*
 * Sends a login request and reports the outcome as a Boolean: true when the reply has "success",
 * false when it has an "error" object instead.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.net.URL;

import org.json.JSONException;

public class LoginTask extends AccountRequestTask {

	private Boolean isConnected = null;

	public LoginTask(Context p_ctx, RequestTaskDelegate d, URL url) {
		super(p_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params) {

		super.doInBackground(params);
		// An error object with a message has already cleared the reply in the parent, so the
		// result stays null; false is reached only for an error object without a message.
		if (jSon != null) {
			try {
				if (jSon.has("success")) isConnected = new Boolean(true);
				else {
					// Throws if the response has no "error" object either
					jSon.getJSONObject("error");
					isConnected = new Boolean(false);
				}
			} catch (final JSONException e) {
				// A reply with neither key lands here, leaving the result null and setting a
				// localized internal-error message.
				final RessourceIdentifiers id = RessourceIdentifiers.getMyResourceIdentifiers();
				final Context ctx = w_ctx != null ? w_ctx.get() : null;

				exceptionMsg = (id != null && ctx != null) ? ctx.getString(id.getInternalErrorStringIdentifier()) : e.toString();
			} catch (final Exception e) {
				final RessourceIdentifiers id = RessourceIdentifiers.getMyResourceIdentifiers();
				final Context ctx = w_ctx != null ? w_ctx.get() : null;

				exceptionMsg = (id != null && ctx != null) ? ctx.getString(id.getInternalErrorStringIdentifier()) : e.toString();
			}
		}
		return null;
	}

	@Override
	public Object getContent() {
		return isConnected;
	}
}
