/*
 * Defines the schema of the ingredient-category table, where each row links an ingredient guid to
 * a category guid and label, all three required. It creates the table, or rebuilds it, when its
 * database helper asks.
 */
package com.calvifen.marmiton.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IngredientCategoryTable {
	// Database table
	public static final String TABLE_INGREDIENT_CATEGORY = "ingredientcategory";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_INGREDIENT_CATEGORY_INGREDIENT_GUID = "ingredient_guid";
	public static final String COLUMN_INGREDIENT_CATEGORY_GUID = "guid";
	public static final String COLUMN_INGREDIENT_CATEGORY_LABEL = "label";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
	      + TABLE_INGREDIENT_CATEGORY + "(" + COLUMN_ID
	      + " integer primary key autoincrement, "
	      + COLUMN_INGREDIENT_CATEGORY_INGREDIENT_GUID + " text not null, " 
	      + COLUMN_INGREDIENT_CATEGORY_GUID + " text not null, "
	      + COLUMN_INGREDIENT_CATEGORY_LABEL + " text not null "
	      + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
	      int newVersion) {
		Log.w(IngredientCategoryTable.class.getName(),
		      "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		// Upgrading drops the table and recreates it empty, so any stored categories are lost
		// whatever the old and new versions are.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_INGREDIENT_CATEGORY);
		onCreate(database);
	}
}
