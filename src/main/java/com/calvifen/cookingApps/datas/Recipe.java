package com.calvifen.cookingApps.datas;

import android.content.Context;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.JSONDataExtractor;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the recipe of the cooking women application.
 */
public class Recipe
{
	protected String recipeId = null;
	protected String recipeGuid = null;
	protected String recipeTxt = null;
	protected String recipeDetails = null;

	protected Integer rate = null;
	protected Integer lvl = null;
	protected Integer recipeCost = null;
	protected Integer amountOfRate = null;
	protected String recipeTitle = null;
	protected String smallPictureURL = null;
	protected String bigPictureURL = null;

	protected String urlToRecipe = null;

	protected ArrayList<Advice> advices = null;

	protected ArrayList<Video> videos = null;
	protected ArrayList<Recipe> similarRecipes = null;
	protected ArrayList<Recipe> associedRecipes = null;
	
	protected RecipeCategory category = null;

	/** Highest possible rating of a recipe. */
	public static final int MAX_RATE = 5;
	
	/**
	 * Every constructor starts the like count at 0; only setNbFacebookLikes changes it.
	 */
	protected int recipeNbLikes = 0;
	
	protected boolean canComment = false;
	protected String privateComment = null;
	protected boolean isTested = false;


	/**
	 * Copy constructor.
	 * @param r the recipe to duplicate
	 */
	public Recipe(Recipe r)
	{
		// The lists come from the getters, so this recipe gets its own list objects, but the
		// Recipe and Advice elements inside them are shared with r. r must not be null.
		recipeId = r.getIdentifier();
		recipeGuid = r.getGUID();
		recipeTitle = r.getTitle();
		smallPictureURL = r.getSmallURLPath();
		bigPictureURL = r.getFullSizePictureURLPath();
		lvl = r.getLevel();
		rate = r.getAverageMark();
		amountOfRate = r.getAmountOfRate();
		advices = r.getAdvices();
		recipeTxt = r.getRecipeTxt();
		recipeCost = r.getCost();
		urlToRecipe = r.getUrl();
		similarRecipes = r.getSimilarRecipes();
		associedRecipes = r.getRelatedRecipes();
		category = r.getCategory();
		// The like count is not carried over, so a copy reads 0 until setNbFacebookLikes is called
		// again.
		recipeNbLikes = 0;
		canComment = r.getCanComment();
		privateComment = r.getPrivateComment();
		isTested = r.getIsTested();
	}

	/** Constructor that only sets the title. */
	public Recipe(String t)
	{
		// t must not be null. All other fields keep their defaults.
		recipeTitle = new String(t);
	}

	public Recipe(String string, int i, String text)
	{
		// string must not be null, since new String(null) throws.
		recipeTitle = new String(string);
		rate = i;
		recipeNbLikes = 0;
	}

