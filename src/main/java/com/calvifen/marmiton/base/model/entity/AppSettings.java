package com.calvifen.marmiton.base.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the settings of the application for a device
 */
public class AppSettings {
	/**
	 * Key for whether the batch is enabled in the JSONObject containing the settings of the application
	 */
	private static final String JSON_KEY_IS_BATCH_ENABLED = "isBatchEnabled";
    
	/**
	 * Key for whether the Appsflyer is enabled in the JSONObject containing the settings of the application
	 */
	private static final String JSON_KEY_IS_APPSFLYER_ENABLED = "isAppsflyerEnabled";
	
	/**
	 * Key for the center Ad position in the JSONObject containing the settings of the application
	 */
	private static final String JSON_KEY_CENTER_AD_POSITION = "centerAdPosition";
	
	/**
	 * Is true if the batch is enabled for the device
	 */
	private boolean isBatchEnabled;
	
	/**
	 * Is true if the Appsflyer is enabled for the device
	 */
	private boolean isAppsflyerEnabled;
	
	/**
	 * The position of the central ad
	 */
	private int centerAdPosition = 10; // default value
	
	/**
	 * The JSON source of these settings
	 */
	private String jsonSource;
	
	/**
	 * Creates a new instance and sets its initial values by parsing the given JSON string
	 * @param jsonSettings The JSON string containing the settings
	 * @throws JSONException If the parsing of the JSON object went wrong
	 */
	public AppSettings(final String jsonSettings) throws JSONException {
		// The raw string is kept exactly as passed. If it is not valid JSON, the JSONObject
		// constructor throws and no instance is created.
		this.jsonSource = jsonSettings;
		parseJsonObject( new JSONObject(jsonSettings) );
	}
	
	/**
	 * Creates a new instance and sets its initial values by parsing the given JSON object
	 * @param jsonSettings The JSON object containing the settings
	 * @throws JSONException If the parsing of the JSON object went wrong
	 */
	public AppSettings(final JSONObject jsonSettings) throws JSONException {
		// Here the source is regenerated from the object, so its text may differ in key order or
		// spacing from the JSON that was first received.
		this.jsonSource = jsonSettings.toString();
		parseJsonObject(jsonSettings);
	}

	/**
	 * Called by the constructors, parses the JSONObject to create an instance from
	 * @param jsonObject The JSONObject containing data to build the instance
	 * @throws JSONException If the parsing of the JSON object went wrong
	 */
	private void parseJsonObject(final JSONObject jsonObject) throws JSONException {
		// A missing or null key leaves the field at its default: false for the flags, 10 for the
		// ad position. Only the integer 1 turns a flag on; 0, 2 or -1 all give false. A
		// non-numeric value makes getInt throw, and the exception leaves the constructor.
		if (jsonObject.has(JSON_KEY_IS_APPSFLYER_ENABLED) && !jsonObject.isNull(JSON_KEY_IS_APPSFLYER_ENABLED)) {
			isAppsflyerEnabled = (jsonObject.getInt(JSON_KEY_IS_APPSFLYER_ENABLED) == 1 ? true : false);
		}
		if (jsonObject.has(JSON_KEY_IS_BATCH_ENABLED) && !jsonObject.isNull(JSON_KEY_IS_BATCH_ENABLED)) {
			isBatchEnabled = (jsonObject.getInt(JSON_KEY_IS_BATCH_ENABLED) == 1 ? true : false);
		}
		// Any integer is taken as is, with no range check.
		if (jsonObject.has(JSON_KEY_CENTER_AD_POSITION) && !jsonObject.isNull(JSON_KEY_CENTER_AD_POSITION)) {
			centerAdPosition = jsonObject.getInt(JSON_KEY_CENTER_AD_POSITION);
		}
	}
	
	public boolean isBatchEnabled() {
		return isBatchEnabled;
	}

	public void setBatchEnabled(final boolean isBatchEnabled) {
		this.isBatchEnabled = isBatchEnabled;
	}

	public boolean isAppsflyerEnabled() {
		return isAppsflyerEnabled;
	}

	public void setAppsflyerEnabled(final boolean isAppsflyerEnabled) {
		this.isAppsflyerEnabled = isAppsflyerEnabled;
	}

	public int getCenterAdPosition() {
		return centerAdPosition;
	}

	public void setCenterAdPosition(final int centerAdPosition) {
		this.centerAdPosition = centerAdPosition;
	}
	
	public String getJsonSource() {
		return jsonSource;
	}

	public void setJsonSource(final String jsonSource) {
		this.jsonSource = jsonSource;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AppSettings");
		sb.append("{isBatchEnabled=");
		sb.append(isBatchEnabled);
		sb.append(", isAppsflyerEnabled=");
		sb.append(isAppsflyerEnabled);
		sb.append(", centerAdPosition=");
		sb.append(centerAdPosition);
		sb.append("}");
		
		return sb.toString();
	}
	
}
