package com.calvifen.cookingApps.datas;

import android.util.Log;

import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to represent a dish type in {@link Recipe}
 * @see Recipe
 */
public class RecipeCategory implements java.io.Serializable
{	
	protected String name = null;
	protected String GUID = null;
	protected String token = null;
	
	/**
	 * Copy constructor.
	 * @param category is the category to duplicate.
	 */
	public RecipeCategory(RecipeCategory category)
	{
		// category must not be null. Null fields stay null.
		name = category.getName();
		GUID = category.getGUID();
		token = category.getToken();
	}
	
	/**
	 * Constructor that use three string to build a recipe caterory.
	 * @param _name is the name of the category name.
	 * @param _GUID is the category guid.
	 * @param _token is the category token.
	 */
	public RecipeCategory(final String _name, final String _GUID, final String _token)
	{
		// _name must not be null. GUID and token may be.
		name = new String(_name);
		GUID = (_GUID != null) ? new String(_GUID) : null;
		token = (_token != null) ? new String(_token) : null;
	}
	
	/**
	 * This constructor is used to create a category from a JSON object.
	 * @param jSon is the object that contains a recipe category.
	 * @see com.calvifen.cookingApps.common_core.utils.JSONDataExtractor
	 */
	public RecipeCategory(JSONObject jSon)
	{
		name = JSONDataExtractor.getJSONStringData(jSon, "label");
		GUID = JSONDataExtractor.getJSONStringData(jSon, "guid");
		token = JSONDataExtractor.getJSONStringData(jSon, "token");
	}
	
	/**
	 * Get the name of the category.<br>
	 * <b>Warning:</b> The returned value may be null.
	 * @return A copy of the name of the category.
	 */
	public String getName()
	{
		return((name == null) ? null : new String(name));
	}
	
	/**
	 * Get the GUID of the category.<br>
	 * <b>Warning:</b> The returned value may be null.
	 * @return A copy of the guid of the category.
	 */
	public String getGUID()
	{
		return((GUID == null) ? null : new String(GUID));
	}
	
	/**
	 * Get the token of the category.<br>
	 * <b>Warning:</b> The returned value may be null.
	 * @return A copy of the token of the category.
	 */
	public String getToken()
	{
		return((token == null) ? null : new String(token));
	}
	@Override
	public String toString() {
		// Returns null when the category has no label.
		return getName();
	}
	/**
	 * Put the data of a JSONArray into an array of RecipeCategory.
	 * @param jSonArray is the array in which all the categories are stored.
	 * @return null if jSonArray is not correctly defined.
	 * @return An array of RecipeCategory.
	 */
	public static ArrayList<RecipeCategory> getRecipeCategoryFromInternalJSON(final JSONArray jSonArray)
	{	
		if(jSonArray != null)
		{
			JSONObject jSonObj = null;
			JSONArray jArray = null;
			ArrayList<RecipeCategory> categories = null;
			
			//debug
			Log.i("RecipeCategory", jSonArray.toString());
			// For non-null input the result is never null, and an empty array gives an empty list.
			categories = new ArrayList<RecipeCategory>();

			final int catLen = jSonArray.length();

			for(int i = 0; i < catLen; i++)
			{	
				try
				{
					// Each outer entry has its own try. A failure inside one "Value" array drops
					// the rest of that entry, keeps the categories already added and goes on with
					// the next entry.
					jSonObj = jSonArray.getJSONObject(i);

					jArray = (jSonObj != null) ? jSonObj.getJSONArray("Value") : null;

					final int catLenBis = (jArray != null) ? jArray.length() : 0;	
					
					for(int i1 = 0; i1 < catLenBis; i1++)
					{
						jSonObj = jArray.getJSONObject(i1);
						if(jSonObj != null)
						{
							categories.add(new RecipeCategory(jSonObj.getJSONObject("category")));
						}
					}
				}
				catch(JSONException jException)
				{
					// a malformed entry is skipped, the next one is still read
				}
			}
			
			return(categories);
		}
		//debug
		Log.i("RecipeCategory", "fini");
		return(null);
	}
	
	/**
	 * Test if two category are equal or not, i.e if their GUID are equal or not.
	 * @param rC is the category to compare.
	 * @return true if the two categories are equal, false otherwise.
	 */
	public boolean equals(RecipeCategory rC)
	{
		// Only GUIDs are compared. A category with a null GUID equals nothing, not even itself.
		return(((rC == null) || (GUID == null) || (rC.GUID == null)) ? false : GUID.equals(rC.GUID));
	}
}
