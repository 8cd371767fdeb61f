/*
 * Builds the add-to-cookbook URL from login, password, comment, tested flag, recipe identifier and
 * dish type, sends it with account error handling, and reports whether the reply has a "success"
 * key. The four recipe values are also copied into static fields shared across instances, so the
 * static getters return the values of the most recently constructed task.
 */
package com.calvifen.cookingApps.background_task;

import android.content.Context;

import com.calvifen.cookingApps.common.MConfig;

public class AddingRecipeTask extends AccountRequestTask {
	
	protected static String recipeIdentifier = null;
	protected static String commentEncoded = null;
	protected static String recipeTested = null;
	protected static String selectionDishType = null;
	private Boolean addingRecipeDone = null;

	public AddingRecipeTask(Context _ctx, RequestTaskDelegate d, String _recipeIdentifier, String comEncoded, String tested, String _selectionDishType, String login, String pass) {
		super(_ctx, d, MConfig.getInstance(_ctx).getUrlToAddRecipeToMyCookbook(login, pass, comEncoded, tested, _recipeIdentifier, _selectionDishType));
		
		// The URL has already been built by the super call, and copying throws here if any of the
		// four values is null.
		recipeIdentifier = new String(_recipeIdentifier);
		commentEncoded = new String(comEncoded);
		recipeTested = new String(tested);
		selectionDishType = new String(_selectionDishType);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		super.doInBackground(params);
		if (jSon != null) {
			addingRecipeDone = new Boolean(jSon.has("success"));
		}
		else {
			// Also reached on an account error, since the parent clears the reply when it extracts
			// an error message.
			addingRecipeDone = new Boolean(false);
		}
		
		return null;
	}
	
	@Override
	public Object getContent() {
		return addingRecipeDone;
	}
	
	public static String getRecipeIdentifier() {
		return recipeIdentifier != null ? new String(recipeIdentifier) : null;
	}

	public static String getCommentEncoded() {
		return commentEncoded != null ? new String(commentEncoded) : null;
	}
	
	public static String getRecipeTested() {
		return recipeTested != null ? new String(recipeTested) : null;
	}
	
	public static String getSelectionDishType() {
		return selectionDishType != null ? new String(selectionDishType) : null;
	}
}
