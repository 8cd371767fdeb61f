/*
 * Exposes four SQLite tables (recipes, recipe categories, ingredients and ingredient categories)
 * to other components through content URIs under one authority. A static UriMatcher turns each
 * incoming URI into a code. Query, insert, bulkInsert, delete and update each switch on that code
 * to pick the table, the helper that opens its database, and a filter: the caller's selection for
 * whole-table URIs, or a clause built from the URI's last numeric segment for item URIs. onCreate
 * must build the four helpers before any other call, because every case dereferences them. Query
 * projections are checked against a per-table column list before any SQL runs, and the write
 * methods notify the resolver on the URI they were given.
 */
package com.calvifen.marmiton.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The system calls onCreate once, then routes resolver calls for the authority below to the
 * overridden methods.
 */
public class MarmitonContentProvider extends ContentProvider
{
    /**
     * Opens the recipe table's database; it is null until onCreate runs and is used by every
     * recipe case.
     */
    private RecipeDatabaseHelper database;

    /**
     * Opens the ingredient table's database for every ingredient case.
     */
    private IngredientDatabaseHelper databaseIngredient;

    /**
     * Opens the recipe category table's database for every recipe category case.
     */
    private RecipeCategoryDatabaseHelper databaseRecipeCategory;

    /**
     * Opens the ingredient category table's database for every ingredient category case.
     */
    private IngredientCategoryDatabaseHelper databaseIngredientCategory;

    /**
     * Matcher codes come in pairs: each odd value names a whole table and the next even value
     * names the same table with a trailing numeric id. Each switch below handles the pair for each
     * table it supports.
     */
    private static final int TABLE_RECIPE_CODE = 1;

    private static final int TABLE_RECIPE_CODE_ID = 2;

    private static final int TABLE_RECIPE_CATEGORY_CODE = 3;

    private static final int TABLE_RECIPE_CATEGORY_CODE_ID = 4;

    private static final int TABLE_INGREDIENT_CODE = 5;

    private static final int TABLE_INGREDIENT_CODE_ID = 6;
    
    private static final int TABLE_INGREDIENT_CATEGORY_CODE = 7;
    
    private static final int TABLE_INGREDIENT_CATEGORY_CODE_ID = 8;

    /**
     * Must equal the authority the provider is registered under, or resolvers will not route these
     * URIs here.
     */
    private static final String AUTHORITY = "com.calvifen.marmiton";

    /**
     * Base content URI for the authority; each public table URI below appends one path segment to
     * it.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Built from the same table-name constant the matcher uses, so the public URI and the matched
     * pattern stay in step.
     */
    public static final Uri CONTENT_URI_RECIPE = Uri.parse(CONTENT_URI + "/" + RecipeTable.TABLE_RECIPE);

    public static final Uri CONTENT_URI_RECIPE_CATEGORY = Uri.parse(CONTENT_URI + "/"
            + RecipeCategoryTable.TABLE_RECIPE_CATEGORY);

    /**
     * The ingredient path is a literal here, in the matcher and in the SQL table name; changing
     * one without the others leaves the URI unmatched or pointed at the wrong table.
     */
    public static final Uri CONTENT_URI_INGREDIENT = Uri.parse(CONTENT_URI + "/ingredient");

    public static final Uri CONTENT_URI_INGREDIENT_CATEGORY = Uri.parse(CONTENT_URI + "/ingredientcategory");
    
