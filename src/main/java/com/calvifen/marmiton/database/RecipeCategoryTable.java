/*
 * Defines the recipe category table's name, its column names and its create statement, plus static
 * hooks that create the table on a given database and, on a version change, drop and recreate it.
 * The provider builds its category queries and its column check from these constants.
 */
package com.calvifen.marmiton.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RecipeCategoryTable {

    public static final String TABLE_RECIPE_CATEGORY = "recipe_category";

    // Column Categories

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_RECIPE_CATEGORY_TOKEN = "token";

    public static final String COLUMN_RECIPE_CATEGORY_LABEL = "label";

    /**
     * guid is text, not null, and has no default, so an insert without it fails; the provider's
     * item URIs for categories filter on this column.
     */
    public static final String COLUMN_RECIPE_CATEGORY_GUID = "guid";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_RECIPE_CATEGORY + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_RECIPE_CATEGORY_TOKEN
            + " text, " + COLUMN_RECIPE_CATEGORY_LABEL
            + " text, " + COLUMN_RECIPE_CATEGORY_GUID
            + " text not null " + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.w(RecipeCategoryTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Drops the table and all its rows before recreating it, so any version change loses the
        // stored categories.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECIPE_CATEGORY);
        onCreate(database);
    }

}
