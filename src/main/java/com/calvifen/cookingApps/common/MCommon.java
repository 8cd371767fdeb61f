package com.calvifen.cookingApps.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calvifen.cookingApps.background_task.DrawableManager;
import com.calvifen.cookingApps.background_task.HomeRecipeTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common_core.RecipeActivity;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.IngredientCategory;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.RecipeCategory;
import com.calvifen.cookingApps.datas.RecipeComparator;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The @MCommon class contains all the objects shared during application lifetime  
 *
 */
public class MCommon {

	/** The instance of the class */
	protected static MCommon instance = null;
	
	/** Whether the application is background or not.
	 * This value is valued when the user leaves the application */
	public static boolean applicationOnBackground = false;
	
	/** Whether the home was loaded or not. Allow to inform the home activity */
	public static boolean homeHasBeenLoaded = false;
	
	/** The home recipes */
	protected ArrayList<Recipe> homeRecipes = null;
	
	/** The identifier manager for the recipes of My cookbook */
	protected RecipeIdentifierDatabaseManager rIdManager = null;
	
	/** The recipes of My cookbook, a.k.a Recipe.Box */
	protected ArrayList<Recipe> myRecipes = null;
	
	/** The ingredients of My Grocery list */
	protected ArrayList<IngredientCategory> myIngredients = null;
	
	/** The personal ingredients of My Grocery list */
	protected IngredientCategory myPersonalIngredients = null;
	
	/** The amount of recipes in the application */
	private Integer nbTotalRecipes = null;

	/** Array filled with level names */
	private ArrayList<String> lvlNames = null;
	
	/** Array filled with cost names */
	private ArrayList<String> costNames = null;
	
	/** The categories of My recipes */ 
	private ArrayList<RecipeCategory> categories = null;
	
	// Drawable Managers
	
	/** The DM dedicated to create/manage the .jpg of the list recipe */
	private DrawableManager dMListThumbnail = null;
	
	/** The DM dedicated to create/manage the .jpg of the home recipes */
	private DrawableManager dMHomeThumbnail = null;
	
	/** The DM dedicated to create/manage the .jpg of the fullscreen recipe */
	private DrawableManager dMRecipeFullscreen = null;
	
	/** The DM dedicated to create/manage the .jpg of the must have products */
	private DrawableManager dMMustHaveThumbnail = null;
	
	// Home smart Ad informations of refresh
	
	/** Contains the smart identifier of the home */
	private String[] homeSmartIdentifier = null;
	
	/** Contains the smart identifier of My grocery list */
	private String[] ingredientsSmartIdentifier = null;
	
	/** Contains the smart identifier of My cookbook */
	private String[] myRecipesSmartIdentifier = null;
	
	// String array read in the ressource file
		
	/** Contains the title pushes */
	private String[] notifItems = null;
	
	/** Contains the paragraphs of the pushes */
	private String[] notifSubItems = null;
	
	/** The preference keys of notifItems */
	private String[] notifItemsKeys = null;
	
