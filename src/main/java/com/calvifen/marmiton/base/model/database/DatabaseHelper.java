/*
 * Opens the SQLite database through ORMLite, creating one table per model class on first use and
 * migrating older schemas step by step on upgrade. onUpgrade dispatches on the stored version to
 * one step method. Each step runs raw ALTER TABLE statements through a DAO obtained from
 * DatabaseManager with the stored Context, then calls onUpgrade again with the version raised by
 * one. A failed step falls back to the version-5 step, and a failed version-5 step falls back to
 * dropping and recreating every table, which loses stored rows. A static helper copies the
 * database file to external storage.
 */
package com.calvifen.marmiton.base.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.model.entity.Author;
import com.calvifen.marmiton.base.model.entity.Brand;
import com.calvifen.marmiton.base.model.entity.Category;
import com.calvifen.marmiton.base.model.entity.CategoryUser;
import com.calvifen.marmiton.base.model.entity.Deal;
import com.calvifen.marmiton.base.model.entity.DishType;
import com.calvifen.marmiton.base.model.entity.Filter;
import com.calvifen.marmiton.base.model.entity.FilterValue;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Home;
import com.calvifen.marmiton.base.model.entity.Ingredient;
import com.calvifen.marmiton.base.model.entity.LastSeasonSuggestion;
import com.calvifen.marmiton.base.model.entity.Picture;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.entity.RecipeRecipe;
import com.calvifen.marmiton.base.model.entity.Review;
import com.calvifen.marmiton.base.model.entity.SavedSearch;
import com.calvifen.marmiton.base.model.entity.SavedSearchFilterIngredient;
import com.calvifen.marmiton.base.model.entity.SavedSearchFilterValue;
import com.calvifen.marmiton.base.model.entity.Sharing;
import com.calvifen.marmiton.base.model.entity.Shelf;
import com.calvifen.marmiton.base.model.entity.Step;
import com.calvifen.marmiton.base.model.entity.SubRecipe;
import com.calvifen.marmiton.base.model.entity.TrendingSearch;
import com.calvifen.marmiton.base.model.entity.User;
import com.calvifen.marmiton.base.model.entity.Video;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    // Constants here.
    private static final String DATABASE_NAME = "marmiton.db";
    /**
     * When the stored version is lower than this, onUpgrade runs with the stored version as
     * oldVersion and 10 as newVersion.
     */
    private static final int DATABASE_VERSION = 10;

    /**
     * onCreate, the full rebuild and DatabaseConfigUtil all read this one array, so an entity
     * missing from it is neither created nor dropped here and is left out of the generated config
     * file.
     */
    static final Class<?>[] MODEL_CLASS = { Brand.class, Picture.class, Recipe.class, DishType.class, Category.class, RecipeRecipe.class, Home.class, CategoryUser.class, SubRecipe.class, Ingredient.class, Author.class, Step.class, Review.class, User.class, Video.class, Shelf.class, FridgeIngredient.class, Filter.class, FilterValue.class, SavedSearch.class, SavedSearchFilterValue.class, SavedSearchFilterIngredient.class, TrendingSearch.class,LastSeasonSuggestion.class, Deal.class, Sharing.class};
    /**
     * Stored for the upgrade steps, which pass it to DatabaseManager.
     */
    private Context context;

    public DatabaseHelper(Context context)
    {
        // The raw resource is the file DatabaseConfigUtil writes, from which ORMLite reads the
        // table configs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource)
    {
        try
        {
            // Tables are created in MODEL_CLASS order. An SQLException on one class stops the
            // loop, so later classes get no table, and the error is only printed.
            for (Class<?> c : MODEL_CLASS)
            {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        // Each step upgrades by one version and then calls onUpgrade again for the next one.
        switch (oldVersion)
        {
            // Example, upgrading from 6 to 10: case 6, onUpgrade(7), case 7, onUpgrade(8), case 8,
            // onUpgrade(9), and default ends the chain. newVersion is passed along but never
            // compared. Cases 1 to 4 each run the full rebuild, which ends the chain.
            case 1:
            case 2:
            case 3:
            case 4:
                updateFromVersionBefore5(db, connectionSource, oldVersion, newVersion);
                break;
            case 5:
                updateFromVersion5(context, db, connectionSource, oldVersion, newVersion);
                break;
            // Labels are not in version order, which is harmless, since a switch jumps straight to
            // the matching label.
            case 8:
                updateFromVersion8(context, db, connectionSource, oldVersion, newVersion);
                break;
            case 7:
                updateFromVersion7(context, db, connectionSource, oldVersion, newVersion);
                break;
            case 6:
                updateFromVersion6(context, db, connectionSource, oldVersion, newVersion);
                break;
            default:
                break;
        }
    }

    private void updateFromVersion8(Context context, SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion,
                                    int newVersion)
    {
        // With a null context the step does nothing and onUpgrade is not called again, so no later
        // step runs.
        if (context != null)
        {
            try
            {
                // The brand DAO only serves to run raw SQL here. executeRaw sends the statement as
                // written, whatever table it names.
                com.j256.ormlite.dao.Dao dao = (com.j256.ormlite.dao.Dao) DatabaseManager.getInstance(context).getBrandDao();
                dao.executeRaw("ALTER TABLE recipe ADD target VARCHAR NULL;");
                // Runs only when the ALTER succeeded.
                onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
            }
            catch (SQLException e)
            {
                // Falls back to the version-5 step with the same oldVersion. That step continues
                // the chain itself.
                Log.e("MARMITON", "Error while upgrading database scheme to version 9");
                updateFromVersion5(context, db, connectionSource, oldVersion, newVersion);
            }
        }
    }

    private void updateFromVersion7(Context context, SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion,
                                    int newVersion)
    {
        if (context != null)
        {
            try
            {
                com.j256.ormlite.dao.Dao dao = (com.j256.ormlite.dao.Dao) DatabaseManager.getInstance(context).getBrandDao();
                // On failure the version-5 step runs with oldVersion still 7, so if it succeeds
                // the chain continues at case 8.
                dao.executeRaw("ALTER TABLE deal ADD tag_ops VARCHAR NULL;");
                onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
            }
            catch (SQLException e)
            {
                Log.e("MARMITON", "Error while upgrading database scheme to version 8");
                updateFromVersion5(context, db, connectionSource, oldVersion, newVersion);
            }
        }
    }

    private void updateFromVersion6(Context context, SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion,
                                    int newVersion)
    {
        if (context != null)
        {
            try
            {
                com.j256.ormlite.dao.Dao dao = (com.j256.ormlite.dao.Dao) DatabaseManager.getInstance(context).getBrandDao();
                // Adds an integer brand_id column to brand for the step from 6 to 7.
                dao.executeRaw("ALTER TABLE brand ADD brand_id INTEGER(20)");
                onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
            }
            catch (SQLException e)
            {
                Log.e("MARMITON", "Error while upgrading database scheme to version 7");
                updateFromVersion5(context, db, connectionSource, oldVersion, newVersion);
            }
        }
    }

    private void updateFromVersion5(Context context, SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion,
                                    int newVersion)
    {
        if (context != null)
        {
            try
            {
                // Both statements must succeed for the chain to continue. If the recipe ALTER
                // succeeds and the deal ALTER throws, the fallback rebuild drops the new recipe
                // column along with everything else.
                DatabaseManager.getInstance(context).getRecipeDao()
                        .executeRaw("ALTER TABLE recipe ADD tag_ops VARCHAR(255) default NULL");
                DatabaseManager.getInstance(context).getDealDao()
                        .executeRaw("ALTER TABLE deal ADD tag_ops VARCHAR(255) default NULL");
                onUpgrade(db, connectionSource, oldVersion + 1, newVersion);
            }
            catch (SQLException e)
            {
                Log.e("MARMITON", "Error while upgrading database scheme to version 6");
                // Last fallback. It drops and recreates all tables, so rows stored before are
                // lost.
                updateFromVersionBefore5(db, connectionSource, oldVersion, newVersion);
            }
        }
    }

    /**
     * Handles versions 1 to 4 and serves as the last fallback. It calls f.a with true for each
     * class in MODEL_CLASS, then onCreate. It needs no Context and ends the chain, even after
     * an SQLException.
     */
    private void updateFromVersionBefore5(SQLiteDatabase db, com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            for (Class<?> c : MODEL_CLASS)
            {
                // The true argument is ORMLite's ignoreErrors flag, so a table that does not exist
                // does not abort the loop.
                TableUtils.dropTable(connectionSource, c, true);
            }

            // Recreates every table empty; nothing from before the drop is restored.
            onCreate(db, connectionSource);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        // With newVersion 10 this calls onUpgrade(10, 10), which matches only default.
        onUpgrade(db, connectionSource, newVersion, newVersion);
    }

    /**
     * Copy the actual database to the external storage, e.g. to use it for testing purposes.
     */
    public static void copyDatabaseToSD()
    {
        try
        {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // When external storage cannot be written, nothing is copied and nothing is logged.
            if (sd.canWrite())
            {
                String currentDBPath = "//data//" + "com.calvifen.marmiton.activities"
                        + "//databases//" + DATABASE_NAME;
                // The copy lands at the root of external storage under the same name;
                // FileOutputStream truncates any file already there.
                String backupDBPath = "marmiton.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                Log.e("MARMITON", "TARGET = backup" + backupDB.getAbsolutePath());
                // A missing database file is skipped without any log.
                if (currentDB.exists())
                {
                    // The nested finally blocks close the output channel before the input channel,
                    // and they still close the input when opening the output throws.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    try
                    {
                        FileChannel dst = new FileOutputStream(backupDB).getChannel();
                        try
                        {
                            // Copies from position 0 for the source's full size in a single
                            // transferFrom call.
                            dst.transferFrom(src, 0, src.size());
                        } finally
                        {
                            dst.close();
                        }
                    } finally
                    {
                        src.close();
                    }
                }
            }
        } catch (Exception e)
        {
            // Every exception is logged and not rethrown, so callers cannot tell whether the copy
            // happened.
            Log.e("MARMITON", "Error while copying the database file to the SD card", e);
        }
    }
}
