package com.calvifen.cookingApps.datas;

import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;

import org.json.JSONObject;

/** This class represents the videos that can be associate with the awesome cooking woman application. */
public class Video implements Cloneable
{
	protected String difficulty = null;
	protected String guid = null;
	protected int timeInSec = 0;
	protected String sdURL = null;
	protected String hdURL = null;
	protected String title = null;
	protected String desc = null;
	protected String thumbnail = null;
	protected String poster = null;
	
	/**
	 * Create an associated video from a JSON object.
	 * @param jObj is the json object that contains the video to create.
	 */
	public Video(JSONObject jObj)
	{
		// A null object leaves every string null and the time at 0.
		if(jObj != null)
		{
			difficulty = JSONDataExtractor.getJSONStringData(jObj, "difficulty");
			timeInSec = JSONDataExtractor.getJSONIntData(jObj, "duration");
			guid = JSONDataExtractor.getJSONStringData(jObj, "guid");
			sdURL = JSONDataExtractor.getJSONStringData(jObj, "sdURL");
			hdURL = JSONDataExtractor.getJSONStringData(jObj, "hdURL");
			title = JSONDataExtractor.getJSONStringData(jObj, "title");
			desc = JSONDataExtractor.getJSONStringData(jObj, "text");
			thumbnail = JSONDataExtractor.getJSONStringData(jObj, "thumbnail");
			poster = JSONDataExtractor.getJSONStringData(jObj, "sdPosterURL");
		}
	}
	
	@Override
	public Video clone()
	{
		Video video;
		
		try
		{
			// super.clone copies every field; the strings are then copied again below. title keeps
			// the reference copied by super.clone.
			video = (Video)super.clone();
			if(video != null)
			{
				video.difficulty = (difficulty != null) ? new String(difficulty) : null;
				video.guid = (guid != null) ? new String(guid) : null;
				video.sdURL = (sdURL != null) ? new String(sdURL) : null;
				video.hdURL = (hdURL != null) ? new String(hdURL) : null;
				video.desc = (desc != null) ? new String(desc) : null;
				video.thumbnail = (thumbnail != null) ? new String(thumbnail) : null;
				video.poster = (poster != null) ? new String(poster) : null;
				video.timeInSec = timeInSec;
			}
		}
		catch(CloneNotSupportedException cException)
		{
			cException.printStackTrace();
			// Since Video implements Cloneable this branch is not reached, but callers would get
			// null if it were.
			video = null;
		}
		return(video);
	}
	
	/**
	 * Gets the GUID of the video.
	 * @return A copy of the guid of the video.
	 */
	public String getIdentifier()
	{
		return((guid != null) ? new String(guid) : null);
	}
	
	/**
	 * Gets the thumbnail image URL.
	 * @return A copy of the thumbmail image URL.
	 */
	public String getThumbnailURL()
	{
		return((thumbnail != null) ? new String(thumbnail) : null);
	}
	
	/**
	 * Gets the title of the video.
	 * @return A copy of the title of the video.
	 */
	public String getTitle()
	{
		return((title != null) ? new String(title) : null);
	}
	
	/**
	 * Gets the description of the video.
	 * @return A copy of the description of the video.
	 */
	public String getDesc()
	{
		return((desc != null) ? new String(desc) : null);
	}
	
	/**
	 * Gets the video URL.
	 * @return A copy of the video URL.
	 */
	public String getVideoURL()
	{
		// Prefers the SD URL and falls back to HD. Returns null only when both are absent.
		String urlPath = null;
		urlPath = (sdURL != null) ? new String(sdURL) : null;
		urlPath = (urlPath != null) ? urlPath : ((hdURL != null) ? new String(hdURL) : null); 
		return(urlPath);
	}
	
	/**
	 * Get the supposed time of the video
	 * @return the supposed time of the video
	 */
	public int getTime() {
		// Value read from "duration", or 0 when no JSON object was given.
		return timeInSec;
	}
}
