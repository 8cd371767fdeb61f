/*
 * Defines the schema of the ingredient table and creates or rebuilds it for its database helper.
 * Only the title is required; guid and quantity may be null.
 */
package com.calvifen.marmiton.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IngredientTable {
	// Database table
	public static final String TABLE_INGREDIENT = "ingredient";
	public static final String COLUMN_ID = "_id";
	/**
	 * Nullable; the shopping list adapter counts an ingredient with a null guid as a personal one.
	 */
	public static final String COLUMN_INGREDIENT_GUID = "guid";
	public static final String COLUMN_INGREDIENT_TITLE = "title";
	public static final String COLUMN_INGREDIENT_CATEGORY= "category";
	public static final String COLUMN_INGREDIENT_QUANTITY = "quantity";
	/**
	 * Defaults to 0, so a row inserted without this column starts unselected.
	 */
	public static final String COLUMN_INGREDIENT_SELECTED= "selected";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
	      + TABLE_INGREDIENT + "(" + COLUMN_ID
	      + " integer primary key autoincrement, "
	      + COLUMN_INGREDIENT_GUID + " text, "
	      + COLUMN_INGREDIENT_TITLE + " text not null, "
	      + COLUMN_INGREDIENT_QUANTITY + " text, "
	      + COLUMN_INGREDIENT_SELECTED + " boolean not null default 0 "
	      + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
	      int newVersion) {
		Log.w(IngredientTable.class.getName(),
		      "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		// Drops and recreates the table, so all saved ingredients are lost on any version change.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_INGREDIENT);
		onCreate(database);
	}
}
