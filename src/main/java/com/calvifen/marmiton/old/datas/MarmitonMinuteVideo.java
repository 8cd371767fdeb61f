package com.calvifen.marmiton.old.datas;

import android.text.TextUtils;

import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;

import org.json.JSONObject;

public class MarmitonMinuteVideo
{
	protected int id = 0;
	protected int duration = 0;
	protected String title = null;
	protected String thumbnail = null;
	protected String url = null;
	protected String pageURL = null;
	
	/**
	 * Copy constructor: any null String field stays null in the copy.
	 */
	public MarmitonMinuteVideo(MarmitonMinuteVideo marmitonMinuteVideo)
	{
		id = marmitonMinuteVideo.id;
		duration = marmitonMinuteVideo.duration;
		pageURL = (marmitonMinuteVideo.pageURL != null) ? new String(marmitonMinuteVideo.pageURL) : null;
		title = (marmitonMinuteVideo.title != null) ? new String(marmitonMinuteVideo.title) : null;
		thumbnail = (marmitonMinuteVideo.thumbnail != null) ? new String(marmitonMinuteVideo.thumbnail) : null;
		url = (marmitonMinuteVideo.url != null) ? new String(marmitonMinuteVideo.url) : null;
	}
	
	public MarmitonMinuteVideo(JSONObject obj, String vURLField, String pageURLField)
	{	
		id = JSONDataExtractor.getJSONIntData(obj, "videoId");
		duration = JSONDataExtractor.getJSONIntData(obj, "duration");
		
		pageURL = JSONDataExtractor.getJSONStringData(obj, pageURLField);
		title = JSONDataExtractor.getJSONStringData(obj, "title");
		thumbnail = JSONDataExtractor.getJSONStringData(obj, "thumbnail");
		
		url = JSONDataExtractor.getJSONStringData(obj, "hlsURL");	// if hlsURL exists, we will use it ! otherwise we use vURLField...
		// TextUtils.isEmpty counts both null and "" as missing, so either case falls back to
		// vURLField.
		if (TextUtils.isEmpty(url))
			url = JSONDataExtractor.getJSONStringData(obj, vURLField);
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @return the pageURL
	 */
	public String getPageURL() {
		// Getters hand out a fresh String, or null when the field was never set.
		return (pageURL != null) ? new String(pageURL) : null;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return (title != null) ? new String(title) : null;
	}

	/**
	 * @return the thumbnail
	 */
	public String getThumbnail() {
		return (thumbnail != null) ? new String(thumbnail) : null;
	}

	/**
	 * @return the url
	 */
	public String getURL() {
		return (url != null) ? new String(url) : null;
	}
	
	/**
	 * @return the ID
	 */
	public int getIdentifier() {
		return id;
	}
	
	/**
	 * Returns an independent copy, built by the copy constructor.
	 */
	public MarmitonMinuteVideo copy() {
		return new MarmitonMinuteVideo(this);
	}
}
