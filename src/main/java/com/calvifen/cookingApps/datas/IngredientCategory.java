/*
 * Groups ingredients under a category key and label, in the JSON shape {category:{guid,label},
 * ingredients:[...]}. The JSON constructor reads that shape and toJSONObject writes it back.
 * getMyLocalIngredients loads the user's own category from storage through MSaver, and falls back
 * to an empty category named from a string resource. Added ingredients are stored as copies, while
 * getIngredients returns a new list holding the same Ingredient objects.
 */
package com.calvifen.cookingApps.datas;

import android.content.Context;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientCategory {

	private String					key 				= null;		// Element key which identified it
	private String					name 				= null;		// Element name
	private ArrayList<Ingredient>	ingredients			= null;		// Ingredients list which made the imgred category
	
	/**
	 * A category built from a name has no key; only the JSON constructor sets one.
	 */
	public IngredientCategory(String categoryName) {
		key 			= null;
		name 			= new String(categoryName);	
		ingredients		= new ArrayList<Ingredient>();
	}
	
	public IngredientCategory(JSONObject jSon) {
		// On a JSONException the later steps are skipped: a missing "category" or "ingredients"
		// leaves the list null, and a failing element leaves it partly filled.
		try {
			JSONObject catObj = jSon.getJSONObject("category");
			JSONArray  ingredientsObj = jSon.getJSONArray("ingredients");
			int ingredientsLen = ingredientsObj.length();
			ingredients = new ArrayList<Ingredient>();
			key = catObj.getString("guid");
			name = catObj.getString("label");
			for (int i = 0; i < ingredientsLen; i++) {
				ingredients.add(new Ingredient(ingredientsObj.getJSONObject(i)));
			}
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
	
	public ArrayList<Ingredient> getIngredients() {
		return new ArrayList<Ingredient>(this.ingredients);
	}
	
	public void removeIngredients() {
		if (this.ingredients != null) {
			this.ingredients.clear();
		}
	}

	public void addIngredient(Ingredient ing) {
		if (this.ingredients == null) {
			this.ingredients = new ArrayList<Ingredient>();
		}
		
		this.ingredients.add(new Ingredient(ing));
	}	
	
	public boolean removeIngredient(Ingredient ing) {
		// Ingredient does not override equals, so only the exact instance held in the list is
		// removed, such as one from getIngredient, not the object given to addIngredient.
		return (this.ingredients != null) ? this.ingredients.remove(ing) : false;
	}
	
	public static ArrayList<IngredientCategory> getIngredientsFromInternalJSON(JSONArray jSonArray) {
		
		ArrayList<IngredientCategory> ingredientCat = null;
		
		if (jSonArray == null) {
			ingredientCat = null;
		} else {
			
			int jArrayLen = jSonArray.length(); 
			ingredientCat = new ArrayList<IngredientCategory>();
			
			// A failing element is skipped, so the result can be shorter than the array.
			for (int i = 0; i < jArrayLen; i++) {
				try {
					ingredientCat.add(new IngredientCategory(jSonArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
		}
		
		return ingredientCat;
	}
	
	/**
	 * This methods allows to get local ingredients from storage
	 * @param ctx The current context
	 * @return It returns a list of local ingredients
	 */
	public static IngredientCategory getMyLocalIngredients(Context ctx) {
		JSONObject jObj = MSaver.getInstance(ctx).getJSONObject(ctx, MConfig.MY_LOCAL_INGREDIENTS_FILENAME);
		IngredientCategory ingCats = null;
		// An absent or empty saved object falls back to a new keyless category named from a string
		// resource.
		if (jObj != null && jObj.length() > 0) {
			ingCats = new IngredientCategory(jObj);
		} else {
			ingCats = new IngredientCategory(ctx.getString(RessourceIdentifiers.getMyResourceIdentifiers().getMyPersonnalIngredientsStringId()));
		}
		return ingCats;
	}
	
	public JSONObject toJSONObject() {
		HashMap<String,Object> map = new HashMap<String, Object>();	
		HashMap<String,String> catMap = new HashMap<String, String>();	 
		catMap.put("guid", key);
		catMap.put("label", name);
		map.put("category", new JSONObject(catMap));
		map.put("ingredients", Ingredient.toJSON(this.ingredients));
		return new JSONObject(map);
	}

	/**
	 * Rebuilds the list, keeping only ingredients whose key matches none of the ids, compared
	 * without case; e.g. keys a, B, c with ids b keeps a, c.
	 */
	public void deleteIngredients(ArrayList<String> selectedLocalIngredientsIds) {
		int nbIngredients = this.ingredients.size();
		Ingredient[] ingredientArray = new Ingredient[nbIngredients]; 
		this.ingredients.toArray(ingredientArray);
		this.ingredients = null;
		this.ingredients = new ArrayList<Ingredient>();		

		boolean found = false;
		
		for(int i = 0; i < nbIngredients; i++) {
			found = false;
			Ingredient ing = ingredientArray[i];
			String ingIdOne = ing.getKey();
			Iterator<String> itIng = selectedLocalIngredientsIds.iterator();
			while(itIng.hasNext() && found == false) {
				String ingIdTwo = itIng.next();
				found = ingIdOne.equalsIgnoreCase(ingIdTwo);
			}
			if(!found) {
				ingredients.add(ing);
			}
		}
	}

	public Ingredient getIngredient(int position) {
		// Gives null when there is no list or the position is at or past its end.
		return ( ingredients != null && ingredients.size() > position ) ? this.ingredients.get(position) : null;
	}
	
}
