/*
 * Runs the RequestTask base download, then collects into one flat list the pictures from every
 * "items" entry whose "name" contains "320x480". It also keeps the Smart built from "adServer".
 * Both are read back through the getters after the background work.
 */
package com.calvifen.marmiton.task;

import android.content.Context;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.object.Picture;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturesRequestTask extends RequestTask {

	protected ArrayList<Picture> pictures = null;
    private Smart smart;

	public PicturesRequestTask(Context _ctx, RequestTaskListener listener, URL url) {
		super(_ctx, listener, url);		
	}		

	@Override
	protected Void doInBackground(Void... params) {
		super.doInBackground(params);	
			
		try {
			
			if (jSon != null) {
				
				JSONObject jData = jSon.getJSONObject("data");
				if(jData!=null) {
                    // Here "adServer" is required: when it is absent, the JSONException skips the
                    // rest of the parsing and pictures stays null.
                    JSONObject jsonSmart = jData.getJSONObject("adServer");
                    smart = new Smart(jsonSmart);
					JSONArray jItems = jData.getJSONArray("items");
					if (jItems!=null) {
						int length = jItems.length();
						pictures = new ArrayList<Picture>();

						for(int i=0; i < length; i++) {
							JSONArray jPictures = jItems.getJSONObject(i).getJSONArray("picture");

							int lengthPicture = jPictures.length();

							for (int j=0; j<lengthPicture; j++) {
								JSONObject jsonPicture = jPictures.getJSONObject(j);
								// Example: an item with pictures named "a_320x480" and "a_640x960"
								// adds only the first one.
								if(jsonPicture.getString("name").contains("320x480")) {
									pictures.add(new Picture(jsonPicture));
								}
							}
						}
					}
				}				
			}
			
			
		} catch (JSONException e) {				
			e.printStackTrace();
		}
		
		return null;
	}	
	
	public ArrayList<Picture> getPictures() {
		return pictures;
	}

    public Smart getSmart() {
        return smart;
    }
}