	/**
	 * Creates the instances shared by all the activities of the application: home recipes,
	 * level and cost names, amount of recipes, the drawable managers for each category of
	 * recipe pictures, the notification strings and the recipe identifier database.
	 **/
	protected MCommon(Context ctx) {
		homeRecipes = new ArrayList<Recipe>();
		nbTotalRecipes = new Integer(0);
		lvlNames = new ArrayList<String>();
		costNames = new ArrayList<String>();
		dMListThumbnail = new DrawableManager(MSaver.FolderType.RECIPE_THUMBNAIL);
		dMHomeThumbnail = new DrawableManager(MSaver.FolderType.HOME_RECIPE_THUMBNAIL);
		dMRecipeFullscreen = new DrawableManager(MSaver.FolderType.RECIPE_FULLSCREEN, true);
		dMMustHaveThumbnail = new DrawableManager(MSaver.FolderType.MUST_HAVE_THUMBNAIL);
		myIngredients = new ArrayList<IngredientCategory>();
		
		
		// Notification arrays are loaded only when both a context and resource identifiers are
		// available.
		Resources res = (ctx != null)?ctx.getResources():null;
		RessourceIdentifiers ri = RessourceIdentifiers.getMyResourceIdentifiers();
		int notifCatsArrayId = (ri!=null)?ri.getNotificationCatsArrayIdentifier():0;
		int notifSubCatsArrayId = (ri != null) ? ri
				.getNotificationSubCatsArrayIdentifier() : 0;
		int notifKeysArrayId = (ri != null) ? ri
				.getNotificationCatsKeyArrayIdentifier() : 0;

		if (res != null && ri != null && notifCatsArrayId != 0
				&& notifCatsArrayId != 0) {
			notifItems = res.getStringArray(notifCatsArrayId);
			notifSubItems = res.getStringArray(notifSubCatsArrayId);
			notifItemsKeys = res.getStringArray(notifKeysArrayId);
			
			// Migration of the notification preference keys (disabled)
			
			int boolMigration = 0;
			
			// boolMigration is 0, so this block never runs. If enabled, it would run once for
			// country "1". For every key it copies the value stored under the key with "fr"
			// removed, defaulting to true, then sets a flag so the copy is not repeated.
			if (boolMigration != 0 && ri.getCountryIdentifier().equalsIgnoreCase("1")) {
				SharedPreferences sP = ctx.getSharedPreferences(ri.getPrefNameString(), Context.MODE_PRIVATE);
				boolean alreadyComputed = sP.getBoolean("keyNotificationMigrationComputed", false);
				if (!alreadyComputed) {
					SharedPreferences.Editor edit = sP.edit();
					for (int k=0; k<notifItemsKeys.length; k++) {
						// Example: the key "keyfrA" takes the value saved under "keyA".
						edit.putBoolean(notifItemsKeys[k], sP.getBoolean(notifItemsKeys[k].replace("fr", ""), true));						
					}
					edit.putBoolean("keyNotificationMigrationComputed", true);
					edit.commit();
				}				
			}
		} else {
			notifItems = null;
			notifItemsKeys = null;
		}
		
		// Open the recipe identifier database
		rIdManager = new RecipeIdentifierDatabaseManager(ctx);
		// The database stays open for the lifetime of the instance and is closed in freeInstance
		// or finalize.
		rIdManager.open();
		
	}
	
	/**
	 * Returns true if the smart identifiers array allows a given smart ad to be displayed
	 * 
	 * @param s_ids	The smart identifiers array
	 * @return true if the smart identifier array allows display
	 */
	public static boolean smartHackCondition(String[] s_ids) {
		boolean displaySmartAd = false;
		if (s_ids != null) {
			// s_ids needs at least 7 entries, with integers at indices 2, 5 and 6. Otherwise
			// ArrayIndexOutOfBoundsException or NumberFormatException reaches the caller. A null
			// array yields false.
			int idRubrique = Integer.parseInt(s_ids[6]);
			int idPage = Integer.parseInt(s_ids[5]);
			int idAppli = Integer.parseInt(s_ids[2]);
			if (idRubrique > 0 && idPage > 0 && idAppli > 0) {
				displaySmartAd = true;
			}
		}
		return displaySmartAd;
	}
	
	/**
	 * Returns the country lower case lettres of an id.
	 * @return The fr, en, it, es lower case lettres of the country
	 */
	public static String getCountryLettersFromIdentifier(String id) {
		// Null and unrecognized identifiers both fall back to "fr".
		String uS = "fr";
		if (id != null) {
			if (id.equalsIgnoreCase("1")) { uS = "fr"; } else
			if (id.equalsIgnoreCase("2")) { uS = "en"; } else
			if (id.equalsIgnoreCase("3")) { uS = "es"; } else
			if (id.equalsIgnoreCase("4")) { uS = "it"; } else
			if (id.equalsIgnoreCase("5")) { uS = "pl"; } else
			if (id.equalsIgnoreCase("6")) { uS = "bdf"; } else
			if (id.equalsIgnoreCase("7")) { uS = "de"; }
		}
		return uS;
	}
	
	public String[] getNotifItems() {
		// Callers get a copy of the array, so they cannot replace entries in the stored one.
		return (notifItems !=null)?notifItems.clone():null;
	}
	
	public String[] getNotifItemsKeys() {
		return (notifItemsKeys !=null)?notifItemsKeys.clone():null;
	}
	
	public String[] getNotifSubItems() {
		return (notifSubItems !=null)?notifSubItems.clone():null;
	}
	
