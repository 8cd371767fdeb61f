/*
 * Sends an ingredient-adding request with account error handling and reports success as a Boolean.
 * It keeps the recipe identifier per task and also in a static slot that every instance shares.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import java.net.URL;

public class AddingIngredientsTask extends AccountRequestTask {

	protected static String lastIdentifierInsertion = null;
	private Boolean addingIngredientsDone = null;
	protected String recipeIdentifier = null;
	
	public AddingIngredientsTask(Context ctx, RequestTaskDelegate d, URL url, String _recipeIdentifier) {
		super(ctx, d, url);
		
		recipeIdentifier = _recipeIdentifier;
		
		lastIdentifierInsertion = null;
		// Each construction overwrites the shared slot, so it holds the identifier of the most
		// recently created task; a null identifier throws here.
		lastIdentifierInsertion = new String(_recipeIdentifier);

	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		if (jSon != null) {
			addingIngredientsDone = new Boolean(jSon.has("success"));
		}
		else {
			addingIngredientsDone = new Boolean(false);
		}
		
		return null;
	}
	
	@Override
	public Object getContent() {
		return addingIngredientsDone;
	}
	
	public String getRecipeIdentifier() {
		return recipeIdentifier;
	}

	public static String getLastIdentifierInsertion() {
		return lastIdentifierInsertion != null ? new String(lastIdentifierInsertion) : null;
	}
}
