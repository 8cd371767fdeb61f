/*
 * Models one selectable ingredient, keyed and named. It is built from a plain name with a random
 * UUID key, from a JSON object with "guid" and "title", or by copying another ingredient. toJSON
 * writes a list back in the same guid/title shape the JSON constructor reads.
 */
package com.calvifen.cookingApps.datas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ingredient {
	
	private String					key 				= null;		// Element key which identified it
	private String					name 				= null;		// Element name
	private boolean					selected			= false;	// If the element is selected by the user or not

	/**
	 * Copies key and name only, so the copy starts unselected whatever the source's state.
	 */
	public Ingredient(Ingredient ing) {
		this.key 		=  ing.key 	  != null ? new String(ing.key)  : null;
		this.name 		=  ing.name   != null ? new String(ing.name)  : null;
	}

	public Ingredient(String s) {
		this.name = new String(s);
		this.key = UUID.randomUUID().toString();
		this.selected = false;	
	}
	
	public Ingredient(JSONObject jSON) {

		// A missing "guid" throws before "title" is read, so both fields stay null.
		try {
			this.key = jSON.getString("guid");
			this.name = jSON.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public String getKey() {
		return new String(key);
	}
	
	public String getName() {
		return new String(name);
	}
	
	public boolean getSelected() {
		return this.selected;
	}	
	
	public void setSelected (boolean _selected) {
		this.selected = _selected;
	}	
	
	public static JSONArray toJSON(ArrayList<Ingredient> ingredients) {
		ArrayList<JSONObject> array = new ArrayList<JSONObject>();
		// Stays null, not an empty array, when the list is null; an empty list gives an empty
		// JSONArray.
		JSONArray result = null;
		if(ingredients != null) {
			Iterator<Ingredient> itIng = ingredients.iterator();
			while(itIng.hasNext()) {
				Ingredient ingredient = itIng.next();
				HashMap<String,String> mapValue = new HashMap<String, String>();			
				mapValue.put("guid", ingredient.key);
				mapValue.put("title", ingredient.name);
				array.add(new JSONObject(mapValue));
			}
			result = new JSONArray(array);
		}
		return result;
	}
	
	public boolean getIsLocal() {
		return false;
	}
}