	public AsyncTask<?, ?, ?> getPictureFromDM(Context ctx, String url, String recipeId, SoftReference<ImageView> im, MSaver.FolderType fT) {
		DrawableManager dM = null;
		
		if (fT == MSaver.FolderType.RECIPE_THUMBNAIL) {
			dM = dMListThumbnail;
		} else if (fT == MSaver.FolderType.HOME_RECIPE_THUMBNAIL) {
			dM = dMHomeThumbnail;
		} else if (fT == MSaver.FolderType.RECIPE_FULLSCREEN) {
			dM = dMRecipeFullscreen;
		} else if (fT == MSaver.FolderType.MUST_HAVE_THUMBNAIL) {
			dM = dMMustHaveThumbnail;
		}
		
		// A folder type with no matching manager returns null instead of a task.
		return (dM != null)?dM.fetchDrawableOnThread(ctx, url, recipeId, im):null;
	}
	
	public Drawable getPictureFromDM(Context ctx, String url, String recipeId, MSaver.FolderType fT) {
		DrawableManager dM = null;
		
		if (fT == MSaver.FolderType.RECIPE_THUMBNAIL) {
			dM = dMListThumbnail;
		} else if (fT == MSaver.FolderType.HOME_RECIPE_THUMBNAIL) {
			dM = dMHomeThumbnail;
		} else if (fT == MSaver.FolderType.RECIPE_FULLSCREEN) {
			dM = dMRecipeFullscreen;
		} else if (fT == MSaver.FolderType.MUST_HAVE_THUMBNAIL) {
			dM = dMMustHaveThumbnail;
		}		
		// A folder type with no matching manager returns null instead of a drawable.
		return (dM != null)?dM.fetchDrawable(ctx, url, recipeId):null;
	}
	
	/**
	 * Returns the instance of the MCommon class
	 * 
	 * @param ctx	The context of the application
	 * @return The MCommon instance
	 */
	public static MCommon getInstance(Context ctx) {
		// The singleton is created lazily without synchronization. The context matters only on the
		// first call; later contexts are ignored until freeInstance.
		if (instance == null) {
			instance = new MCommon(ctx);
		}
		return instance;
	}
	
	/**
	 * Calls this method when the recipes of the home have been re-loaded. 
	 * 
	 * @param content	The home recipes
	 */
	public synchronized void setHomeRecipes(Context ctx, ArrayList<Recipe> content) {
		// The return value of getTodayRecipe is not used here.
		MConfig.getInstance(ctx).getTodayRecipe();
		
		// Null content leaves the previous home recipes unchanged.
		if (content != null && homeRecipes != null) {
			homeRecipes.clear();
			homeRecipes.addAll(content);			
		}
	}
	
	/**
	 * Calls this method when you want to know the home recipes
	 * 
	 * @return	The home recipes
	 */
	public synchronized ArrayList<Recipe> getHomeRecipes(Context ctx) {
		
		// Lookup order is internal JSON first, then the other internal source. An empty list is
		// treated the same as a missing one.
		if (homeRecipes == null || (homeRecipes != null && homeRecipes.size() == 0)) {
			homeRecipes = Recipe.getHomeRecipeFromInternalJSON(ctx);
		}
		
		if (homeRecipes == null || (homeRecipes != null && homeRecipes.size() == 0)) {
			homeRecipes = Recipe.getHomeRecipeFromInternal(ctx);
		}
		
		// The list is a copy, but the Recipe objects in it are shared with this cache.
		return (homeRecipes!= null)?new ArrayList<Recipe>(homeRecipes):null;
	}
	
	/**
	 * Returns the home recipes 
	 * 
	 * @return The home recipes
	 */
	public Recipe[] getHomeRecipesArray(Context ctx) {
		ArrayList<Recipe> r = getHomeRecipes(ctx);
		// The result is null when there are no home recipes, not an empty array.
		Recipe[] tmp = (r != null)?new Recipe[r.size()]:null;
		if (r != null) {
			r.toArray(tmp);			
		}
		return tmp;
	}
	
	/**
	 * Calls this method when you want to know the recipes of My cookbook
	 * 
	 * @return The recipes of My cookbook
	 */
	public ArrayList<Recipe> getMyRecipes(Context ctx) {
		// The list is read from the file only once; later calls use memory. The sort reorders the
		// stored list itself.
		if (myRecipes == null) { 
			myRecipes = Recipe.getRecipeFromInternalJSON(MSaver.getInstance(ctx).getJSONArray(ctx, MConfig.MY_RECIPES_FILENAME));
		}		
		ArrayList<Recipe> clone = null;
		
		try {
			Collections.sort(myRecipes, new RecipeComparator());
			clone = (myRecipes != null)?new ArrayList<Recipe>(myRecipes):null;
		} catch (java.lang.NullPointerException e) {}
		
		return clone;
	}
	
