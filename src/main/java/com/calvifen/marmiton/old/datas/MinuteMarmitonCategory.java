/*
 * Holds a named, tokened category of minute videos, filled from a JSON array by setVideos; getters
 * hand out fresh copies of strings and videos.
 */
package com.calvifen.marmiton.old.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinuteMarmitonCategory
{
	protected ArrayList<MarmitonMinuteVideo> videos = null;
	
	protected String name = null;
	protected String token = null;
	
	/**
	 * Both arguments must be non-null; videos stays null until setVideos gets a non-empty array.
	 */
	public MinuteMarmitonCategory(String _name, String _token) {
		name = new String(_name);
		token = new String(_token);
		videos = null;
	}
	
	/**
	 * A null or empty array leaves videos as it was; an entry that fails to read is logged and
	 * skipped, so the list can be shorter than the array.
	 */
	public void setVideos(JSONArray array) {
		
		if (array != null) {
			int length = array.length();
			
			if (length > 0) {
				videos = new ArrayList<MarmitonMinuteVideo>();
				
				for (int i=0; i<length; i++) {
					
					try {
						JSONObject obj = array.getJSONObject(i);
						videos.add(new MarmitonMinuteVideo(obj, "url", "pageUrl"));
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public String getToken() {
		return new String(token);
	}
	
	public String getName() {
		return new String(name);
	}
	
	public ArrayList<MarmitonMinuteVideo> getVideos() {
		ArrayList<MarmitonMinuteVideo> c_videos = new ArrayList<MarmitonMinuteVideo>();
		
		for (MarmitonMinuteVideo m : videos)
			c_videos.add(m.copy());
		return c_videos;
		
	}
}
