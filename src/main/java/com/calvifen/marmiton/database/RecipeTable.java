/*
 * Defines the recipe table: its name, one constant per column, and the create statement built from
 * them, with static create and upgrade hooks that take an open SQLiteDatabase. The provider uses
 * these constants for its recipe URIs, selections and projection check, so a column added here
 * must also appear in the provider's recipe column list.
 */
package com.calvifen.marmiton.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class RecipeTable {

    public static final String TABLE_RECIPE = "recipe";

    // Columns

    public static final String COLUMN_ID = "_id";

    /**
     * Declared as integer not null default 0, so an insert without it stores 0, which matches the
     * value the provider's getKey falls back to.
     */
    public static final String COLUMN_RECIPE_ID = "id";

    public static final String COLUMN_RECIPE_CARBOHYDRATES = "carbohydrates";

    public static final String COLUMN_RECIPE_CALORIES = "calories";

    public static final String COLUMN_RECIPE_FAT = "fat";

    public static final String COLUMN_RECIPE_AUTHORID = "authorid";

    public static final String COLUMN_RECIPE_PROTEIN = "protein";

    public static final String COLUMN_RECIPE_COST = "cost";

    public static final String COLUMN_RECIPE_DIFFICULTY = "difficulty";

    public static final String COLUMN_RECIPE_RATING = "rating";

    public static final String COLUMN_RECIPE_RATINGCOUNT = "ratingcount";

    public static final String COLUMN_RECIPE_LIKES = "likes";

    /**
     * The boolean columns are stored by SQLite as integers and default to 0, read as false.
     */
    public static final String COLUMN_RECIPE_TESTED = "tested";

    public static final String COLUMN_RECIPE_WITHALCOHOL = "withalcohol";

    public static final String COLUMN_RECIPE_CANCOMMENT = "cancomment";

    public static final String COLUMN_RECIPE_VEGETARIAN = "vegetarian";

    /**
     * guid, pageURL and title are not null with no default, so insertOrThrow rejects a row that
     * lacks any of them.
     */
    public static final String COLUMN_RECIPE_GUID = "guid";

    public static final String COLUMN_RECIPE_PRIVATECOMMENT = "privateComment";

    public static final String COLUMN_RECIPE_PAGEURL = "pageURL";

    public static final String COLUMN_RECIPE_INGREDIENTLIST = "ingredientList";

    public static final String COLUMN_RECIPE_PREPARATIONLIST = "preparationList";

    public static final String COLUMN_RECIPE_SERVINGS = "servings";

    public static final String COLUMN_RECIPE_TEXT = "text";

    public static final String COLUMN_RECIPE_AUTHOR = "author";

    public static final String COLUMN_RECIPE_COOKINGTIME = "cookingTime";

    public static final String COLUMN_RECIPE_PREPARATIONTIME = "preparationTime";

    public static final String COLUMN_RECIPE_TITLE = "title";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_RECIPE + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_RECIPE_ID
            + " integer not null default 0, " + COLUMN_RECIPE_CARBOHYDRATES
            + " integer default 0, " + COLUMN_RECIPE_CALORIES
            + " integer default 0, " + COLUMN_RECIPE_FAT
            + " integer default 0, " + COLUMN_RECIPE_AUTHORID
            + " integer default 0, " + COLUMN_RECIPE_PROTEIN
            + " integer default 0, " + COLUMN_RECIPE_COST
            + " integer default 0, " + COLUMN_RECIPE_DIFFICULTY
            + " integer default 0, " + COLUMN_RECIPE_RATING
            + " integer default 0, " + COLUMN_RECIPE_RATINGCOUNT
            + " integer default 0, " + COLUMN_RECIPE_LIKES
            + " integer default 0, " + COLUMN_RECIPE_TESTED
            + " boolean not null default 0, " + COLUMN_RECIPE_WITHALCOHOL
            + " boolean not null default 0, "

            + COLUMN_RECIPE_CANCOMMENT
            + " boolean not null default 0, " + COLUMN_RECIPE_VEGETARIAN
            + " boolean not null default 0, " + COLUMN_RECIPE_GUID
            + " text not null, " + COLUMN_RECIPE_PRIVATECOMMENT
            + " text, " + COLUMN_RECIPE_PAGEURL
            + " text not null, " + COLUMN_RECIPE_INGREDIENTLIST
            + " text, " + COLUMN_RECIPE_PREPARATIONLIST
            + " text, " + COLUMN_RECIPE_SERVINGS
            + " text, " + COLUMN_RECIPE_TEXT
            + " text, " + COLUMN_RECIPE_AUTHOR
            + " text, " + COLUMN_RECIPE_COOKINGTIME
            + " text, " + COLUMN_RECIPE_PREPARATIONTIME
            + " text, " + COLUMN_RECIPE_TITLE
            + " text not null " + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        Log.w(RecipeTable.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Drops the table and every row before recreating it, whatever the two versions are;
        // oldVersion and newVersion only reach the log line.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECIPE);
        onCreate(database);
    }

}
