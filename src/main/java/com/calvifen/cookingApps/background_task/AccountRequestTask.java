package com.calvifen.cookingApps.background_task;

import android.content.Context;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for account requests. After the shared request runs, a response holding an "error" object
 * is turned into exceptionMsg.
 */
public abstract class AccountRequestTask extends RequestTask {
	
	protected boolean loginError = false;

	public AccountRequestTask(Context _ctx, RequestTaskDelegate d, URL url) {
		super(_ctx, d, url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		
		if (jSon != null) {
			
			if (jSon.has("error")){
				exceptionMsg = manageAccountConnectionError(jSon);
				// Subclasses read a null jSon as failure, so the response is dropped only when a
				// message was found.
				if (exceptionMsg != null) jSon = null;
			}
			
		}
		
		return null;
	}
	
	public String manageAccountConnectionError(JSONObject jSon) {
		
		/*
		 * The JSON response may hold an "error" object with a "message" item.
		 * If so, flag a login error and return that message.
		 */
		String m = null;
		try {
			JSONObject e = jSon.getJSONObject("error");
			if (e != null) {
				loginError = true;
				m = e.getString("message");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return m;
	}
	
	public boolean isLoginError() {
		return loginError;
	}
}
