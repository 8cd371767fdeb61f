/*
 * Saves the app's user, recipes, cookbooks, recipe categories, shopping lists and two Smart
 * objects to device storage with Java object serialization, and reads them back. The user goes to
 * one private app file opened through the Context. Everything else goes into per-kind directories
 * returned by the inherited getCacheDirectory, under file names made of a fixed prefix plus a
 * recipe or user id. Each writer creates the file if needed, serializes one object over any
 * earlier content, and deletes the file if serialization throws. Readers print errors instead of
 * throwing and fall back to null, or to an empty list for the shopping lists and readAllRecipes; a
 * read only finds data that an earlier write stored under the same id.
 */
package com.calvifen.marmiton.util;

import android.content.Context;

import com.calvifen.common.object.Smart;
import com.calvifen.common.util.CommonCacheUtil;
import com.calvifen.marmiton.object.Ingredient;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.RecipeCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CacheUtil extends CommonCacheUtil {

    /**
     * Name of the private app file used by readUser and writeUser; unlike the other names it is
     * not placed in a cache directory.
     */
    private static final String USER_FILE = "user";
    /**
     * Serves both as the name of the cookbook cache directory and as the file prefix for per-user
     * recipe lists. The categories files and the cookbook smart file also live in this directory.
     */
    private static final String COOKBOOK_FILE = "cookbook";
    /**
     * Prefix for per-user category files in the cookbook directory. Because the full names differ,
     * "cookbook_7" and "cookbook_categories_7" never collide.
     */
    private static final String COOKBOOK_CATEGORIES_FILE = "cookbook_categories";
    /**
     * Name of the shopping list cache directory only; no file is named with it alone. The phone
     * list, the web list and the shopping list smart file are kept here.
     */
    private static final String SHOPPING_LIST_FILE = "shopping_list";
    private static final String SHOPPING_LIST_WEB_FILE = "shopping_list_web";
    private static final String SHOPPING_LIST_PHONE_FILE = "shopping_list_phone";
    /**
     * Used unchanged as a file name, with no user id, in both the cookbook and the shopping list
     * directories. The two files stay apart only because their directories differ.
     */
    private static final String SMART_FILE = "smart";
    /**
     * Names the recipe cache directory and prefixes each recipe file, so a recipe with id "42" is
     * stored as "recipe_42".
     */
    private static final String RECIPE_FILE = "recipe";

    /**
     * Returns null when context is null, when no user has been written yet, or when the stored
     * object cannot be read back. A missing file shows up as FileNotFoundException, which this
     * IOException handler catches.
     */
    public static MarmitonUser readUser(Context context) {
        MarmitonUser user = null;
        if (context != null) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(USER_FILE);
                ois = new ObjectInputStream(fis);
                user = (MarmitonUser) ois.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                // Raised when the stored bytes name a class that cannot be loaded; the error is
                // printed and null is returned.
                e.printStackTrace();
            } finally {
                closeInputStream(fis, ois);
            }
        }
        return user;
    }

    /**
     * Each call replaces the whole file. A null user is serialized as null, so a later readUser
     * also returns null.
     */
    public static void writeUser(Context context, MarmitonUser user) {
        if (context != null) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                // MODE_PRIVATE truncates any existing content, so only the latest user is kept.
                fos = context.openFileOutput(USER_FILE, Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(user);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeOutputStream(fos, oos);
            }
        }
    }

    /**
     * recipe must not be null: its id is read inside a try that only catches
     * FileNotFoundException, so a null recipe throws out of this method. A second write with the
     * same id overwrites the first.
     */
    public static void writeRecipe(Context context, Recipe recipe) {
        if (context != null) {
            try {
                // getCacheDirectory declares FileNotFoundException; the outer catch exists for it,
                // and on that path nothing is written.
                File cacheDir = CacheUtil.getCacheDirectory(context, RECIPE_FILE);
                File cache = new File(cacheDir, RECIPE_FILE + "_" + recipe.getId());

                if (!cache.exists()) {
                    try {
                        // A false result means the file was not created here, for example because
                        // it appeared meanwhile. The method then returns without writing.
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                // Set to false by any exception while opening or writing, including unchecked
                // ones, because the handler catches Exception.
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(recipe);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    // Streams are closed before the delete so the file is no longer held open when
                    // it is removed. Deleting afterwards keeps a half-written object from being
                    // found by readRecipe or readAllRecipes.
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file is keyed by idUser through string concatenation, so user "7" maps to "cookbook_7".
     * A null idUser still works and gives "cookbook_null". The whole list is stored as one object
     * and replaces the previous list.
     */
    public static void writeCookbook(Context context, ArrayList<Recipe> recipes, String idUser) {
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                File cache = new File(cacheDir, COOKBOOK_FILE + "_" + idUser);

                if (!cache.exists()) {
                    try {
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(recipes);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the cookbook directory, not a directory of its own, with the categories prefix. An id
     * of "7" gives "cookbook_categories_7" beside "cookbook_7".
     */
    public static void writeCookbookCategories(Context context, ArrayList<RecipeCategory> categories, String idUser) {
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                File cache = new File(cacheDir, COOKBOOK_CATEGORIES_FILE + "_" + idUser);

                if (!cache.exists()) {
                    try {
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(categories);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the phone copy of a user's ingredient list. The web copy sits in a separate file in
     * the same directory, so writing one never changes the other.
     */
    public static void writeShoppingListPhone(Context context, ArrayList<Ingredient> list, String idUser) {
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                File cache = new File(cacheDir, SHOPPING_LIST_PHONE_FILE + "_" + idUser);

                if (!cache.exists()) {
                    try {
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the web copy of the ingredient list. Its file is the only one that
     * hasIngredientsInCache checks.
     */
    public static void writeShoppingListWeb(Context context, ArrayList<Ingredient> list, String idUser) {
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                File cache = new File(cacheDir, SHOPPING_LIST_WEB_FILE + "_" + idUser);

                if (!cache.exists()) {
                    try {
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(list);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file name has no user id, so every user shares the same cookbook smart file and each
     * call replaces the last value.
     */
    public static void writeCookbookSmart(Context context, Smart smart) {
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                File cache = new File(cacheDir, SMART_FILE);

                if (!cache.exists()) {
                    try {
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(smart);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same scheme as writeCookbookSmart, but under the shopping list directory, so the two smart
     * values are stored separately.
     */
    public static void writeShoppingListSmart(Context context, Smart smart) {
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                File cache = new File(cacheDir, SMART_FILE);

                if (!cache.exists()) {
                    try {
                        if (!cache.createNewFile()) {
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fos = null;
                boolean isNotError = true;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(cache);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(smart);
                } catch (Exception e) {
                    isNotError = false;
                    e.printStackTrace();
                } finally {
                    closeOutputStream(fos, oos);
                    if (!isNotError) {
                        cache.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when context is null, when "recipe_" plus idRecipe does not exist, or when the
     * file cannot be read. A missing file raises FileNotFoundException from the FileInputStream,
     * which the inner handler catches.
     */
    public static Recipe readRecipe(Context context, String idRecipe) {
        Recipe recipe = null;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, RECIPE_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, RECIPE_FILE + "_" + idRecipe);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    recipe = (Recipe) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when opening failed, so one or both streams may still be null
                    // here.
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return recipe;
    }

    /**
     * Unlike readRecipe, it never returns null: with a null context, a missing directory or no
     * readable files, the result is an empty list.
     */
    public static ArrayList<Recipe> readAllRecipes(Context context) {
        ArrayList<Recipe> listReturn = new ArrayList<Recipe>();
        if (context != null) {
            try {
                File dir = CacheUtil.getCacheDirectory(context, RECIPE_FILE);
                if (dir.isDirectory()) {
                    // File.list gives no fixed order, so callers should not rely on the order of
                    // the returned recipes.
                    String[] children = dir.list();
                    // Every file in the recipe directory is read whatever its name. A file that
                    // fails to open or deserialize, or that holds something other than a Recipe,
                    // is skipped, and the others are still added.
                    for (String aChildren : children) {
                        File cache = new File(dir, aChildren);
                        FileInputStream fis = null;
                        ObjectInputStream ois = null;
                        try {
                            fis = new FileInputStream(cache);
                            ois = new ObjectInputStream(fis);
                            Recipe rcp = (Recipe) ois.readObject();
                            listReturn.add(rcp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            closeInputStream(fis, ois);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return listReturn;
    }

    /**
     * Returns null, not an empty list, when there is no readable cookbook for idUser. Callers must
     * therefore tell "nothing cached" apart from "cached but empty".
     */
    public static ArrayList<Recipe> readCookbook(Context context, String idUser) {
        ArrayList<Recipe> recipes = null;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, COOKBOOK_FILE + "_" + idUser);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    // The cast does not check element types at run time, so a list holding other
                    // kinds of objects only fails later when an element is used as a Recipe.
                    recipes = (ArrayList<Recipe>) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return recipes;
    }

    /**
     * Like readCookbook, it yields null when the "cookbook_categories_" file for idUser is missing
     * or unreadable.
     */
    public static ArrayList<RecipeCategory> readCookbookCategories(Context context, String idUser) {
        ArrayList<RecipeCategory> categories = null;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, COOKBOOK_CATEGORIES_FILE + "_" + idUser);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    categories = (ArrayList<RecipeCategory>) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Starts from an empty list, so a missing or unreadable file gives an empty list rather than
     * null. If the file holds a serialized null, null is returned.
     */
    public static ArrayList<Ingredient> readShoppingListPhone(Context context, String idUser) {
        ArrayList<Ingredient> list = new ArrayList<Ingredient>();
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, SHOPPING_LIST_PHONE_FILE + "_" + idUser);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    list = (ArrayList<Ingredient>) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same fallback as readShoppingListPhone, but it reads the web copy of the list.
     */
    public static ArrayList<Ingredient> readShoppingListWeb(Context context, String idUser) {
        ArrayList<Ingredient> list = new ArrayList<Ingredient>();
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, SHOPPING_LIST_WEB_FILE + "_" + idUser);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    list = (ArrayList<Ingredient>) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads the single shared smart file from the cookbook directory; null if it was never written
     * or cannot be read.
     */
    public static Smart readCookbookSmart(Context context) {
        Smart smart = null;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, SMART_FILE);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    smart = (Smart) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return smart;
    }

    /**
     * Reads the shopping list smart file, which is kept apart from the cookbook one; null on any
     * failure.
     */
    public static Smart readShoppingListSmart(Context context) {
        Smart smart = null;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                File cache = new File(cacheDir, SMART_FILE);
                try {
                    fis = new FileInputStream(cache);
                    ois = new ObjectInputStream(fis);
                    smart = (Smart) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeInputStream(fis, ois);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return smart;
    }

    /**
     * Checks only whether "cookbook_" plus idUser exists; it does not read the file. A true result
     * does not promise that readCookbook will succeed, since the file may still fail to
     * deserialize.
     */
    public static boolean hasCookbookInCache(Context context, String idUser) {
        boolean hasCookbookInCache = false;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, COOKBOOK_FILE);
                File cache = new File(cacheDir, COOKBOOK_FILE + "_" + idUser);

                // A file that writeCookbook failed to write is deleted, so it counts as absent
                // here as long as that delete succeeded.
                hasCookbookInCache = cache.exists();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return hasCookbookInCache;
    }

    /**
     * Looks only at the web shopping list file for idUser. A user with only a phone list still
     * gets false.
     */
    public static boolean hasIngredientsInCache(Context context, String idUser) {
        boolean hasIngredientsInCache = false;
        if (context != null) {
            try {
                File cacheDir = CacheUtil.getCacheDirectory(context, SHOPPING_LIST_FILE);
                File cache = new File(cacheDir, SHOPPING_LIST_WEB_FILE + "_" + idUser);

                hasIngredientsInCache = cache.exists();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return hasIngredientsInCache;
    }
}
