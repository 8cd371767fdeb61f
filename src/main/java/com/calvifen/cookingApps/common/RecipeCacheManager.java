/*
 * Keeps a disk cache of up to 100 recipe JSON files in a recipesCached folder, plus an index.txt
 * JSON object that maps each recipe id to its metadata: path, title, note, type, difficulty, and
 * the savedAt and seeAt times in milliseconds. One shared instance loads the index in its
 * constructor and keeps it in memory. Every change to the index (a cache hit refreshing seeAt, a
 * save, an eviction) is followed by rewriting the whole index file, which also refreshes the
 * recipe count. saveRecipe writes a recipe file and, when the cache is full, evicts the least
 * recently seen entry; getRecipeCacheAtURL finds a recipe by the last '='-separated value of its
 * URL. The two listing methods sort entries newest-seen first and split them into per-day groups;
 * RecipeCacheData mirrors one index entry and RecipeGroup holds the recipes of one day.
 */
package com.calvifen.cookingApps.common;

import android.content.Context;

import com.calvifen.cookingApps.datas.Recipe;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeCacheManager 
{
	private static final String RECIPE_FOLDER = "recipesCached";
	/**
	 * Singleton reference set by getInstance and cleared by freeInstance; after clearing, the next
	 * getInstance rebuilds the manager and rereads the index from disk.
	 */
	protected static RecipeCacheManager instance 	= null;
	/**
	 * In-memory copy of index.txt, keyed by recipe id, where each value is the JSON produced by
	 * RecipeCacheData.toJSON.
	 */
	protected JSONObject index 						= null;
	
	/**
	 * Eviction threshold: saveRecipe removes one entry when the index already holds this many, so
	 * the count stays at or below 100 after each save.
	 */
	private final int NB_MAX_CACHE_RECIPE 	= 100;
	
	/**
	 * Cached size of the index, refreshed only in the constructor and in updateIndexFileOnDisk;
	 * getAmountOfRecipes and hasCacheRecipe read this value rather than the index.
	 */
	private int nbTotalRecipes = 0;
	/**
	 * Despite the unit in its name, the value is in milliseconds: 1000*60*60*24*7 = 604800000, one
	 * week. This still fits in an int and is compared with differences of Date.getTime values.
	 */
	private final int RECIPE_EXPIRATION_TIME_IN_SEC = 1000 * 60 * 60 * 24 * 7;
	private final String indexFilename 		= "index.txt";
	/**
	 * Incremented by every RecipeGroup.addRecipe across all groups of this manager, and never
	 * reset.
	 */
	private int nbElement = 0;
	
	protected RecipeCacheManager(Context ctx)
	{
		File recipeDirectory 	= new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
		recipeDirectory.mkdirs();
		// Falls back to an empty index when the index file cannot be read as JSON.
		JSONObject jsonObject 	= MSaver.getInstance(ctx).getJSONObject(recipeDirectory + "/" + indexFilename);
		index 					= (jsonObject == null) ? new JSONObject() : jsonObject;
		// An empty index means no recipe file can be found by id, so the loop below removes every
		// file except the index itself.
		nbTotalRecipes 			= index.length();
		
		//Error !
		if (nbTotalRecipes <= 0)
		{
			// Delete all files
			File[] filesInDirectory = recipeDirectory.listFiles();
			if (filesInDirectory != null)
			{
				for (int i = 0; i < filesInDirectory.length; i++) 
				{
					// Skips any file whose path contains "index.txt", which keeps the index file.
					if (filesInDirectory[i].getPath().contains(indexFilename) == false)
					{
						filesInDirectory[i].delete();
					}
				}
			}
		}
	}
	
	/**
	 * Deletes every file in the cache folder, index.txt included, without touching the index
	 * already loaded by an existing instance.
	 */
	public static void emptyRecipeCache(Context ctx)
	{
		File recipeDirectory 	= new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
		recipeDirectory.mkdirs();
		
		recipeDirectory.mkdirs();
		
		
		// Delete all files
		File[] filesInDirectory = recipeDirectory.listFiles();
		if (filesInDirectory != null)
		{
			for (int i = 0; i < filesInDirectory.length; i++)
				filesInDirectory[i].delete();
		}
	}
	
	
	/**
	 * Synchronized, so concurrent first calls create only one manager; the Context of the first
	 * call is the one passed to the constructor.
	 */
	public static synchronized RecipeCacheManager getInstance(Context ctx) 
	{
		if(instance == null)
			instance = new RecipeCacheManager(ctx);
		
		return instance;
	}
	
	/**
	 * Serializes the JSON to bytes and writes them to folder/fileName under the cache root,
	 * creating the folder if needed. Returns true only when no IOException was thrown.
	 */
	private boolean writeFile(Context ctx, String folder, String fileName, JSONObject jSon)
	{
		boolean r 				= false;
		File wallpaperDirectory = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + folder + "/");
		wallpaperDirectory.mkdirs();
		final File outputFile 	= new File(wallpaperDirectory, fileName);
		
		try 
		{
			InputStream is 			= new ByteArrayInputStream(jSon.toString().getBytes());
			OutputStream os 		= new FileOutputStream(outputFile);
			try
			{
				// For a ByteArrayInputStream, available() is the number of bytes still unread, so
				// this buffer holds the whole serialized JSON.
				final byte[] data 		= new byte[is.available()];
				is.read(data);
				os.write(data);
				is.close();
			}
			finally
			{
				os.close();
			}
			r = true;
		} 
		catch (IOException e1) 
		{
			 
		}
		
		return r;
	}
	
	private boolean folderExist(Context ctx, String folderName)
	{
		File wallpaperDirectory = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + folderName + "/");
		return (wallpaperDirectory.exists());
	}
	
	/**
	 * Creates the recipe folder as a side effect, so later writes have a directory to go into.
	 */
	private boolean fileExistsInRecipesCached(Context ctx, String name)
	{
		File wallpaperDirectory = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
		wallpaperDirectory.mkdirs();
		final File outputFile = new File(wallpaperDirectory, name);
		return (outputFile.exists());
	}
	
	private boolean removeFileFromFolderWithName(Context ctx, String folder, String fileName)
	{
		File wallpaperDirectory = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + folder + "/");
		wallpaperDirectory.mkdirs();
		final File outputFile = new File(wallpaperDirectory, fileName);
		return(outputFile.delete());
	}
	
	/**
	 * Returns the index entry for the recipe named in the URL, or null for a random-recipe URL, an
	 * id not cached, or any exception. A hit also marks the recipe as just seen.
	 */
	public RecipeCacheData getRecipeCacheAtURL(Context ctx, URL recipeURL)
	{
		RecipeCacheData r = null;
		try 
		{
			String recipeURLString 	= recipeURL.toString();
			
			//This is a random recipe, it's not in cache !
			if (recipeURLString.contains("Random=True")) return null;

			// The id is the text after the last '='; for example "...?id=42" splits into
			// ["...?id", "42"], so the lookup uses "42" and "42.txt".
			String[] splitString 	= recipeURLString.split("=");

			if (splitString.length <= 1) return null;

			String recipeId 		= splitString[splitString.length - 1];
			
			String srcPath 			= recipeId + ".txt";
			boolean xmlInCache 		= fileExistsInRecipesCached(ctx, srcPath);
			
			// A hit needs both the recipe file on disk and an index entry; either one alone
			// returns null.
			if (xmlInCache && index.has(recipeId))
			{
				try
				{
					JSONObject j = index.getJSONObject(recipeId);
					Date d = new Date();
					j.remove("seeAt");
					j.put("seeAt", d.getTime());
					// The new seeAt is written straight to disk, so eviction order and per-day
					// grouping reflect this view.
					updateIndexFileOnDisk(ctx);
					r 			= new RecipeCacheData(j);
				}
				catch (Exception e) 
				{
				}
			}
		}
		catch (Exception e) 
		{
		}
		
		return(r);
	}
	
	/**
	 * Deletes the old index file and writes the whole in-memory index again. The recipe count is
	 * updated before the write, so it follows the in-memory index even when the write fails.
	 */
	private boolean updateIndexFileOnDisk(Context ctx)
	{
		boolean r 				= false;
		File wallpaperDirectory = new File(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/");
		wallpaperDirectory.mkdirs();
		final File outputFile 	= new File(wallpaperDirectory, indexFilename);
		
		if (outputFile.exists()) outputFile.delete();

		if (index != null)
		{
			nbTotalRecipes 	= index.length();
			r 				= writeFile(ctx, RECIPE_FOLDER, indexFilename, index);
		}
		else nbTotalRecipes = 0;
		
		return r;
	}
	
	public boolean saveRecipe(Context ctx, Recipe r, JSONObject jSon)
	{
		boolean res = false;
		try 
		{
			String recipeId 			= r.getIdentifier();
			String fileName 			= recipeId + ".txt";
			// Nothing is saved when the recipe folder is missing; the constructor and
			// fileExistsInRecipesCached create it.
			if (folderExist(ctx, RECIPE_FOLDER))
			{
				//Save in indexJson + recipe
				if (index.length() >= NB_MAX_CACHE_RECIPE)
				{
					//Get oldest recipe and delete it
					Iterator<String> itJ = index.keys();
					long recipeMinTime 	= Long.MAX_VALUE;
					long tmpTime 		= Long.MAX_VALUE;
					String recipeIdToDelete = null;
					while (itJ.hasNext()) 
					{
						String key 				= itJ.next();
						JSONObject tmpValue 	= index.getJSONObject(key);
						tmpTime 				= tmpValue.getLong("seeAt");
						if (tmpTime < recipeMinTime)
						{
							recipeMinTime 	= tmpTime;
							// Uses the entry's own "id" field, which saveRecipe sets to the same
							// value as its index key.
							recipeIdToDelete = tmpValue.getString("id");
						}                                        
                    }
					//Remove this recipe
					removeFileFromFolderWithName(ctx, RECIPE_FOLDER, recipeIdToDelete + ".txt");
					index.remove(recipeIdToDelete);
					updateIndexFileOnDisk(ctx);
				}
				
				// Any older file for this id is removed before the new JSON is written.
				removeFileFromFolderWithName(ctx, RECIPE_FOLDER, fileName);
				boolean ok = writeFile(ctx, RECIPE_FOLDER, fileName, jSon);
				if (ok)
				{
					RecipeCacheData cacheData = null;
					// For an id already indexed, only seeAt is refreshed, so savedAt (used by
					// getIsOutDated) keeps the time of the first save; a new id gets both times
					// set to now.
					if (index.has(recipeId))
					{
						JSONObject cacheDataObject 	= index.getJSONObject(recipeId);
						cacheData 					= new RecipeCacheData(cacheDataObject);
					}
					
					Date d 				= new Date();
					long todayTimeInterval 			= d.getTime();
					if (cacheData != null)
						cacheData.updateDates(todayTimeInterval);
					else
						cacheData 			= new RecipeCacheData(ctx, r, todayTimeInterval);
					
					JSONObject j = cacheData.toJSON();
					if (j != null) index.put(recipeId, j);
				
					updateIndexFileOnDisk(ctx);
					// Returns true only when the recipe file was written and its index entry was
					// built; a null toJSON leaves the index unchanged.
					res = (j != null);
				}
			}
		}
		catch (Exception e) 
		{
		}
		
		
		return res;
	}
	
	public ArrayList<ArrayList<RecipeCacheData>> getCacheRecipeGroupByDaySortBy(String param)
	{
		
		ArrayList<RecipeCacheData> re = new ArrayList<RecipeCacheData>();
		
		Iterator<String> itJ = index.keys();
		while (itJ.hasNext()) 
		{
			String key 				= itJ.next();
			try 
			{
				JSONObject indexJSON 	= index.getJSONObject(key);
				re.add(new RecipeCacheData(indexJSON));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}                                        
		}
	
		// compareTo orders by descending seeAt, so recipes seen on the same day end up next to
		// each other.
		Collections.sort(re);
		Iterator<RecipeCacheData> itB 					= re.iterator();
		String currentRealDate 							= null;
		ArrayList<RecipeCacheData> tmpRecipeArray 		= null;
		ArrayList<ArrayList<RecipeCacheData>> recipesSortByDate 	= new ArrayList<ArrayList<RecipeCacheData>>();
		while (itB.hasNext()) 
		{
			RecipeCacheData tmpRecipeCacheData 	= itB.next();
			long sAt 							= tmpRecipeCacheData.getSeeAtDate();
			String[] splitDate 					= (new Date(sAt)).toGMTString().split(" ");
			// Keeps the first three tokens of toGMTString (day, month, year in GMT) and drops the
			// time, so the key changes only between days.
			String realDate 					= splitDate[0] + " " + splitDate[1] + " " + splitDate[2];
			
			// Opens a new group each time the day key differs from the previous recipe's key;
			// because the list is sorted, each day forms one group.
			if (currentRealDate == null || (currentRealDate != null && currentRealDate.equalsIgnoreCase(realDate) == false))
			{
				currentRealDate = realDate;
				tmpRecipeArray 	= new ArrayList<RecipeCacheManager.RecipeCacheData>();
				recipesSortByDate.add(tmpRecipeArray);
			}
			tmpRecipeArray.add(tmpRecipeCacheData);
		}
		
		return recipesSortByDate;
	}
	
	public int getAmountOfRecipes()
	{
		return nbTotalRecipes;
	}
	
	public boolean hasCacheRecipe()
	{
		return(nbTotalRecipes > 0);
	}
	
	@Override
	public void finalize() 
	{
		index 	= null;
	}

	/**
	 * Free memory used by the recipe cache manager
	 */
	public static void freeInstance() 
	{
		instance = null;
	}
	
	/**
	 * Inner class, so each instance belongs to a manager and shares that manager's constants.
	 */
	public class RecipeCacheData implements Comparable<RecipeCacheData>
	{
		private String identifier 	= null;
		private String jSonPath 	= null;
		private String thumbnailPath= null;
		private String titre 		= null;
		private String note 		= null;
		private String type 		= null;
		private String difficulty 	= null;
		private long savedDate 		= 0;
		private long seeAtDate 		= 0;
		
		public RecipeCacheData(Context ctx, Recipe r, long todayTimeInterval)
		{
			identifier 		= r.getIdentifier();
			jSonPath 		= MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() + RECIPE_FOLDER + "/" + identifier + ".txt";
			thumbnailPath 	= "";
			titre 			= r.getTitle();
			note 			= String.valueOf(r.getAverageMark());
			type 			= r.getDishType();
			difficulty 		= String.valueOf(r.getLevel());
			seeAtDate		= todayTimeInterval;
			savedDate 		= todayTimeInterval;
		}
		
		
		/**
		 * Reads the fields in order; on the first missing or mistyped key, the stack trace is
		 * printed and the remaining fields keep their defaults (null or 0).
		 */
		public RecipeCacheData(JSONObject jsonObject)
		{
			try 
			{
				identifier 		= jsonObject.getString("id");
				jSonPath 		= jsonObject.getString("path");
				thumbnailPath 	= jsonObject.getString("thumbnailPath");
				titre 			= jsonObject.getString("title");
				note 			= jsonObject.getString("note");
				type 			= jsonObject.getString("type");
				difficulty 		= jsonObject.getString("difficulty");
				savedDate 		= jsonObject.getLong("savedAt");
				seeAtDate 		= jsonObject.getLong("seeAt");
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * True when more than a week has passed since savedDate, which saveRecipe sets only on the
		 * first save of an id.
		 */
		public boolean getIsOutDated()
		{
			Date d 										= new Date();
			long today 									= d.getTime();
			return((today - savedDate) > RECIPE_EXPIRATION_TIME_IN_SEC);
		}
		
		/**
		 * Null and missing thumbnail, type and difficulty are stored as ""; returns null when a
		 * put fails, which saveRecipe treats as a failed save.
		 */
		public JSONObject toJSON()
		{
			JSONObject jObj = new JSONObject();
			try 
			{
				jObj.put("id", identifier);
				jObj.put("path", jSonPath);
				jObj.put("thumbnailPath", thumbnailPath != null ? thumbnailPath : "");
				jObj.put("title", titre);
				jObj.put("note", note);
				jObj.put("type", type != null ? type : "");
				jObj.put("difficulty", difficulty != null ? difficulty : "");
				jObj.put("savedAt", savedDate);
				jObj.put("seeAt", seeAtDate);
				return(jObj);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			return(null);
		}
		
		public void updateDates(long todayTimeInterval)
		{
			seeAtDate 		= todayTimeInterval;
		}
		
		/**
		 * Reads the recipe file for this id from the cache folder, not from the stored path field.
		 */
		public JSONObject getJSON(Context ctx)
		{
			return MSaver.getInstance(ctx).getJSONObject(MSaver.getInstance(ctx).getRootDirectoryForCacheRecipe() +RECIPE_FOLDER + "/" + identifier + ".txt");
		}
		
		/*
		 * Most recently seen first.
		 */
		@Override
		public int compareTo(RecipeCacheData anotherRecipeCacheData)
		{
			// Inverted order, so sorting puts a larger seeAt (more recent) before a smaller one.
			if (seeAtDate < anotherRecipeCacheData.seeAtDate) 		return(1);
			else if (seeAtDate > anotherRecipeCacheData.seeAtDate) 	return(-1);
			else return(0);
		}
		
		public long getSeeAtDate()
		{
			return seeAtDate;
		}
		
		public Integer getAverageMark()
		{
			// Parses the stored note as an integer; 0 when the note is null.
			return (note == null ? 0 : Integer.valueOf(note).intValue());
		}
		
		public Integer getAmountOfRate()
		{
			return (0);
		}
		
		public String getTitle()
		{
			return(new String(titre));
		}
		
		public String getDishType()
		{
			return type == null ? "" : new String(type);
		}
		
		public String getIdentifier()
		{
			return(new String(identifier));
		}
		
		public String getThumbnailURLString()
		{
			return(new String(thumbnailPath));
		}
	}
	
	/**
	 * Returns null when the index is null or empty. Otherwise loads each cached recipe file and
	 * groups the recipes, newest seen first, by local calendar day.
	 */
	public ArrayList<RecipeGroup> getEveryLastSeenRecipes(Context ctx)
	{
		ArrayList<RecipeCacheData> re 	= new ArrayList<RecipeCacheData>();
		ArrayList<RecipeGroup> list 	= null;
		
		if (index != null)
		{
			Iterator<String> itJ = index.keys();
			if (itJ != null)
			{
				while (itJ.hasNext()) 
				{
					String key 				= itJ.next();
					try 
					{
						JSONObject indexJSON 	= index.getJSONObject(key);
						re.add(new RecipeCacheData(indexJSON));
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}                                        
				}
			
				if (re.isEmpty() == false)
				{
					ArrayList<RecipeGroup> recipesByGroup 	= new ArrayList<RecipeGroup>();
					
					Collections.sort(re);
					Iterator<RecipeCacheData> itB 		= re.iterator();
					RecipeGroup currentRecipeGroup 		= null;
					String previousStringDate 			= null;
					// Groups by local date with this dd/MM/yyyy pattern, unlike the GMT day used
					// by getCacheRecipeGroupByDaySortBy.
					java.text.SimpleDateFormat sdf 		= new SimpleDateFormat("dd/MM/yyyy");
					
					while (itB.hasNext()) 
					{
						RecipeCacheData tmpRecipeCacheData 	= itB.next();
						
						try 
						{
							// Takes data.items[0] of the cached file as the recipe; a missing file
							// or field throws, is caught below, and that entry is skipped.
							JSONObject dField = tmpRecipeCacheData.getJSON(ctx).getJSONObject("data");
							
							String stringDate 					= sdf.format(new Date(tmpRecipeCacheData.getSeeAtDate()));
							if (previousStringDate == null || (previousStringDate != null && previousStringDate.equalsIgnoreCase(stringDate) == false))
							{
								// A group's date is the seeAt of its first, most recently seen
								// recipe.
								currentRecipeGroup 		= new RecipeGroup(tmpRecipeCacheData.getSeeAtDate());
								currentRecipeGroup.addRecipe(new Recipe(dField.getJSONArray("items").getJSONObject(0), false));
								recipesByGroup.add(currentRecipeGroup);
							}
							else
							{
								currentRecipeGroup.addRecipe(new Recipe(dField.getJSONArray("items").getJSONObject(0), false));
							}
							
							// Updated only after a successful read, so a skipped entry does not
							// change the current day.
							previousStringDate 					= stringDate;
						}
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
						}
					}
					list = recipesByGroup;
				} 
			} 
		}
		
		return(list);
	}
	
	public class RecipeGroup
	{
		public Date regroupByDate 		= null;
		public ArrayList<Recipe> recipes 	= null;
		
		public RecipeGroup(long dateTimestamp)
		{
			regroupByDate 	= new Date(dateTimestamp);
			recipes 		= new ArrayList<Recipe>();
		}
		
		public boolean addRecipe(Recipe r)
		{
			boolean res 	= false;
			if (recipes.add(r)) 
			{
				// Increments the manager-wide counter, so this value counts recipes added to all
				// groups, not just this one.
				nbElement++;
				res 		= true;
			}
			
			return res;
		}
		
		public Date getDate()
		{
			return (new Date(regroupByDate.getTime()));
		}
		
		public int getNbElement()
		{
			return (recipes.size());
		}
		
		public Recipe getRecipe(int recipePosition)
		{
			// Returns null for an index past the end or while no recipe has yet been added to any
			// group; a negative index reaches recipes.get.
			return ((recipes != null && nbElement > 0 && recipePosition < recipes.size()) ? recipes.get(recipePosition) : null);
		}
		
		@Override
		protected void finalize()
		{
			if (recipes != null) recipes.clear();
			recipes 			= null;
			regroupByDate 		= null;
			try {
				super.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