	/**
	 * Returns true if the shake event is active on the application. False if never set,
	 * true if the preferences can't be read.
	 * @param ctx	The context of the application
	 * @return The shakeable boolean value
	 */
	public static boolean isShakeable(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("shaker", Context.MODE_PRIVATE);
		// The value defaults to false when never set; it is true only if no preferences object is
		// returned.
		return (p != null)?p.getBoolean("activate", false):true;
	}
	
	/**
	 * Sets the shakeable boolean value in the application preferences.
	 * 
	 * @param ctx	The context of the application
	 * @param boolVal	The true/false value
	 */
	public static void setShakeable(Context ctx, boolean boolVal) {
		SharedPreferences p = ctx.getSharedPreferences("shaker", Context.MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor edit = p.edit();
			if (edit != null) {
				edit.putBoolean("activate", boolVal);
				edit.commit();
			}
		}
	}
	
	/**
	 * Init the default photos to be displayed in different screen
	 * 
	 * @param ctx	The context of the application
	 */
	public static void setThumbnailDefaultPicture(Context ctx) {
		if (RessourceIdentifiers.getMyResourceIdentifiers() != null) {
			// The default thumbnail is registered twice under the same drawable id, cropped at
			// 130x130 and at 110x110, and the resource is decoded once for each size.
			ImageCropper.setCropPictureId(RessourceIdentifiers.getMyResourceIdentifiers().getDefaultThumbnailPhotoDrawableId(), 
					BitmapFactory.decodeResource(ctx.getResources(), RessourceIdentifiers.getMyResourceIdentifiers().getDefaultThumbnailPhotoDrawableId()), 130, 130);
			
			ImageCropper.setCropPictureId(RessourceIdentifiers.getMyResourceIdentifiers().getDefaultThumbnailPhotoDrawableId(), 
					BitmapFactory.decodeResource(ctx.getResources(), RessourceIdentifiers.getMyResourceIdentifiers().getDefaultThumbnailPhotoDrawableId()), 110, 110);			
		}
	}
	
	/**
	 * Loads a random recipe from a given context.
	 */
	public void loadRandomRecipeFromContext(Context ctx) {
		// This requires resource identifiers and a random recipe URL, or a NullPointerException is
		// thrown. COME_FROM_HISTORICAL is cleared before the activity starts.
		Intent intent = new Intent(ctx, RessourceIdentifiers.getMyResourceIdentifiers().getRecipeClass());
		
		/// Load a random recipe
		URL rndRecipeURL = MConfig.getInstance(ctx).getRandomRecipeURL();
		intent.putExtra(RecipeActivity.bundleRecipeURLKey, rndRecipeURL.toString());
		intent.putExtra(RecipeActivity.randomRecipeBoolKey, true);		
		RecipeActivity.COME_FROM_HISTORICAL = false;
		ctx.startActivity(intent);
	}	
		
	/**
	 * Calls this method to set the level names and the cost names.
	 * 	
	 * @param c			The context of the application
	 */
	public void setLevelNamesAndCostNamesWithContext(Context c) {
		RessourceIdentifiers ressourceIdentifiers = RessourceIdentifiers.getMyResourceIdentifiers();		
		if (ressourceIdentifiers != null) {
			Resources res = c.getResources();
			// If no resource identifiers exist, both lists keep their previous content.
			String[] _lvlNames = res.getStringArray(ressourceIdentifiers.getLevelNamesArrayIdentifier());
			lvlNames.clear();
			for (int i=0; i< _lvlNames.length; i++) {
				lvlNames.add(new String(_lvlNames[i]));
			}		
			
			String[] _costNames = res.getStringArray(ressourceIdentifiers.getCostNamesArrayIdentifier());
			costNames.clear();
			for (int i=0; i< _costNames.length; i++) {
				costNames.add(new String(_costNames[i]));
			}	
		}
	}
	
