/*
 * Links two recipes as one row of a join table, with a generated id and two foreign recipe columns
 * named by the constants. The package-private no-argument constructor serves ORMLite when it reads
 * rows.
 */
package com.calvifen.marmiton.base.model.entity;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.field.DatabaseField;

@DatabaseTable
public class RecipeRecipe {

	RecipeRecipe(){}
	
	public static final String DATABASE_FIELD_NAME_ASSOCIATING_RECIPE_ID = "associating_recipe_id";
	public static final String DATABASE_FIELD_NAME_ASSOCIATED_RECIPE_ID = "associated_recipe_id";
	
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(foreign = true, columnName = DATABASE_FIELD_NAME_ASSOCIATING_RECIPE_ID)
	private Recipe associatingRecipe;
	
	@DatabaseField(foreign = true, columnName = DATABASE_FIELD_NAME_ASSOCIATED_RECIPE_ID)
	private Recipe associatedRecipe;
	
	/**
	 * Takes the associated recipe first and the associating one second.
	 */
	public RecipeRecipe(Recipe associated, Recipe associating){
		associatedRecipe = associated;
		associatingRecipe = associating;
	}
}
