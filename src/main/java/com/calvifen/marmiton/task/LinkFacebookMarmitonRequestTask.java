/*
 * Boolean request task that reads the FacebookId query value out of its URL at construction, so
 * the caller can retrieve it later with getIdFacebook.
 */
package com.calvifen.marmiton.task;

import android.content.Context;

import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;

import java.net.URL;

public class LinkFacebookMarmitonRequestTask extends BooleanRequestTask {

		protected String idFacebook = null;
		
		public LinkFacebookMarmitonRequestTask(Context _ctx,BooleanRequestTaskListener listener, URL url,String successMessage, String errorMessage) {
			super(_ctx, listener, url,successMessage,errorMessage);
			
			String urlString = url.toString();
			if (urlString!=null) { 
				// Splitting on '?' and '&' turns path?a=1&FacebookId=42 into [path, a=1,
				// FacebookId=42], so idFacebook becomes "42". It stays null when no part contains
				// the key, and the value is not URL-decoded.
				String[] split = urlString.split("[?&]");
				for(int i=0;i<split.length;i++) {
					String tmp = split[i];
					if (tmp.contains("FacebookId=")) {
						idFacebook = tmp.replace("FacebookId=","");
						break;
					}
				}
			}
		}


		public String getIdFacebook() {
			return idFacebook;
		}
	
}
