package com.calvifen.cookingApps.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the recipes saved in "my recipes": one table of recipe ids and titles
 * (RecipeIdentifierDatabaseManager reads and writes it).
 */
public class RecipeIdentifierBaseSQLite extends SQLiteOpenHelper {
	private static final String CREATE_BDD = "CREATE TABLE " + RecipeIdentifierDatabaseManager.TABLE_RECIPES_ID + " ("
			+ RecipeIdentifierDatabaseManager.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ RecipeIdentifierDatabaseManager.COL_RECIPE_ID + " TEXT NOT NULL, "
			+ RecipeIdentifierDatabaseManager.COL_TITLE + " TEXT);";

	public RecipeIdentifierBaseSQLite(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BDD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + RecipeIdentifierDatabaseManager.TABLE_RECIPES_ID + ";");
		onCreate(db);
	}
}
