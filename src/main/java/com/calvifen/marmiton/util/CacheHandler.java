/*
 * Stores recipes, great classics, a user and an ingredient list as Java-serialized objects in the
 * app's cache and private files directories, and reads them back. Recipes and great classics get
 * one file per object, named by the object's id, inside a cache subdirectory whose name comes from
 * a string resource. Saves run on a new thread so the caller does not block, while loads run on
 * the calling thread. Load failures are only printed: single loads return null, and list loads
 * return just the objects that deserialized.
 */
package com.calvifen.marmiton.util;

import android.content.Context;
import android.widget.Toast;

import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.object.GreatClassic;
import com.calvifen.marmiton.object.Ingredient;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.object.Recipe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CacheHandler {
	
	/**
	 * Creates the named cache subdirectory with any missing parents, so the File built next points
	 * into an existing folder; the mkdirs result is ignored.
	 */
	private static void checkCacheDirectoryExist(Context context, String directory){
		File f = new File(context.getCacheDir(), directory);
		
		if(!f.exists())
			f.mkdirs();
	}
	
	/**
	 * Deletes depth-first, each child before its parent, because File.delete removes only empty
	 * directories; it returns false at the first child that will not delete, leaving the rest in
	 * place. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir!=null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // The directory is now empty so now it can be smoked
	    return dir.delete();
	}
	
	/**
	 * Returns as soon as the thread starts, so the file may not exist yet; the thread is not
	 * handed back, so callers cannot join it as they can with saveGreatClassic.
	 */
	public static void saveRecipe(final Context context, final Recipe recipe){
		
		Thread t = new Thread(){
			public void run(){
				FileOutputStream fileOutputStream = null;
				ObjectOutputStream oos    = null;
				boolean recipeSaved = true;

				CacheHandler.checkCacheDirectoryExist(context, context.getString(R.string.cache_recipe_directory));
				// The recipe id is the file name, so saving another recipe with the same id
				// replaces the earlier file.
				File f = new File(context.getCacheDir(), context.getString(R.string.cache_recipe_directory)+"/"+recipe.getId());
				if(!f.exists()){
					try {
						if (f.createNewFile() == false) {
							if(context != null)
								Toast.makeText(context, context.getString(R.string.error_save_recipe), Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
				try {
					// Opening the stream truncates any existing file, so the new serialized form
					// fully replaces the old one.
					fileOutputStream = new FileOutputStream (f);
					oos    = new ObjectOutputStream(fileOutputStream);
					oos.writeObject(recipe);
				} catch(Exception e) {
					e.printStackTrace();
					recipeSaved = false;
				} finally {
					try {
						if(oos != null) {
							oos.close();
						}
						
						if(fileOutputStream != null)
							fileOutputStream.close();
						
						// After a failed write the partial file is deleted, so loadRecipe and
						// loadAllRecipes do not meet a truncated stream.
						if(!recipeSaved)
							f.delete();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		t.start();
		
	}
	
	/**
	 * Returns null when the file is missing or cannot be deserialized; the exception is only
	 * printed.
	 */
	public static Recipe loadRecipe(Context context, String idRecipe){
		
		FileInputStream fis = null;
		ObjectInputStream is = null;
		Recipe recipe = null;

		File f = new File(context.getCacheDir(), context.getString(R.string.cache_recipe_directory)+"/"+idRecipe);
			
		try {
			fis = new FileInputStream (f);
			is = new ObjectInputStream(fis);
			recipe= (Recipe) is.readObject();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis != null)
					fis.close();
				if(is != null)
					is.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
			
		return recipe;
	}
	
	public static ArrayList<Recipe> loadAllRecipes(Context context){
		
		File directory = new File(context.getCacheDir(), context.getString(R.string.cache_recipe_directory)+"/");
		ArrayList<Recipe> recipesList = new ArrayList<Recipe>();
		
		// If no recipe was ever saved the directory does not exist and an empty list is returned.
		if(directory.isDirectory()){
			String[] children = directory.list();
			for(String child: children){
				File f = new File(directory, child);
				
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				Recipe recipeCache = null;
					
				// Each file has its own try, so one unreadable file is skipped and the others
				// still load; list order follows directory.list, which has no set order.
				try {
					fis = new FileInputStream(f);
					ois = new ObjectInputStream(fis);
					recipeCache = (Recipe) ois.readObject();
					
					recipesList.add(recipeCache);
					
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fis != null)
							fis.close();
						if(ois != null)
							ois.close();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return recipesList;
	}
	
	
	/**
	 * The directory name comes from the caller, so this can clear either cache folder; deleteDir's
	 * result is ignored, so a partial deletion goes unreported.
	 */
	public static void deleteRecipes(Context context, String directory){
		try{
			File file = new File(context.getCacheDir(), directory);
			if(file.isDirectory()) {
				deleteDir(file);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	
	// Save greatClassic 
	public static Thread saveGreatClassic(final Context context, final GreatClassic greatClassic){
		
		Thread t = new Thread(){
			public void run(){
				FileOutputStream fileOutputStream = null;
				ObjectOutputStream oos    = null;
				boolean greatClassicSaved = true;

				CacheHandler.checkCacheDirectoryExist(context, context.getString(R.string.cache_great_classic_directory));
				File f = new File(context.getCacheDir(), context.getString(R.string.cache_great_classic_directory)+"/"+greatClassic.getId());	
				if(!f.exists()){
					try {
						if (f.createNewFile() == false) {
							if(context != null)
								Toast.makeText(context, context.getString(R.string.error_save_great_classic), Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
				try {
					fileOutputStream = new FileOutputStream (f);
					oos    = new ObjectOutputStream(fileOutputStream);
					oos.writeObject(greatClassic);
				} catch(Exception e) {
					e.printStackTrace();
					greatClassicSaved = false;
				} finally {
					try {
						if(oos != null) {
							oos.close();
						}
						
						if(fileOutputStream != null)
							fileOutputStream.close();
						
						if(!greatClassicSaved)
							f.delete();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		t.start();
		// Returning the started thread lets a caller join it before reading the saved data back
		// with loadAllGreatClassics.
		return t;
	}
	
	/**
	 * Reads every file in the great classic cache folder the same way loadAllRecipes does.
	 */
	public static ArrayList<GreatClassic> loadAllGreatClassics(Context context){
		
		File directory = new File(context.getCacheDir(), context.getString(R.string.cache_great_classic_directory)+"/");
		ArrayList<GreatClassic> greatClassicList = new ArrayList<GreatClassic>();
		
		if(directory.isDirectory()){
			String[] children = directory.list();
			for(String child: children){
				File f = new File(directory, child);
				
				FileInputStream fis = null;
				ObjectInputStream ois = null;
				GreatClassic greatClassicCache = null;
					
				try {
					fis = new FileInputStream(f);
					ois = new ObjectInputStream(fis);
					greatClassicCache = (GreatClassic) ois.readObject();
					
					greatClassicList.add(greatClassicCache);
					
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fis != null)
							fis.close();
						if(ois != null)
							ois.close();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return greatClassicList;
	}
	
	
	/**
	 * Load user object from the app's private file storage
	 * @param context
	 * @return MarmitonUser
	 */
	public static MarmitonUser loadUser(Context context){
		
		MarmitonUser object;
		// Try-with-resources closes both streams, the object stream first, even when reading
		// fails.
		try (FileInputStream fis = context.openFileInput(context.getString(R.string.cache_user_file)); 
			ObjectInputStream ois = new ObjectInputStream(fis)){
			
			object = (MarmitonUser) ois.readObject();
			
			return object;
		} catch (IOException | ClassNotFoundException e) {
			
			e.printStackTrace();
		}
		
		// Reached when the file is absent or unreadable, for example before any user was stored.
		return null;
	}
	
	public static void deleteUser(Context context){
		// Uses getFilesDir because that is where openFileInput in loadUser reads from.
		File f = new File(context.getFilesDir(), context.getString(R.string.cache_user_file));	
		f.delete();	
	}
	
	
	public static void deleteRecipe(Context context){
		
		File f = new File(context.getCacheDir(), "recipe");	
		// Targets the fixed name "recipe" rather than a resource string, and ignores delete's
		// result.
		f.delete();	
	}
	

	/**
	 * Load phone ingredients object from phone cache
	 * @param context 

	 * @return ArrayList<Ingredient>
	 */
	public static ArrayList<Ingredient> loadPhoneIngredients(Context context){
		
		FileInputStream fis = null;
		ObjectInputStream is = null;
		ArrayList<Ingredient> ingredients = null;

		File f = new File(context.getCacheDir(), context.getString(R.string.cache_ingredients_file));
			
		try {
			fis = new FileInputStream (f);
			is = new ObjectInputStream(fis);
			// The cast is unchecked, so element types are not verified here and a mismatch would
			// surface only when an element is used.
			ingredients= (ArrayList<Ingredient>) is.readObject();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis != null)
					fis.close();
				if(is != null)
					is.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
			
		// Gives null on failure rather than an empty list, unlike the loadAll methods.
		return ingredients;
	}
}
