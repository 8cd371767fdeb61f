/*
 * Builds carousel categories from JSON: getArrayFromJSONAssets reads the asset carousel.txt as
 * UTF-8, parses data.items, and turns each item into a MustHaveCategory holding an id, a title and
 * a list of picture URLs, from which getThumbnailURL picks one.
 */
package com.calvifen.marmiton.old.datas;

import android.content.Context;

import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MustHaveCategory
{
	protected String id = null;
	protected String title = null;
	protected ArrayList<String> picturePaths = null;
	
	public MustHaveCategory(JSONObject jObj) {
		
		id = JSONDataExtractor.getJSONStringData(jObj, "id");
		title = JSONDataExtractor.getJSONStringData(jObj, "title");
		
		JSONArray picturesArray;
		int nbElem;
		try {
			// getJSONArray throws when "pictures" is absent, so the catch leaves picturePaths
			// null; a bad picture entry likewise discards the whole list.
			picturesArray = jObj.getJSONArray("pictures");
			if (picturesArray == null)
				return;
			nbElem = picturesArray.length();
			picturePaths = new ArrayList<String>();
			for (int i=0; i<nbElem; i++) {
				JSONObject tmpJObj = picturesArray.getJSONObject(i);
				picturePaths.add(JSONDataExtractor.getJSONStringData(tmpJObj, "url"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			picturePaths = null;
		}
	}
	
	public String getId() {
		return (id != null) ? new String(id) : null;
	}
	
	public String getTitle() {
		return (title != null) ? new String(title) : null;
	}
	
	public String getThumbnailURL() {
		if (picturePaths == null)
			return null;
		// Only lists of three or more URLs yield a thumbnail, the second one; for example two
		// pictures return null.
		if (picturePaths.size() > 2)
			return picturePaths.get(1);
		return null;
	}
	
	public static ArrayList<MustHaveCategory> getArrayFromJSONAssets(Context ctx) {
		
	    try {
	        InputStream in = ctx.getAssets().open("carousel.txt");
	        
	        // json is UTF-8 encoded, so we convert it properly :
	        BufferedReader rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
	        StringBuilder sb = new StringBuilder();
	        int cp;
	        try {
	        // Reads one char at a time until read returns -1 at end of stream; the finally closes
	        // the reader even if reading fails.
	        while ((cp = rd.read()) != -1) {
	          sb.append((char) cp);
	        }
	        } finally {
	        	rd.close();
	        }
	        String jsonText = sb.toString();
	        
	        
	        // we pass the JSON to our parser :
	        try {
	        	
	        	// Expects a root object whose "data" object holds an "items" array; a missing key
	        	// or malformed text abandons the whole list.
	        	JSONObject jObj = new JSONObject(jsonText);
	        	JSONObject jsonDataPart = jObj.getJSONObject("data");
	        	JSONArray itemsArray = jsonDataPart.getJSONArray("items");
	        	
	        	int count = itemsArray.length();
	        	ArrayList<MustHaveCategory> arrayToReturn = new ArrayList<MustHaveCategory>();
	        	for (int i=0; i<count; i++) {
	        		jObj = itemsArray.getJSONObject(i);
	        		arrayToReturn.add(new MustHaveCategory(jObj));
	        	}
	        	
	        	
				return arrayToReturn;

			} catch (JSONException e) {
				
				e.printStackTrace();
				
			} 
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	        
	    }
	    
	    // Reached after a read or parse failure, so callers get null rather than a partial list.
	    return null;
	}
}