	/**
	 * Calls this method to set the amount of recipes of the application.
	 * 	
	 * @param ctx			The context of the application
	 * @param _nbTotalRecipes Then amount of recipes of the application
	 */
	public void setNbTotalRecipes(Context ctx, int _nbTotalRecipes) {
		// The count is kept in memory and in the "amountOfRecipes" preferences, so it survives a
		// restart. commit writes synchronously.
		nbTotalRecipes = new Integer(_nbTotalRecipes);
		
		SharedPreferences settings = ctx.getSharedPreferences("amountOfRecipes", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("amount", nbTotalRecipes);
	    editor.commit();
	}
	
	/** 
	 * Calls this method if you want to know how many recipes are into the application
	 * 
	 * @param ctx	The context of the application
	 * @return The amount of recipes
	 */
	public Integer getNBTotalRecipes(Context ctx) {
		Integer r = new Integer(0);
		
		// A value of zero or below counts as unknown. A saved 0 means nothing was ever stored, so
		// the count comes from the internal data.
		if (nbTotalRecipes == null || nbTotalRecipes <= 0) {
			SharedPreferences settings = ctx.getSharedPreferences("amountOfRecipes", Context.MODE_PRIVATE);
			Integer savedValue = settings.getInt("amount", 0);
			if (savedValue == 0) {
				nbTotalRecipes = Recipe.getAmountOfRecipesFromInternal(ctx);
			} else {
				nbTotalRecipes = savedValue;
			}
			
			r = new Integer(nbTotalRecipes);
		} else {
			r = new Integer(nbTotalRecipes);
		}	
		return r;		
	}
	
	/**
	 * Sets the categories of My cookbook (Recipe.Box)
	 * 
	 * @param recipeCategory	The categories of My cookbook
	 */
	public void setCategories(ArrayList<RecipeCategory> recipeCategory) {
		if (categories != null) {
			categories.clear();
		} else {
			categories = new ArrayList<RecipeCategory>();
		}
		// recipeCategory must not be null; the old list is already cleared when addAll runs.
		categories.addAll(recipeCategory);
	}
	
	/**
	 * Call this method if you want to know the categories of My cookbook (Recipe.Box) 
	 * 
	 * @return	The categories of My cookbook
	 */
	public ArrayList<RecipeCategory> getCategories(Context ctx) {
		if (categories == null) {
			categories = RecipeCategory.getRecipeCategoryFromInternalJSON(MSaver.getInstance(ctx).getJSONArray(ctx, MConfig.MY_CATEGORIES_FILENAME));
		}
		return (categories!=null)?new ArrayList<RecipeCategory>(categories):null;
	}	
	
	/**
	 * Call this method if you want to have a copy of the list storing the level names.
	 * 
	 * @return	The level names.
	 */
	public ArrayList<String> getLevelNames() {
		return new ArrayList<String>(lvlNames);
	}
	
	/**
	 * Call this method if you want to have a copy of the list storing the cost names.
	 * 
	 * @return	The cost names.
	 */
	public ArrayList<String> getCostName() {
		return new ArrayList<String>(costNames);
	} 	
	
	public void addRecipeIdentifierToMyRecipesIdentifier(String rIdentifier) {
		// Null or empty identifiers are ignored.
		if (rIdManager != null && rIdentifier != null && !rIdentifier.equalsIgnoreCase("")) {
			rIdManager.insertRecipeIdentifier(rIdentifier);
		}		
	}		
	
	/**
	 * Sets the recipes of My cookbook
	 * 
	 * @param recipes	The recipes of My cookbook
	 */
	public void setMyRecipes(ArrayList<Recipe> recipes) {
		/// We purge all the ids out of the database : -> 1	
		if (rIdManager != null) {
			// The database and the memory list are kept in step: both are emptied first, then
			// refilled from the same list. recipes must not be null, because addAll runs after
			// both stores are already cleared.
			rIdManager.clearTable();
		}
		if (myRecipes == null) {
			myRecipes = new ArrayList<Recipe>();
		} else {
			myRecipes.clear();
		}
		
		if (rIdManager != null && recipes != null) {
			/// We load the new ids into the database -> 2
			for (Iterator<Recipe> itR = recipes.iterator() ; itR.hasNext();) {
				Recipe next = itR.next();
				rIdManager.insertRecipeIdentifier(next);
			}	
		}		
		myRecipes.addAll(recipes);
	}
	
	/**
	 * This returns copies of the recipes whose category GUID equals recipeCategoryId, sorted.
	 * Recipes without a category never match. It returns null if myRecipes was never loaded, since
	 * this method does not read the file.
	 */
	public ArrayList<Recipe> getMyRecipes(Context ctx, String recipeCategoryId) {
		ArrayList<Recipe> recipes = null;
		
		if (myRecipes != null) {
			recipes = new ArrayList<Recipe>();
			for (Iterator<Recipe> itB = myRecipes.iterator() ; itB.hasNext();) {
				Recipe r = itB.next();
				RecipeCategory tmpCategory = r.getCategory();
				String tmpGUID = (tmpCategory != null)?tmpCategory.getGUID():null;
				if (tmpGUID != null && tmpGUID.equals(recipeCategoryId)) {
					recipes.add(new Recipe(r));
				}
			}
		}	
		
		if (recipes != null) {
			Collections.sort(recipes, new RecipeComparator());
		}
		
		return recipes;
	}
	
	public boolean isRecipeInMyCookbook(String recipeIdentifier) {
		// rIdManager is used unchecked, so this needs a live instance, not one after finalize.
		return rIdManager.isRecipeInDatabase(recipeIdentifier);
	}
	
	public boolean removeRecipeFromMyRecipes(Context ctx, Recipe recipeToRemove) {
		boolean processDone = false;
		
		Recipe recipeToRemoveInCommon = null;
		
		if (rIdManager != null) {
			// The identifier is removed from the database before the memory list is searched, so
			// it is removed even when no equal recipe is found in myRecipes.
			rIdManager.removeRecipeWithID(recipeToRemove.getIdentifier());
		}
		
		if (myRecipes == null) { getMyRecipes(ctx); }
		if (myRecipes == null) { return false; }
		// This finds the stored instance equal to the argument and stops at the first match.
		// processDone is then reset and reused as the method's result flag.
		for (Iterator<Recipe> itR = myRecipes.iterator() ; itR.hasNext() && !processDone;) {
			Recipe tmpRecipe = itR.next();
			if (recipeToRemove.equals(tmpRecipe)) {
				processDone = true;
				recipeToRemoveInCommon = tmpRecipe;
			}
		}
		processDone = false;
		
		if (recipeToRemoveInCommon != null) {
			if (myRecipes.remove(recipeToRemoveInCommon)) {
				JSONArray jArray = MSaver.getInstance(ctx).getJSONArray(ctx, MConfig.MY_RECIPES_FILENAME); 
				
				boolean deletionIsDone = false;
				
				if (jArray != null) {
					// The file holds an array of items whose "Value" lists category objects, each with
					// its own "recipes" array (as MyRecipesTask saves it). Only the first entry whose
					// id matches, across all categories, is dropped. A JSONException returns false
					// after the recipe is already gone from the database and the memory list, and the
					// file is not rewritten.
					for(int i=0, len=jArray.length() ; i<len; i++) {
						try {
							JSONArray values = jArray.getJSONObject(i).getJSONArray("Value");
							for(int v=0, lenValues=values.length() ; v<lenValues; v++) {
								JSONObject obj = values.getJSONObject(v);
								JSONArray tmpArray = obj.getJSONArray("recipes");
								JSONArray newJArray = new JSONArray();
								
								for(int j=0, lenBis=tmpArray.length() ; j<lenBis; j++) {
									JSONObject objBis = tmpArray.getJSONObject(j);								
									String identifier = objBis.getString("id");								
									// Only the first matching recipe is left out
									if (!deletionIsDone && recipeToRemove.getIdentifier().equalsIgnoreCase(identifier)) {
										deletionIsDone = true;
									} else {
										newJArray.put(objBis);
									}
								}
								obj.remove("recipes");
								obj.put("recipes", newJArray);
							}
						} catch (JSONException e) {
							return false;
						}
					}
				}
				MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, MConfig.MY_RECIPES_FILENAME, jArray);
				processDone = true;
			}
		}
		
		return processDone;
	}
	