	/**
	 * Standard constructor to create a recipe object based on JSON data.
	 * @param jSonObj is the json object that contains a recipe.
	 * @param recipeInList specifies if the recipe object is created in the case of a recipe list or a recipe detail.
	 */
	public Recipe(JSONObject jSonObj, boolean recipeInList)
	{
		// With a null object every field keeps its default value.
		if(jSonObj != null)
		{
			this.recipeId = JSONDataExtractor.getJSONStringData(jSonObj, "id");
			this.recipeTitle = JSONDataExtractor.getJSONStringData(jSonObj, "title");
			recipeGuid = JSONDataExtractor.getJSONStringData(jSonObj, "guid");
			recipeCost = JSONDataExtractor.getJSONIntData(jSonObj, "cost");
			recipeTxt = JSONDataExtractor.getJSONStringData(jSonObj, "text");

			rate = JSONDataExtractor.getJSONIntData(jSonObj, "rating");
			lvl = JSONDataExtractor.getJSONIntData(jSonObj, "difficulty");
			amountOfRate = JSONDataExtractor.getJSONIntData(jSonObj, "ratingCount");
			urlToRecipe = JSONDataExtractor.getJSONStringData(jSonObj, "pageURL");
			recipeNbLikes = 0;
			
			// A missing or non-boolean "canComment" leaves commenting disabled.
			try
			{
				canComment = jSonObj.getBoolean("canComment");
			}
			catch(JSONException jException)
			{
				jException.printStackTrace();
				canComment = false;
			}
			
			try
			{
				isTested = jSonObj.getBoolean("isTested");
			}
			catch(JSONException jException)
			{
				isTested = false;
			}
			
			privateComment = JSONDataExtractor.getJSONStringData(jSonObj, "privateComment");

			try
			{
				JSONArray pictureArray = jSonObj.getJSONArray("pictures");
				if(pictureArray != null)
				{
					// Pictures are picked from the end of the array. With 5 entries, index 3 is
					// the big picture and index 2 the small one, and the last entry is not used.
					// With fewer than 3 entries getJSONObject throws and smallPictureURL ends up
					// null.
					JSONObject jSonPictureLast = pictureArray.getJSONObject(pictureArray.length() - 2);
					JSONObject jSonPictureLastButOne = pictureArray.getJSONObject(pictureArray.length() - 3);
					// List items only need the small picture, so bigPictureURL stays null for
					// them.
					if(recipeInList)
					{
						smallPictureURL = jSonPictureLastButOne.getString("url");
						bigPictureURL = null;
					}
					else
					{
						smallPictureURL = jSonPictureLastButOne.getString("url");
						bigPictureURL = jSonPictureLast.getString("url");
					}
				}
			}
			catch(JSONException jException)
			{
				smallPictureURL = null;
			}

			try
			{
				// A missing "dishType" leaves category null, so getDishType returns null.
				category = new RecipeCategory(jSonObj.getJSONObject("dishType"));
			}
			catch(JSONException jException)
			{
				jException.printStackTrace();
				category = null;
			}

			if(jSonObj.has("associedRecipes"))
			{
				try
				{
					int nbElement;
					JSONArray jAssRecipes = jSonObj.getJSONArray("associedRecipes");
					nbElement = jAssRecipes.length();
					if(nbElement > 0)
					{
						// The list is assigned before it is filled, so if element m fails, the
						// first m recipes stay in it. A zero-length array leaves the field null,
						// which the getters turn into an empty list.
						associedRecipes = new ArrayList<Recipe>(nbElement);
						for(int m = 0; m < nbElement; m++)
						{
							// Nested recipes are parsed as list items, so they get only a small
							// picture. They go through this same constructor and may hold nested
							// lists of their own.
							associedRecipes.add((new Recipe(jAssRecipes.getJSONObject(m), true)));
						}
					}
				}
				catch(JSONException jException)
				{
					// malformed related recipes are ignored
				}
			}

			if(jSonObj.has("similarRecipes"))
			{
				try
				{
					int nbElement;
					JSONArray jSimRecipes = jSonObj.getJSONArray("similarRecipes");
					nbElement = jSimRecipes.length();
					if(nbElement > 0)
					{
						similarRecipes = new ArrayList<Recipe>(nbElement);
						for(int n = 0; n < nbElement; n++)
						{
							similarRecipes.add((new Recipe(jSimRecipes.getJSONObject(n), true)));
						}
					}
				}
				catch(JSONException jException)
				{
					// malformed similar recipes are ignored
				}
			}

			if(jSonObj.has("reviews"))
			{
				try
				{
					int nbElem;
					JSONArray jComments = jSonObj.getJSONArray("reviews");
					nbElem = jComments.length();
					if(nbElem > 0)
					{
						advices = new ArrayList<Advice>(nbElem);
						for(int l = 0; l < nbElem; l++)
						{
							advices.add(new Advice(jComments.getJSONObject(l)));
						}
					}
				}
				catch(JSONException jException)
				{
					// malformed reviews are ignored
				}
			}
			
			if(jSonObj.has("associatedVideos"))
			{
				JSONArray videosArray = null;
				JSONObject jObj = null;
				
				try
				{
					videosArray = jSonObj.getJSONArray("associatedVideos");
					if(videosArray != null)
					{
						// Unlike the other arrays, an empty video array gives an empty list. Any
						// failure resets videos to null and drops the entries already read.
						videos = new ArrayList<Video>();
						int nbElem = videosArray.length();
						for(int i = 0; i < nbElem; i++)
						{
							jObj = videosArray.getJSONObject(i);
							if(jObj != null)
							{
								videos.add(new Video(jObj));
							}
						}
					}
				}
				catch(JSONException jException)
				{
					jException.printStackTrace();
					videos = null;
				}
			}
		}
	}

