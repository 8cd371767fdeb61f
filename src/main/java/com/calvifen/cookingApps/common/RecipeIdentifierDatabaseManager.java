package com.calvifen.cookingApps.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvifen.cookingApps.datas.Recipe;

public class RecipeIdentifierDatabaseManager 
{
	private static final int NUM_COL_ID = 0;
	private static final int NUM_COL_RECIPE_ID = 1;
	private static final int NUM_COL_TITLE = 2;
	private static final String NOM_BDD = "my_recipes.db";
	private static final int VERSION_BDD = 1;

	protected static final String TABLE_RECIPES_ID = "table_recipe_id";
	protected static final String COL_ID = "ID";
	/**
	 * The column is named "ISBN". The literal "ISBN = ?" in isRecipeInDatabase depends on this
	 * exact name.
	 */
	protected static final String COL_RECIPE_ID = "ISBN";
	protected static final String COL_TITLE = "Title";

	private SQLiteDatabase bdd = null;

	private RecipeIdentifierBaseSQLite maBaseSQLite = null;

	public RecipeIdentifierDatabaseManager(Context context)
	{
		//On créer la BDD et sa table
		maBaseSQLite = new RecipeIdentifierBaseSQLite(context, NOM_BDD, null, VERSION_BDD);
	}

	/**
	 * open() must be called first. Until then the inserts and clearTable return 0,
	 * isRecipeInDatabase returns false, and close and removeRecipeWithID throw.
	 */
	public void open(){
		//on ouvre la BDD en écriture
		bdd = maBaseSQLite.getWritableDatabase();
	}

	public void close(){
		//on ferme l'accès à la BDD
		bdd.close();
	}

	public SQLiteDatabase getBDD(){
		return bdd;
	}

	public long insertRecipeIdentifier(String rIdentifier){
		//Création d'un ContentValues (fonctionne comme une HashMap)
		ContentValues values = new ContentValues();
		//on lui ajoute une valeur associée à une clé (qui est le nom de la colonne dans laquelle on veut mettre la valeur)
		values.put(COL_TITLE, "");
		values.put(COL_RECIPE_ID, rIdentifier);
		//on insère l'objet dans la BDD via le ContentValues
		return(bdd != null) ? bdd.insert(TABLE_RECIPES_ID, null, values) : 0;
	}

	public long insertRecipeIdentifier(Recipe recipe){
		//Création d'un ContentValues (fonctionne comme une HashMap)
		ContentValues values = new ContentValues();
		//on lui ajoute une valeur associée à une clé (qui est le nom de la colonne dans laquelle on veut mettre la valeur)
		values.put(COL_TITLE, recipe.getTitle());
		values.put(COL_RECIPE_ID, recipe.getIdentifier());
		//on insère l'objet dans la BDD via le ContentValues
		return(bdd != null) ? bdd.insert(TABLE_RECIPES_ID, null, values) : 0;
	}

	public boolean isRecipeInDatabase(String id)
	{
		boolean res = false;

		if (bdd != null)
		{
			// Matches the id exactly with '=', as removeRecipeWithID does.
			Cursor c = bdd.query(TABLE_RECIPES_ID, new String[] { COL_ID, COL_RECIPE_ID, COL_TITLE }, "ISBN = ?", new String[] { String.valueOf(id) }, null, null, null);
			res = c.getCount() > 0 ? true : false;
			c.close();
		}
		return res;
	}

	public int removeRecipeWithID(String id)
	{
		return(bdd.delete(TABLE_RECIPES_ID, COL_RECIPE_ID + " = ?", new String[] { String.valueOf(id) }));
	}

	public int clearTable()
	{
		return (bdd != null ? bdd.delete(TABLE_RECIPES_ID, null, null) : 0);
	}
}
