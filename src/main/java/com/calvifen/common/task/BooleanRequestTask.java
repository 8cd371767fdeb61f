package com.calvifen.common.task;

import android.content.Context;
import android.widget.Toast;

import java.net.URL;

/**
 * A web service call that succeeds when its answer holds "success". It shows the success or the error message
 * given (when not null) and tells its listener.
 */
public class BooleanRequestTask extends RequestTask {
	private BooleanRequestTaskListener booleanListener;
	private final String successMessage;
	private final String errorMessage;
	private final Context appContext;

	public BooleanRequestTask(Context ctx, BooleanRequestTaskListener listener, URL url, String successMessage,
			String errorMessage) {
		super(ctx, null, url);
		this.appContext = ctx != null ? ctx.getApplicationContext() : null;
		this.booleanListener = listener;
		this.successMessage = successMessage;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return jSon != null && jSon.has("success");
	}

	@Override
	public Object getContent() {
		return isSuccess();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		boolean success = isSuccess();
		String message = success ? successMessage : errorMessage;
		if (message != null && appContext != null) {
			Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
		}
		BooleanRequestTaskListener listener = booleanListener;
		booleanListener = null;
		if (listener != null) {
			if (success) {
				listener.onSuccess(this);
			} else {
				listener.onError(this);
			}
		}
	}
}
