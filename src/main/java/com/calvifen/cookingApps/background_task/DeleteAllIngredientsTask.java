/*
 * Sends one delete-all-ingredients request and exposes a Boolean that is true only when the reply
 * carries a "success" key.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import java.net.URL;

public class DeleteAllIngredientsTask extends AccountRequestTask {

	private Boolean deletionDone = null;
	
	public DeleteAllIngredientsTask(Context ctx, RequestTaskDelegate d, URL url) {
		super(ctx, d, url);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
	super.doInBackground(params);
		
		// Called just to check if it has worked
		if (jSon != null) {
			deletionDone = new Boolean(jSon.has("success"));
		}
		else {
			// Reached when the request yielded nothing or when the parent cleared an account error
			// reply.
			deletionDone = new Boolean(false);
		}
		return null;
	}
	
	@Override
	public Object getContent() {
		return deletionDone;
	}
}
