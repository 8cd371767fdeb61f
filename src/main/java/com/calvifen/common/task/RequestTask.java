package com.calvifen.common.task;

import android.content.Context;

import com.calvifen.common.object.Smart;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * A GET of a JSON web service (the oldest core's RequestTask, which loads it) whose end is told to a
 * RequestTaskListener. The content is the root JSON object unless a subclass says otherwise.
 */
public class RequestTask extends com.calvifen.cookingApps.background_task.RequestTask {
	private RequestTaskListener listener;
	protected WeakReference<Context> weakContext;

	public RequestTask(Context _ctx, RequestTaskListener listener, URL url) {
		super(_ctx, null, url);
		this.weakContext = w_ctx;
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		RequestTaskListener listener = this.listener;
		this.listener = null;
		if (listener != null) {
			listener.onTaskEnd(this);
		}
	}

	@Override
	public Object getContent() {
		return getRootFile();
	}

	public URL getUrl() {
		return targetURL;
	}

	/** The "adServer" placement of the answer, if it had one. */
	@Override
	public Smart getSmartAdInformationObject() {
		try {
			if (jSon != null && jSon.has("data") && jSon.getJSONObject("data").has("adServer")) {
				return new Smart(jSon.getJSONObject("data").getJSONObject("adServer"));
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
