/*
 * Runs the RequestTask base download in the background, then flattens the "items" groups of a
 * great-classic detail into one list that mixes section headers and recipes. Each group's "Key"
 * chooses a classic or a variant header string, and the recipes in that group's "Value" follow the
 * header in order. The Smart from "adServer" and the mixed list are read back through the getters
 * once the background work is done.
 */
package com.calvifen.marmiton.task;

import android.content.Context;

import com.calvifen.common.object.Smart;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.SectionItem;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GreatClassicRecipesRequestTask extends RequestTask {

    private Smart smart;
	/**
	 * Holds SectionItem and Recipe entries in display order; it is null until "items" has been
	 * reached.
	 */
	private ArrayList<Object> greatClassicObjects;
	
	
	
	public GreatClassicRecipesRequestTask(Context _ctx,RequestTaskListener listener, URL url) {
		super(_ctx, listener, url);
	}

	
	
	
	@Override
	protected Void doInBackground(Void... params) {
		// The inherited jSon field is examined only after the parent's background work returns;
		// when it is null nothing is parsed and both getters return null.
		super.doInBackground(params);
		
	try {
			
			
			if (jSon!=null) {
				
				JSONObject jsonData = jSon.getJSONObject("data");
                if(jsonData.has("adServer")){
                    JSONObject jsonSmart = jsonData.getJSONObject("adServer");
                    smart = new Smart(jsonSmart);
                }
				JSONArray jsonArray = jsonData.getJSONArray("items");
				if (jsonArray!=null) {
					int lenght = jsonArray.length();
					greatClassicObjects = new ArrayList<Object>();
					for (int i=0;i<lenght;i++) {						
						JSONObject jsonGreatClassicRecipes = jsonArray.getJSONObject(i);
						JSONArray jsonArrayRecipes = jsonGreatClassicRecipes.getJSONArray("Value");
						if (jsonArrayRecipes!=null) {
	                        int lenghtGreatClassic = jsonArrayRecipes.length();
                            // Empty groups get no header, so a header is always followed by at
                            // least one recipe.
                            if (lenghtGreatClassic != 0) {

                                String key = jsonGreatClassicRecipes.getString("Key");
                                Context ctx = null;
                                if (weakContext != null) {
                                    ctx = weakContext.get();
                                }
                                // If the weakly held context has been released, the headers are
                                // skipped but the group's recipes are still added.
                                if (ctx != null) {
                                    SectionItem item;
                                    // Any key without the substring "classic" counts as a variant
                                    // group. Example: groups {Key "classic", 2 recipes} and {Key
                                    // "variant", 1 recipe} give [classic header, r1, r2, variant
                                    // header, r3].
                                    if (key != null && !key.contains("classic")) {
                                        greatClassicObjects.add(item = new SectionItem(ctx.getString(R.string.activity_great_classic_detail_variant_recipes)));
                                    } else {
                                        greatClassicObjects.add(item = new SectionItem(ctx.getString(R.string.activity_great_classic_detail_classic_recipes)));
                                    }
                                }
                            }
							for (int j=0;j<lenghtGreatClassic;j++) {
								JSONObject jsonGreatClassicRecipe = jsonArrayRecipes.getJSONObject(j);								
								Recipe recipe = new Recipe(jsonGreatClassicRecipe);
								greatClassicObjects.add(recipe);								
							}
						}
					}
				}
			}
	
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    public Smart getSmart() {
        return smart;
    }

    public ArrayList<Object> getGreatClassicObjects() {
		return greatClassicObjects;
	}
}