	/**
	 * Constructor used to create a recipe from a category
	 * @param jSonObj is the json object that contains the recipe to use.
	 * @param rCategory is the recipe's category.
	 * @see com.calvifen.cookingApps.datas.Recipe#Recipe(JSONObject, boolean)
	 */
	public Recipe(JSONObject jSonObj, RecipeCategory rCategory)
	{
		this(jSonObj, true);
		// This replaces the category read from "dishType" with a copy of rCategory, which must not
		// be null.
		category = new RecipeCategory(rCategory);
	}

	/**
	 * Get the GUID of the recipe
	 * @return The GUID of the recipe or null.
	 */
	public String getGUID()
	{
		return((recipeGuid != null) ? new String(recipeGuid) : null);
	}

	/**
	 * Get the title of the recipe
	 * @return The title of the recipe
	 */
	public String getTitle()
	{
		// There is no null fallback here, so a title must have been set.
		return(new String(recipeTitle));
	}

	/**
	 * Get the identifier of the recipe.
	 * @return the identifier or null.
	 */
	public String getIdentifier()
	{
		return(((recipeId != null) ? new String(recipeId) : null));
	}

	/**
	 * Get the dish type of the recipe.
	 * @return The dish type of the recipe.
	 */
	public String getDishType()
	{
		return((category != null) ? category.getName() : null);
	}

	/**
	 * Get the average mark of the recipe
	 * @return The average mark of the recipe
	 */
	public Integer getAverageMark()
	{
		return(((rate == null) ? null : rate.intValue()));
	}

	/**
	 * Get the mount of rate of the recipe.
	 * @return Get the amount of rate.
	 */
	public Integer getAmountOfRate()
	{
		return(((amountOfRate == null) ? null : amountOfRate.intValue()));
	}

	/**
	 * Get the picture small url.
	 * @return Get the picture small url.
	 */
	public String getSmallURLPath()
	{
		// Returns an empty string rather than null when there is no picture.
		return((smallPictureURL == null) ? new String() : new String(smallPictureURL));
	}

	/**
	 * Get the picture biger size URL.
	 * @return the picture bigger size URL.
	 */
	public String getFullSizePictureURLPath()
	{
		return((bigPictureURL == null) ? new String() : new String(bigPictureURL));
	}

	/**
	 * Get the level index of the recipe
	 * @return the level index of the recipe
	 */
	public Integer getLevel()
	{
		// A missing difficulty reads as 0, while a missing cost or rate stays null.
		return((lvl == null) ? 0 : new Integer(lvl.intValue()));
	}

	/**
	 * Get the description of the recipe
	 * @return the description of the recipe
	 */
	public String getRecipeTxt()
	{
		return((recipeTxt == null) ? new String() : new String(recipeTxt));
	}

	/**
	 * Get the cost of the recipe
	 * @return the cost of the recipe
	 */
	public Integer getCost()
	{
		return((recipeCost == null) ? null : recipeCost.intValue());
	}

	/**
	 * Get the recipe detail text
	 * @return the recipe detail text
	 */
	public String getDetails()
	{
		return((recipeDetails == null) ? new String() : new String(recipeDetails));
	}

	/**
	 * Get the advices of the recipe
	 * @return the advices of the recipe
	 */
	public ArrayList<Advice> getAdvices()
	{
		// Each call builds a new list, so changing it leaves this recipe untouched. The Advice
		// elements are shared.
		return((advices == null) ? new ArrayList<Advice>() : new ArrayList<Advice>(advices));
	}

	/**
	 * Get the associated videos of the recipe
	 * @return the associated videos of the recipe
	 */
	public ArrayList<Video> getAssociatedVideo() {
		// Shallow copy: the list is new, but the Video elements are the same objects.
		return videos==null ? new ArrayList<Video>() : (ArrayList<Video>) videos.clone();
	}


	/**
	 * Get the very small image URL.
	 * @return An empty string.
	 */
	public String getVerySmallImageURL()
	{
		return(new String());
	}

