package com.calvifen.marmiton.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Uses its own database file, separate from the ingredient database.
 */
public class IngredientCategoryDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ingredientcategorytable.db";
	/**
	 * Raising this runs onUpgrade, which drops every stored category row.
	 */
	private static final int DATABASE_VERSION = 1;

	public IngredientCategoryDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		IngredientCategoryTable.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
	      int newVersion) {
		IngredientCategoryTable.onUpgrade(database, oldVersion, newVersion);
	}
}
