/*
 * Reads a named field from a JSONObject without throwing. Strings come back null when the field is
 * absent or holds empty or "null" text; integers come back 0 when the field is absent or not
 * numeric. Both return null when the object or the name is null.
 */
package com.calvifen.cookingApps.common_core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataExtractor {

	public static String getJSONStringData(JSONObject jSonObj, String param) {
		String res = null;
		try {
			if (jSonObj!=null && param != null) {
				res = jSonObj.getString(param);
				if (res.equalsIgnoreCase("null") || res.equalsIgnoreCase("")) res =null; 
			}
		} 
		catch (JSONException e) {
			res=null;
		}
		return res;
	}
	
	public static Integer getJSONIntData(JSONObject jSonObj, String param) {
		Integer res = null;
		try {
			if (jSonObj != null && param != null) {
				res = jSonObj.getInt(param);
				if (param==null || res==null) res=0; 
			}
		} 
		catch (JSONException e) {
			res = 0;
		}
		return res;
	}
}
