/*
 * Sends a request to a given URL with no context or delegate and reports, as a Boolean, whether
 * the reply has a "d" key.
 */
package com.calvifen.cookingApps.background_task;

import java.net.URL;

public class MediameterTask extends RequestTask {
	
	private Boolean bool = null;

	public MediameterTask(URL url) {
		targetURL = url;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		bool = new Boolean(jSon != null ? jSon.has("d") : false);
		return null;
	}
	
	@Override
	protected void finalize() {
		bool = null;
		try {
			super.finalize();
		} catch (Throwable e) {}
	}
	
	@Override
	public Object getContent() {
		return bool;
	}
}