	public static void handleApplicationClosing(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		if (activityManager != null) {
			try { 
				// getRunningTasks(1) returns only the top task. If its base activity's package
				// does not contain the main package name, the application is marked as in
				// background and the event is sent.
				List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(1);
				if (services != null) {
					ActivityManager.RunningTaskInfo info = services.get(0);
					if (info != null && info.baseActivity != null) {
						if (RessourceIdentifiers.getMyResourceIdentifiers() != null) {
							if (!info.baseActivity.getPackageName().contains(RessourceIdentifiers.getMyResourceIdentifiers().getMainPackageName())) { 
								MCommon.applicationOnBackground = true;
								// Notify that the application went to background
								RessourceIdentifiers.getMyResourceIdentifiers().agofSendApplicationOnBackground(context);
							}
						}					
					}					
				}
				
			} catch (NullPointerException e) { 
				// Null values along the chain are only logged; the flag is left unchanged.
				e.printStackTrace();
			}
		}
		
	}	
	
	/**
	 * Frees the instances.
	 */
	@Override
	public void finalize() {
		// Garbage collection
		if (homeRecipes != null) { homeRecipes.clear(); }
		// Besides clearing the lists, this resets the static flags homeHasBeenLoaded and
		// applicationOnBackground when no instance is live.
		if (rIdManager != null) { rIdManager.close(); } 
		rIdManager = null;
		homeRecipes = null;
		
		nbTotalRecipes = null;
		if (lvlNames != null) { lvlNames.clear(); }
		lvlNames = null;
		
		if (costNames != null) { costNames.clear(); }
		costNames = null;
		
		
		homeSmartIdentifier = null; 
		ingredientsSmartIdentifier = null;
		
		dMListThumbnail = null;
		dMHomeThumbnail = null;
		dMRecipeFullscreen = null;
		dMMustHaveThumbnail = null;
		
		if (instance == null) {
			homeHasBeenLoaded = false;
			applicationOnBackground = false;
		}
		
		nbTotalRecipes = null;
		
		if (myRecipes != null) { myRecipes.clear(); }
		myRecipes = null;
		
		if (myIngredients != null) { myIngredients.clear(); }
		myIngredients = null;
		myPersonalIngredients = null;
		
		if (categories != null) { categories.clear(); }
		categories = null;
	}
		