	/**
	 * Get the list of recipe similar to this one
	 * @return the list of recipe similar to this one
	 */
	public ArrayList<Recipe> getSimilarRecipes()
	{
		return(((similarRecipes == null) ? new ArrayList<Recipe>() : new ArrayList<Recipe>(similarRecipes)));
	}

	/**
	 * Get the list of recipe related with this one
	 * @return the list of recipe related with this one
	 */
	public ArrayList<Recipe> getRelatedRecipes()
	{
		return(((associedRecipes == null) ? new ArrayList<Recipe>() : new ArrayList<Recipe>(associedRecipes)));
	}

	/**
	 * Get the URL of the recipe
	 * @return a copy of the URL.
	 */
	public String getUrl()
	{
		return(((urlToRecipe == null) ? new String() : new String(urlToRecipe)));
	}

	/**
	 * Create an array of recipe from a JSON array.
	 * @param jSonArray is the array of categories and the corresponding recipes.
	 * @return  an array of recipe created from the JSONObject array. May be null if jSonArray is null.
	 */
	public static ArrayList<Recipe> getRecipeFromInternalJSON(final JSONArray jSonArray)
	{
		if(jSonArray != null)
		{
			final int len = jSonArray.length();
			JSONObject obj = null;
			JSONArray rArray;
			JSONArray rArrayBis;
			RecipeCategory tmpCat;
			
			int lenBis;
			ArrayList<Recipe> recipes = null;

			// An empty array also gives null, because the list is only created when len is greater
			// than 0.
			if(len > 0)
			{
				recipes = new ArrayList<Recipe>();
			}

			try
			{
				for(int i = 0; i < len; i++)
				{
					obj = jSonArray.getJSONObject(i);

					// getJSONArray throws when "Value" is missing, which ends the whole parse.
					rArrayBis = obj.getJSONArray("Value");

					if(rArrayBis != null)
					{
						final int lenTer = rArrayBis.length();
						JSONObject objBis;
						for(int j = 0; j < lenTer; j++)
						{
							objBis = rArrayBis.getJSONObject(j);
							tmpCat = new RecipeCategory(objBis.getJSONObject("category"));

							rArray = objBis.getJSONArray("recipes");
							lenBis = rArray.length();

							for(int k = 0; k < lenBis; k++)
							{
								// Each recipe gets a copy of tmpCat, the category of the current
								// "Value" element.
								recipes.add(new Recipe(rArray.getJSONObject(k), tmpCat));
							}
						}
					}
				}
				return(recipes);
			}
			catch (JSONException e)
			{
				// Any JSONException discards the recipes already built, and the method returns
				// null.
				e.printStackTrace();
			}
		}
		return(null);
	}

	/**
	 * Return true if the two recipes are equals, false otherwise. Two recipes are equal if their identifier or their GUID are equal.
	 * @param r is the recipe to compare.
	 * @return true if the two recipes are equals, false otherwise. 
	 */
	public boolean equals(Recipe r)
	{
		// Matches by identity, equal id or equal GUID. An id match alone is enough even if the
		// GUIDs differ. A recipe whose id and GUID are both null equals only itself.
		if(r != null)
		{
			if(this == r)
			{
				return(true);
			}
			else if((recipeId != null && recipeId.equals(r.recipeId)) || (recipeGuid != null && recipeGuid.equals(r.recipeGuid)))
			{
				return(true);
			}
		}
		return(false);
	}

	public static ArrayList<Recipe> getHomeRecipeFromInternalJSON(Context ctx)
	{
		// Never returns null. A missing cache gives an empty list, and each bad entry is skipped
		// on its own.
		JSONArray jArray = MSaver.getInstance(ctx).getJSONArray(ctx, MConfig.HOME_RECIPES_FILENAME);
		JSONObject obj;
		
		final int count = (jArray == null) ? 0 : jArray.length();

		ArrayList<Recipe> homeRecipes = new ArrayList<Recipe>();
		
		for(int i = 0; i < count; i++)
		{
			try
			{
				obj = jArray.getJSONObject(i);
				homeRecipes.add(new Recipe(obj, true));
			}
			catch(JSONException jException)
			{
				jException.printStackTrace();
			}
		}
		
		return(homeRecipes);
	}

