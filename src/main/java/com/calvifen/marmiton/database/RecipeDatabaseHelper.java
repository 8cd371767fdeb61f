package com.calvifen.marmiton.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Uses its own database file, separate from the category database.
 */
public class RecipeDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "recipetable.db";
	/**
	 * Raising this runs onUpgrade, which drops the whole shopping list.
	 */
	private static final int DATABASE_VERSION = 1;

	public RecipeDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		RecipeTable.onCreate(database);
	}

	// Method is called during an upgrade of the database,
	// e.g. if you increase the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
	      int newVersion) {
		RecipeTable.onUpgrade(database, oldVersion, newVersion);
	}
}