	public static void freeInstance() {
		// This assumes an instance exists. It closes the identifier database, and the next
		// getInstance builds a fresh one.
		if (instance.rIdManager != null) { instance.rIdManager.close(); }
		instance = null;
	}
	
	/**
	 * Called to set the home smart identifiers. It's null if the smart identifiers has been 
	 * found to be null.
	 * 
	 * @param smartAdInformation	The smart identifiers of the home 
	 */
	public void setSmartHomeIdentifier(String[] smartAdInformation) {
		if (smartAdInformation != null) {
			// The array is stored by reference, so later changes by the caller are visible here.
			homeSmartIdentifier = smartAdInformation;
		} else {
			homeSmartIdentifier = null;
		}
	}
	
	/**
	 * Gets the smart identifier of the home.
	 * 
	 * @return	The smart identifiers of the home. 	
	 */
	public String[]	 getSmartHomeIdentifier() {
		return homeSmartIdentifier;
	}	
	
	public String[] getMyRecipesSmartHomeIdentifier(Context ctx) {
		// The file is read only while the field is null. Values follow the order of getSmartKeys,
		// and a missing key leaves a null entry. If the file is absent, the field stays null and
		// is read again on the next call.
		if (myRecipesSmartIdentifier == null) {
			JSONObject jObj = MSaver.getInstance(ctx).getJSONObject(ctx, MConfig.MY_RECIPES_SMART_ID_FILENAME);
			if (jObj != null) {
				String[] keySmartId = RessourceIdentifiers.getMyResourceIdentifiers().getSmartKeys();
				if (keySmartId != null) {
					myRecipesSmartIdentifier = new String[keySmartId.length];				
					for (int i=0; i<keySmartId.length; i++) {
						try {
							myRecipesSmartIdentifier[i] = jObj.getString(keySmartId[i]);
						} catch (JSONException e) {
							myRecipesSmartIdentifier[i] = null;
						} 
					}
				}
			}
		}
		return myRecipesSmartIdentifier;
	}
	
	/**
	 * Gets the ingredients of My Grocery list
	 *  
	 * @param ctx	The context of the application
	 * @return		The list of ingredients of My Grocery list
	 */
	public ArrayList<IngredientCategory> getMyIngredients(Context ctx) {
		// An empty in-memory list also triggers a reload from the file. The live list is returned,
		// not a copy.
		if (myIngredients == null || (myIngredients != null && myIngredients.size() == 0)) {
			myIngredients = IngredientCategory.getIngredientsFromInternalJSON(MSaver.getInstance(ctx).getJSONArray(ctx, MConfig.MY_INGREDIENTS_FILENAME));
		}
		return myIngredients;
	}
	