	/**
	 * Create an array of recipes from the home recipes json file.
	 * @param ctx is the current context.
	 * @return An array of recipe from the home recipes json file. May be null.
	 */
	public static ArrayList<Recipe> getHomeRecipeFromInternal(final Context ctx)
	{
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		ArrayList<Recipe> homeRecipes = null;
		
		if(rId != null)
		{
			try
			{
				// Reads the bundled asset named by a string resource, decoded as UTF-8, one
				// character at a time until read returns -1.
				final InputStream in = ctx.getAssets().open(ctx.getString(rId.getHomeInnerRecipeCacheIdentifier()));
				final BufferedReader rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));

				final StringBuilder sb = new StringBuilder();
				try
				{
					int cp;
					while((cp = rd.read()) != -1)
					{
						sb.append((char)cp);
					}
				}
				finally
				{
					rd.close();
				}

				final String jsonText = sb.toString(); 

				try
				{
					final JSONObject jSon = new JSONObject(jsonText);
					final JSONObject jObj = jSon.getJSONObject("data");
					final JSONArray array = jObj.getJSONArray("items");
					final int count = array.length();

					JSONObject obj;
					// A JSON error after this point discards the partial list and returns null. So
					// do an IO error and missing identifiers.
					homeRecipes = new ArrayList<Recipe>();
					
					for(int i = 0; i < count; i++)
					{
						obj = array.getJSONObject(i);
						homeRecipes.add(new Recipe(obj, true));
					}
				}
				catch (JSONException e)
				{
					homeRecipes = null;
					e.printStackTrace();
				}	
			}
			catch(IOException e)
			{
				homeRecipes = null;
				e.printStackTrace();
			}
		}
		return(homeRecipes);
	}

	/**
	 * Gives the amount of recipe defined in the json cache file.
	 * @param ctx is the current contex.
	 * @return The number of recipe defined in the json home recipe cache file.
	 * @see com.calvifen.cookingApps.datas.Recipe#getHomeRecipeFromInternal(Context)
	 */
	public static Integer getAmountOfRecipesFromInternal(final Context ctx)
	{
		// Reads the same asset as getHomeRecipeFromInternal but returns the declared
		// "data.totalItems", not a count of items. It returns 0 when identifiers are missing, the
		// file can't be read or the key is absent.
		RessourceIdentifiers rId = null;
		try
		{
			int nb;
			rId = RessourceIdentifiers.getMyResourceIdentifiers();
			if(rId != null)
			{
				final InputStream in = ctx.getAssets().open(ctx.getString(rId.getHomeInnerRecipeCacheIdentifier()));
				final BufferedReader rd = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));

				final StringBuilder sb = new StringBuilder();
				try
				{
					int cp;
					while((cp = rd.read()) != -1)
					{
						sb.append((char)cp);
					}
				}
				finally
				{
					rd.close();
				}

				final String jsonText = sb.toString();

				try
				{
					final JSONObject jSon = new JSONObject(jsonText);
					nb = jSon.getJSONObject("data").getInt("totalItems");
				}
				catch (JSONException e)
				{
					nb = 0;
					e.printStackTrace();
				}
				return(nb);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return(0);
	}

	/**
	 * This method gives the category of the recipe.
	 * @return A copy of the recipe's category.
	 * @see com.calvifen.cookingApps.datas.RecipeCategory
	 */
	public RecipeCategory getCategory()
	{
		// A copy is returned, so callers cannot change this recipe's category.
		return((category != null) ? new RecipeCategory(category) : null);
	}
	
	/**
	 * @param nbLikes The number of like of the recipe.
	 */
	public void setNbFacebookLikes(int nbLikes)
	{
		recipeNbLikes = nbLikes;
	}
	
	/**
	 * @return The number of like of the recipe. Returns 0 if it has not been retrieved from facebook.
	 */
	public int getNbFacebookLikes()
	{
		return(recipeNbLikes);
	}
	
	/**
	 * @return true if this recipe can be commented.
	 */
	public boolean getCanComment()
	{
		return(canComment);
	}
	
	/**
	 * @return the privateComment if there is one (may be null).
	 */
	public String getPrivateComment()
	{
		return((privateComment != null) ? new String(privateComment) : null);
	}
	
	/**
	 * @return true if this recipe is tested. 
	 */
	public boolean getIsTested()
	{
		return(isTested);
	}
}