    /**
     * The root URI and unknown paths yield NO_MATCH (-1), which no switch handles: query returns
     * null, insert returns the URI with /0 appended, and bulkInsert, delete and update return 0.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, RecipeTable.TABLE_RECIPE, TABLE_RECIPE_CODE);
        // The # wildcard matches a single segment of digits only, so recipe/12 yields code 2 while
        // recipe/abc matches nothing.
        sURIMatcher.addURI(AUTHORITY, RecipeTable.TABLE_RECIPE + "/#", TABLE_RECIPE_CODE_ID);
        sURIMatcher.addURI(AUTHORITY, RecipeCategoryTable.TABLE_RECIPE_CATEGORY, TABLE_RECIPE_CATEGORY_CODE);
        sURIMatcher.addURI(AUTHORITY, RecipeCategoryTable.TABLE_RECIPE_CATEGORY + "/#", TABLE_RECIPE_CATEGORY_CODE_ID);
        sURIMatcher.addURI(AUTHORITY, "ingredient", TABLE_INGREDIENT_CODE);
        sURIMatcher.addURI(AUTHORITY, "ingredient/#", TABLE_INGREDIENT_CODE_ID);
        sURIMatcher.addURI(AUTHORITY, "ingredientcategory", TABLE_INGREDIENT_CATEGORY_CODE);
        sURIMatcher.addURI(AUTHORITY, "ingredientcategory/#", TABLE_INGREDIENT_CATEGORY_CODE_ID);
    }


    @Override
    public boolean onCreate() {
        // Returning true reports a successful load; the helpers are created here rather than in
        // field initializers because getContext is only available once the provider is attached.
        database = new RecipeDatabaseHelper(getContext());
        databaseRecipeCategory = new RecipeCategoryDatabaseHelper(getContext());
        databaseIngredient = new IngredientDatabaseHelper(getContext());
        databaseIngredientCategory = new IngredientCategoryDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Stays null when the URI matches none of the eight codes, and null is what the caller
        // gets back then.
        Cursor result = null;
        
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqldb;
        switch (uriType) {
            case TABLE_RECIPE_CODE_ID:
                // getId parses the trailing digits. For recipe/42 the clause becomes id=42, and
                // the caller's selection, arguments and sort order are not used.
                long rowId = getId(uri);
                sqldb = database.getWritableDatabase();
                // Throws IllegalArgumentException before any SQL runs if the projection names a
                // column outside the recipe list; a null projection passes and returns every
                // column.
                checkColumnsRecipe(projection);
                result = sqldb.query(RecipeTable.TABLE_RECIPE, projection, RecipeTable.COLUMN_RECIPE_ID + "=" + rowId, null, null, null, null);
                break;
            case TABLE_RECIPE_CODE:
                sqldb = database.getWritableDatabase();
                checkColumnsRecipe(projection);
                // The whole-table case passes the caller's selection, arguments and sort order
                // straight through to SQLite.
                result = sqldb.query(RecipeTable.TABLE_RECIPE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TABLE_RECIPE_CATEGORY_CODE_ID:
                long rowIdCCCID = getId(uri);
                sqldb = databaseRecipeCategory.getWritableDatabase();
                checkColumnsRecipeCategory(projection);
                // Category items are matched on the guid column rather than _id, so
                // recipe_category/5 selects rows where guid=5.
                result = sqldb.query(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, projection, RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID + "=" + rowIdCCCID, null, null, null, null);
                break;
            case TABLE_RECIPE_CATEGORY_CODE:
                sqldb = databaseRecipeCategory.getWritableDatabase();
                checkColumnsRecipeCategory(projection);
                result = sqldb.query(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TABLE_INGREDIENT_CODE_ID:
                long rowIdC = getId(uri);
                sqldb = databaseIngredient.getWritableDatabase();
                checkColumnsIngredient(projection);
                // Ingredient items are matched on guid as well, so ingredient/9 runs the clause
                // guid=9.
                result = sqldb.query("ingredient", projection, "guid=" + rowIdC, null, null, null, null);
                break;
            case TABLE_INGREDIENT_CODE:
                sqldb = databaseIngredient.getWritableDatabase();
                checkColumnsIngredient(projection);
                result = sqldb.query("ingredient", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE_ID:
                long rowIdICID = getId(uri);
                sqldb = databaseIngredientCategory.getWritableDatabase();
                checkColumnsIngredientCategory(projection);
                // Ingredient category items are also matched on guid rather than _id.
                result = sqldb.query("ingredientcategory", projection, "guid=" + rowIdICID, null, null, null, null);
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE:
                sqldb = databaseIngredientCategory.getWritableDatabase();
                checkColumnsIngredientCategory(projection);
                result = sqldb.query("ingredientcategory", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        
        
        if (result != null) {
            // Ties the cursor to the exact URI queried, so a later notifyChange on that URI from
            // the write methods reaches observers of this cursor.
            result.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported for any of them.
        return null;
    }
    
    /**
     * Returns the last segment as a long, or -1 when there is no segment or it will not parse.
     * Item codes let only digits through, so -1 arises for a digit string beyond Long.MAX_VALUE,
     * such as twenty nines, and the query then filters on id=-1.
     */
    private long getId(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment != null) {
            try {
                return Long.parseLong(lastPathSegment);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The inserted values' number under the column that item URIs filter on, or 0 when it is
     * missing or not a number (the recipe id column's default).
     */
    private long getKey(ContentValues values, String column) {
        Long key = values.getAsLong(column);
        return key != null ? key : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only whole-table URIs insert anything. An item URI such as recipe/3 falls through,
        // inserts nothing, still notifies, and returns recipe/3/0.
        int uriType = sURIMatcher.match(uri);
        
        long id = 0;
        switch (uriType) {
            case TABLE_RECIPE_CODE:
                SQLiteDatabase sqlDB = database.getWritableDatabase();
                // insertOrThrow raises SQLException on a constraint failure, such as a recipe
                // lacking guid, pageURL or title. The exception leaves before notifyChange, so
                // nothing is notified then.
                sqlDB.insertOrThrow(RecipeTable.TABLE_RECIPE, null, values);
                // The _id that insertOrThrow returns is discarded. Values with id=42 yield
                // recipe/42, which query then resolves through the clause id=42.
                id = getKey(values, RecipeTable.COLUMN_RECIPE_ID);
                break;
            case TABLE_RECIPE_CATEGORY_CODE:
                SQLiteDatabase sqlDBCategory = databaseRecipeCategory.getWritableDatabase();
                sqlDBCategory.insertOrThrow(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, null, values);
                id = getKey(values, RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID);
                break;
            case TABLE_INGREDIENT_CODE:
                SQLiteDatabase sqlDBIngredient = databaseIngredient.getWritableDatabase();
                sqlDBIngredient.insertOrThrow("ingredient", null, values);
                id = getKey(values, "guid");
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE:
                SQLiteDatabase sqlDBIngredientCategory = databaseIngredientCategory.getWritableDatabase();
                sqlDBIngredientCategory.insertOrThrow("ingredientcategory", null, values);
                id = getKey(values, "guid");
                break;
        }
        // Notifies the URI the caller passed, which for a successful insert is the whole-table
        // URI.
        getContext().getContentResolver().notifyChange(uri, null);
        // The appended number is the inserted row's id or guid, the column that its item URI
        // filters on, added to the URI the caller passed in.
        return ContentUris.withAppendedId(uri, id);
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Item URIs and unknown URIs hit no case, insert nothing and return 0.
        int uriType = sURIMatcher.match(uri);
        int numInserted = 0;
        switch (uriType) {
            case TABLE_RECIPE_CODE:
                SQLiteDatabase sqlDB = database.getWritableDatabase();
                // beginTransaction must come before the loop and endTransaction must sit in
                // finally, so an exception inside the loop still closes the transaction instead of
                // leaving the database inside it.
                sqlDB.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        // insert, unlike insertOrThrow, returns -1 for a rejected row, and the
                        // loop goes on to the next one within the same transaction.
                        if (sqlDB.insert(RecipeTable.TABLE_RECIPE, null, cv) != -1) {
                            numInserted++;
                        }
                    }
                    // Reached only when the loop finishes without throwing; without this call,
                    // endTransaction rolls back every insert made in the loop.
                    sqlDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Counts only the rows that insert accepted, not those it rejected with -1.
                    // A null values array throws NullPointerException at the loop.
                }
                finally {
                    sqlDB.endTransaction();
                }
                break;
            case TABLE_RECIPE_CATEGORY_CODE:
                SQLiteDatabase sqlDBCategory = databaseRecipeCategory.getWritableDatabase();
                sqlDBCategory.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        if (sqlDBCategory.insert(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, null, cv) != -1) {
                            numInserted++;
                        }
                    }
                    sqlDBCategory.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                finally {
                    sqlDBCategory.endTransaction();
                }
                break;
            case TABLE_INGREDIENT_CODE:
                SQLiteDatabase sqlDBIngredient = databaseIngredient.getWritableDatabase();
                sqlDBIngredient.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        if (sqlDBIngredient.insert("ingredient", null, cv) != -1) {
                            numInserted++;
                        }
                    }
                    sqlDBIngredient.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                finally {
                    sqlDBIngredient.endTransaction();
                }
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE:
                SQLiteDatabase sqlDBIngredientCategory = databaseIngredientCategory.getWritableDatabase();
                sqlDBIngredientCategory.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        if (sqlDBIngredientCategory.insert("ingredientcategory", null, cv) != -1) {
                            numInserted++;
                        }
                    }
                    sqlDBIngredientCategory.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                finally {
                    sqlDBIngredientCategory.endTransaction();
                }
                break;
        }
        // Runs for every code, so an unmatched URI is still notified while the method returns 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }
     

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        // Read before matching and used only by the item codes, where the matcher guarantees it is
        // digits; recipe/8 gives "8".
        String id = uri.getLastPathSegment();
        int uriType = sURIMatcher.match(uri);
        
        // Whole-table URIs delete the rows matching the caller's selection. Item URIs delete the
        // row whose id matches the last segment.
        switch (uriType) {
            case TABLE_RECIPE_CODE:
                // A null selection removes every row of the recipe table.
                rowsDeleted = database.getWritableDatabase().delete(RecipeTable.TABLE_RECIPE, selection, selectionArgs);
                break;
            case TABLE_RECIPE_CODE_ID:
                SQLiteDatabase sqlDB = database.getWritableDatabase();
                // With an empty or null selection the id clause stands alone. Otherwise the two
                // are joined with "and", for example id=8 and title=?, with the caller's arguments
                // bound to the ? placeholders.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(RecipeTable.TABLE_RECIPE, RecipeTable.COLUMN_RECIPE_ID + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete(RecipeTable.TABLE_RECIPE, RecipeTable.COLUMN_RECIPE_ID + "=" + id + " and " + selection, selectionArgs);
                }
                break;
            case TABLE_RECIPE_CATEGORY_CODE:
                rowsDeleted = databaseRecipeCategory.getWritableDatabase().delete(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, selection, selectionArgs);
                break;
            case TABLE_RECIPE_CATEGORY_CODE_ID:
                SQLiteDatabase sqlDBCategory = databaseRecipeCategory.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    // Category items are deleted by guid, the same column that query uses for item
                    // URIs.
                    rowsDeleted = sqlDBCategory.delete(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID + "=" + id, null);
                } else {
                    rowsDeleted = sqlDBCategory.delete(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID + "=" + id + " and " + selection, selectionArgs);
                }
                break;
            case TABLE_INGREDIENT_CODE:
                rowsDeleted = databaseIngredient.getWritableDatabase().delete("ingredient", selection, selectionArgs);
                break;
            case TABLE_INGREDIENT_CODE_ID:
                SQLiteDatabase sqlDBIngredient = databaseIngredient.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    // Ingredient items are deleted by guid, so ingredient/9 removes rows where
                    // guid=9.
                    rowsDeleted = sqlDBIngredient.delete("ingredient", "guid=" + id, null);
                } else {
                    rowsDeleted = sqlDBIngredient.delete("ingredient", "guid=" + id + " and " + selection, selectionArgs);
                }
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE:
                rowsDeleted = databaseIngredientCategory.getWritableDatabase().delete("ingredientcategory", selection, selectionArgs);
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE_ID:
                SQLiteDatabase sqlDBIngredientCategory = databaseIngredientCategory.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDBIngredientCategory.delete("ingredientcategory", "guid=" + id, null);
                } else {
                    rowsDeleted = sqlDBIngredientCategory.delete("ingredientcategory", "guid=" + id + " and " + selection, selectionArgs);
                }
                break;
        }
        // Notifies even when nothing was deleted or the URI matched no code.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }
    

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated = 0;
        String id = uri.getLastPathSegment();

        switch (uriType) {
            // Item codes build clauses from the last segment, and the caller's selection only
            // narrows the id match. Whole-table codes use the caller's selection alone.
            case TABLE_RECIPE_CODE_ID:
                SQLiteDatabase sqlDB = database.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    // For recipe/8 with the selection rating>? this runs id=8 and rating>?, with
                    // the caller's arguments bound to the placeholder.
                    rowsUpdated = sqlDB.update(RecipeTable.TABLE_RECIPE, values,
                            RecipeTable.COLUMN_RECIPE_ID + "=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update(RecipeTable.TABLE_RECIPE, values,
                            RecipeTable.COLUMN_RECIPE_ID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                
                break;
            case TABLE_RECIPE_CODE:
                SQLiteDatabase sqlDBId = database.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    // An empty selection becomes a null clause, which writes values into every row
                    // of the recipe table.
                    rowsUpdated = sqlDBId.update(RecipeTable.TABLE_RECIPE, values,
                            null, null);
                } else {
                    rowsUpdated = sqlDBId.update(RecipeTable.TABLE_RECIPE, values,
                            selection,
                            selectionArgs);
                }
                break;
            case TABLE_RECIPE_CATEGORY_CODE:
                SQLiteDatabase sqlDBCategory = databaseRecipeCategory.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDBCategory.update(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, values,
                            null, null);
                } else {
                    rowsUpdated = sqlDBCategory.update(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, values,
                            selection,
                            selectionArgs);
                }
                break;
            case TABLE_RECIPE_CATEGORY_CODE_ID:
                SQLiteDatabase sqlDBCatId = databaseRecipeCategory.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    // Category items are updated by guid, the same column used by query and
                    // delete.
                    rowsUpdated = sqlDBCatId.update(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, values,
                            RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID + "=" + id, null);
                } else {
                    rowsUpdated = sqlDBCatId.update(RecipeCategoryTable.TABLE_RECIPE_CATEGORY, values,
                            RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID + "=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case TABLE_INGREDIENT_CODE:
                SQLiteDatabase sqlDBIngredient = databaseIngredient.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDBIngredient.update("ingredient", values,
                            null, null);
                } else {
                    rowsUpdated = sqlDBIngredient.update("ingredient", values,
                            selection,
                            selectionArgs);
                }
                break;
            case TABLE_INGREDIENT_CODE_ID:
                SQLiteDatabase sqlDBIngredientId = databaseIngredient.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDBIngredientId.update("ingredient", values,
                            "guid=" + id, null);
                } else {
                    rowsUpdated = sqlDBIngredientId.update("ingredient", values,
                            "guid=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE:
                SQLiteDatabase sqlDBIngredientCategory = databaseIngredientCategory.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDBIngredientCategory.update("ingredientcategory", values,
                            null, null);
                } else {
                    rowsUpdated = sqlDBIngredientCategory.update("ingredientcategory", values,
                            selection,
                            selectionArgs);
                }
                break;
            case TABLE_INGREDIENT_CATEGORY_CODE_ID:
                SQLiteDatabase sqlDBIngredientCatId = databaseIngredientCategory.getWritableDatabase();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDBIngredientCatId.update("ingredientcategory", values,
                            "guid=" + id, null);
                } else {
                    rowsUpdated = sqlDBIngredientCatId.update("ingredientcategory", values,
                            "guid=" + id
                                    + " and " + selection,
                            selectionArgs);
                }
                break;
        }
        // Notifies the URI passed in, whichever case ran, even when the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Lists every column that RecipeTable creates. A column added to that schema must also be
     * added here, or queries naming it fail with IllegalArgumentException.
     */
    private void checkColumnsRecipe(String[] projection) {
        String[] available = { RecipeTable.COLUMN_ID, RecipeTable.COLUMN_RECIPE_ID, RecipeTable.COLUMN_RECIPE_CARBOHYDRATES,
                RecipeTable.COLUMN_RECIPE_CALORIES, RecipeTable.COLUMN_RECIPE_FAT, RecipeTable.COLUMN_RECIPE_AUTHORID, RecipeTable.COLUMN_RECIPE_PROTEIN,
                RecipeTable.COLUMN_RECIPE_COST, RecipeTable.COLUMN_RECIPE_DIFFICULTY, RecipeTable.COLUMN_RECIPE_RATING, RecipeTable.COLUMN_RECIPE_RATINGCOUNT,
                RecipeTable.COLUMN_RECIPE_LIKES, RecipeTable.COLUMN_RECIPE_TESTED, RecipeTable.COLUMN_RECIPE_WITHALCOHOL, RecipeTable.COLUMN_RECIPE_CANCOMMENT,
                RecipeTable.COLUMN_RECIPE_VEGETARIAN, RecipeTable.COLUMN_RECIPE_GUID, RecipeTable.COLUMN_RECIPE_PRIVATECOMMENT, RecipeTable.COLUMN_RECIPE_PAGEURL,
                RecipeTable.COLUMN_RECIPE_INGREDIENTLIST, RecipeTable.COLUMN_RECIPE_PREPARATIONLIST, RecipeTable.COLUMN_RECIPE_SERVINGS, RecipeTable.COLUMN_RECIPE_TEXT,
                RecipeTable.COLUMN_RECIPE_AUTHOR, RecipeTable.COLUMN_RECIPE_COOKINGTIME, RecipeTable.COLUMN_RECIPE_PREPARATIONTIME, RecipeTable.COLUMN_RECIPE_TITLE };
        
        // Check if the caller has requested a column which does not exists
        if (projection != null) {
            // The sets ignore order and duplicates, so {"title","title"} passes while
            // {"title","name"} throws.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all requested columns are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection recipe");
            }
        }
    }

    /**
     * Ingredient columns are written as literals; they must agree with the ingredient table's
     * schema for queries that name them to pass.
     */
    private void checkColumnsIngredient(String[] projection) {
        String[] available = { "_id", "guid",
                "title", "quantity", "selected" };
        
        // Check if the caller has requested a column which does not exists
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all requested columns are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection ingredient");
            }
        }
    }

    /**
     * Mirrors the four columns that RecipeCategoryTable creates, so the two lists change together.
     */
    private void checkColumnsRecipeCategory(String[] projection) {
        String[] available = { RecipeCategoryTable.COLUMN_ID, RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_TOKEN,
                RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_LABEL, RecipeCategoryTable.COLUMN_RECIPE_CATEGORY_GUID };
        
        // Check if the caller has requested a column which does not exists
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all requested columns are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection recipe category");
            }
        }
    }

    /**
     * Runs the same subset test for the ingredient category table; a null projection skips the
     * check.
     */
    private void checkColumnsIngredientCategory(String[] projection) {
        String[] available = { "_id", "ingredient_guid",
                "guid", "label" };
        
        // Check if the caller has requested a column which does not exists
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all requested columns are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection ingredient category");
            }
        }
    }
}