	/**
	 * Gets the Personal ingredients of My Grocery list
	 *  
	 * @param ctx	The context of the application
	 * @return		The list of personal ingredients of My Grocery list
	 */
	public IngredientCategory getPersonalIngredients(Context ctx) {
		
		if (myPersonalIngredients == null) {
			myPersonalIngredients = IngredientCategory.getMyLocalIngredients(ctx);
		} 
		
		return myPersonalIngredients;
	}
	
	public void resetMyIngredients(ArrayList<IngredientCategory> iC) {
		if (myIngredients == null) {
			myIngredients = new ArrayList<IngredientCategory>();
		}		
		
		myIngredients.clear();

		// iC must not be null; the list is already cleared when addAll runs.
		myIngredients.addAll(iC);
	}
	
	/**
	 * Removes all the ingredients from memory and disk. Personal ingredients are also removed
	 * 
	 * @param ctx	The context of the application
	 */
	public void removeAllIngredients(Context ctx) {
		// Purge memory
		if (myIngredients != null) {
			myIngredients.clear();
		}
		// Both files are overwritten with empty JSON. Nulling the personal ingredients makes the
		// next getPersonalIngredients reload them from the emptied local file.
		MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, MConfig.MY_INGREDIENTS_FILENAME, new JSONArray());
		myPersonalIngredients = null;
		MSaver.getInstance(ctx).createExternalStoragePrivateFile(ctx, MConfig.MY_LOCAL_INGREDIENTS_FILENAME, new JSONObject());
	}
	
	/**
	 * Gets the smart identifier of the list of My Grocery.
	 * 
	 * @return	The smart identifiers of the list of My Grocery. 	
	 */
	public String[]	 getMyIngredientsSmartIdentifier() {
		return ingredientsSmartIdentifier;
	}
	
	/**
	 * Called to set the list of My Grocery smart identifiers. It's null if the smart identifiers has been 
	 * found to be null.
	 * 
	 * @param smartAdInformation	The smart identifiers of the list of My Grocery 
	 */
	public void	setMyIngredientsSmartIdentifier(String[] smartAdInformation) {
		if (smartAdInformation != null) {
			ingredientsSmartIdentifier = smartAdInformation;
		} else {
			ingredientsSmartIdentifier = null;
		}
	}
	
	/**
	 * Called to set the list of My cookbook smart identifiers. It's null if the smart identifiers has been 
	 * found to be null.
	 * 
	 * @param smartAdInformation	The smart identifiers of the list of My cookbook 
	 */
	public void	setMyRecipesSmartIdentifiers(String[] smartAdInformation) {
		if (smartAdInformation != null) {
			myRecipesSmartIdentifier = smartAdInformation;
		} else {
			myRecipesSmartIdentifier = null;
		}
	}
	
	public void registerHomePicture(Context ctx) {
		ArrayList<Recipe> hR = getHomeRecipes(ctx);		
		// getHomeRecipes may return null, which would throw here. Each thumbnail fetch is
		// synchronous, which is why setHomeData runs this on its own thread.
		for (Iterator<Recipe> itHR = hR.iterator() ; itHR.hasNext() ;) {
			Recipe tmp = itHR.next();
			dMHomeThumbnail.fetchDrawable(ctx, tmp.getSmallURLPath(), tmp.getIdentifier());
		}
	}
	
	public void setHomeData(Context ctx, RequestTask requestTask) {
		// We set the home recipes and the total recipes
		if (requestTask != null && requestTask.getContent() != null) {
			// requestTask must be a HomeRecipeTask whose content is an ArrayList of Recipe. Any
			// other type throws ClassCastException here or on the next line.
			setHomeRecipes(ctx, (ArrayList<Recipe>) requestTask.getContent());
			setNbTotalRecipes(ctx, ((HomeRecipeTask) requestTask).getNbTotalRecipes());
			
			// Store the home id smart 
			setSmartHomeIdentifier(requestTask.getSmartAdInformation());	
			
			// The thread gets the application context, so the caller's context is not held while
			// every home thumbnail is fetched off the calling thread.
			final Context appContext = ctx.getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// We register the home recipe pictures
					MCommon.this.registerHomePicture(appContext);
				}
			}).start();
		}
	}
}
