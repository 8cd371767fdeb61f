/*
 * Builds and hands out the web service URLs the app calls, and keeps a little state in the private
 * SharedPreferences file. A single lazily created instance assembles every service URL once in its
 * constructor: the root passes through hosted(), then gets each service name, the country SiteId
 * and the appversion suffix. Getters then copy a stored template into a new URL, appending user
 * credentials, identifiers or search filters, and return null when building fails. Separately, the
 * instance reports connectivity through Reachability and decides, from a stored timestamp, whether
 * the home screen should be fetched again today.
 */
package com.calvifen.cookingApps.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MConfig
{
	
	/**
	 * Lower and upper bounds, 5 and 1000, for a comment's length; nothing in this class checks
	 * them.
	 */
	public static final int MIN_COMMENT_SIZE_LENGTH = 5;
	public static final int MAX_COMMENT_SIZE_LENGTH = 1000;
	
	public static final int NB_MAX_THUMBNAIL_CACHE = 20;
	public static final int NB_MAX_VIDEO_SD_THUMBNAIL_CACHE = 20;
	public static final int NB_MAX_VIDEO_HD_THUMBNAIL_CACHE = 5;
	public static final int NB_MAX_POSTER_THUMBNAIL = 5;
	public static final int NB_MAX_FULLSCREEN_SIZE_CACHE = 5;
	public static final int NB_MAX_MUST_HAVE_THUMBNAIL = 20;
	
	public static final int HOME_THUMBNAIL_PICTURE_SQUARE_DIM = 130;
	public static final int RECIPE_LIST_THUMBNAIL_PICTURE_SQUARE_DIM = 110;
	
	/**
	 * USER_INFO_TXT_FILE names the SharedPreferences file opened in the constructor, and
	 * LAST_RETRIEVAL_OF_HOME is the key in it holding the last home fetch time in epoch
	 * milliseconds.
	 */
	public static final String MY_CATEGORIES_FILENAME = new String("myCategories.txt");
	public static final String MY_RECIPES_FILENAME = new String("myRecipes.txt");
	public static final String MY_RECIPES_SMART_ID_FILENAME = new String("myRecipesSmartIdentifiers.txt");
	public static final String HOME_RECIPES_FILENAME = new String("homeRecipes.txt");
	public static final String MY_INGREDIENTS_FILENAME = new String("myIngredients.txt");
	public static final String MY_LOCAL_INGREDIENTS_FILENAME = new String("myLocalIngredients.txt");
	public static final String MUST_HAVE_RECIPE_CAROUSEL = new String("CarouselPictureJSon.txt");
	public static final String MUST_HAVE_RECIPE = new String("MustHavePictureJSon.txt");
	public static final String USER_INFO_TXT_FILE = new String("appInfo");
	public static final String LAST_RETRIEVAL_OF_HOME = new String("lastHomeRetrieval");
	
	/**
	 * Shared instance, created by getInstance and dropped by freeInstance.
	 */
	private static MConfig instance = null;
	
	/**
	 * Stays null when the constructor finds no resource identifiers, and the date methods below
	 * then do nothing.
	 */
	protected SharedPreferences settings = null;
	
	protected String urlRoot= null;
	
	/**
	 * Templates built once in the constructor; each already holds the SiteId and appversion query
	 * parameters, so the getters only append their own parameters, each starting with an
	 * ampersand.
	 */
	protected URL homeRecipesURL= null;
	protected URL recipeURL= null;
	protected URL pictureRecipeListURL= null;
	protected URL lastRecipeListURL= null;
	protected URL searchURL= null;
	protected URL myRecipesURL= null;
	protected URL loginURL= null;
	protected URL removeRecipeURL= null;
	protected URL recipeToCookbookURL= null;
	protected URL addCommentOnRecipeURL= null;
	protected URL randomRecipeURL= null;
	
	/**
	 * Country dependent endpoint, left null if its string cannot be parsed as a URL.
	 */
	protected URL mediameterURL= null;
		
	protected URL myIngredientsURL= null;
	protected URL addIngredientsToMyList= null;
	protected URL removeAllIngredientsURL= null;
	protected URL removeIngredientPatternURL= null;
	
	protected Reachability reachability = null;
	
	
	private MConfig(Context ctx)
	{
		RessourceIdentifiers rIds = RessourceIdentifiers.getMyResourceIdentifiers();
		
		// Without resource identifiers every field stays null, so isConnectedToInternet returns
		// false and shouldRefreshHome returns false.
		if (rIds != null)
		{
			this.settings = ctx.getSharedPreferences(MConfig.USER_INFO_TXT_FILE, Context.MODE_PRIVATE);
			this.reachability = new Reachability(ctx);
			
			// Assigned before any getJSONRequestForService call, because that method copies
			// urlRoot and cannot work while it is null.
			this.urlRoot = MConfig.hosted("https://m.recipes.example/webservices/json.svc/");
					
			this.homeRecipesURL = this.getJSONRequestForService("GetHome?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			// The two format placeholders are filled by urlToRecipeWithId: first the Random flag,
			// then the recipe id.
			this.recipeURL = this.getJSONRequestForService("GetRecipeById?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion()+"&Random=%1$s&RecipeId=%2$s");
			// Ends with an empty StartIndex so the caller can append the page offset.
			this.pictureRecipeListURL = this.getJSONRequestForService("GetNewPicturesRecipeList?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion()+"&StartIndex=");
			this.lastRecipeListURL = this.getJSONRequestForService("GetNewRecipeList?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion()+"&StartIndex=");
			this.searchURL = this.getJSONRequestForService("GetRecipeSearch?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.myRecipesURL = this.getJSONRequestForService("GetCookbookByUserLogin?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.loginURL = this.getJSONRequestForService("GetAuthentication?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.removeRecipeURL = this.getJSONRequestForService("RemoveRecipeFromCookbook?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.recipeToCookbookURL = this.getJSONRequestForService("AddRecipeToCookbook?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.addCommentOnRecipeURL = this.getJSONRequestForService("SetUserRecipeReview?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			
			// Same service as recipeURL but with Random=True and no RecipeId, so it needs no
			// String.format call.
			this.randomRecipeURL = this.getJSONRequestForService("GetRecipeById?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion() + "&Random=True");
			
			this.myIngredientsURL = this.getJSONRequestForService("GetShoppingList?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.addIngredientsToMyList = this.getJSONRequestForService("AddIngredientsRecipeToShoppingList?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.removeAllIngredientsURL = this.getJSONRequestForService("RemoveAllIngredientsFromShoppingList?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			this.removeIngredientPatternURL = this.getJSONRequestForService("RemoveIngredientsFromShoppingList?SiteId="+rIds.getCountryIdentifier() +MConfig.appVersion());
			
			// Base to which the switch below appends a suffix chosen by site id.
			String serviceURLString = MConfig.hosted("http://m.recipes.example/WebServices/WebServicesRest.svc/Ckgans");
			
			// mediameter URL depends on the country site id
			switch (Integer.decode(rIds.getCountryIdentifier()))
			{
				// Integer.decode parses the identifier, so "8" makes the base end in "Ckgansde";
				// an id that matches no case keeps the bare "Ckgans" base.
				case 6:
				{
					serviceURLString += "bdf";
				}
				break;
				
				case 8:
				{
					serviceURLString += "de";
				}
				break;
				
				case 11:
				{
					serviceURLString += "en";
				}
				break;
				
				case 10:
				{
					serviceURLString += "es";
				}
				break;
				
				case 7:
				{
					serviceURLString += "fr";
				}
				break;
				
				case 9:
				{
					serviceURLString += "it";
				}
				break;
				
				case 12:
				{
					serviceURLString += "pl";
				}
				break;
				
				case 1:
				{
					// This case swaps the whole string for a different path instead of appending a
					// suffix.
					serviceURLString = MConfig.hosted("http://m.recipes.example/WebServices/WebServicesRest.svc/android");
				}
				break;
								
				default:
				break;
			}
			
			try
			{
				this.mediameterURL = new URL(serviceURLString);
			}
			catch (MalformedURLException e)
			{
				this.mediameterURL = null;
			}
		}
	}
	
	/**
	 * Appends the service path and query to urlRoot; on a malformed result it prints the stack
	 * trace and returns null, and that null is what the field then holds.
	 */
	private URL getJSONRequestForService(String service)
	{
		String fullURLString = new String(this.urlRoot);
		fullURLString += service;
		
		URL url = null;
		
		try
		{
			url = new URL(fullURLString);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		
		return url;
	}
	
	/**
	 * Appended straight after the SiteId value in every service template, which is why it starts
	 * with an ampersand.
	 */
	private static String appVersion()
	{
		return "&appversion=andphone-1.0";
	}
	
	/**
	 * Synchronized so two threads cannot both build an instance; once one exists, the context
	 * passed on later calls is ignored until freeInstance clears it.
	 */
	public static synchronized MConfig getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new MConfig(ctx);
		}
		
		return instance;
	}
	
	/**
	 * Login and password are URL-encoded as UTF-8; any exception, such as a null argument or an
	 * unset template, yields null.
	 */
	public URL getLoginURL(String pseudo, String password)
	{
		URL		url = null;		
		
		try
		{
			String tmpURLString = loginURL.toString();
			tmpURLString += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmpURLString += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			
			url = new URL(tmpURLString);
		}
		catch (Exception e)
		{}
		
		return url;
	}
	
	/**
	 * Builds a new URL from the stored template's text, so each caller gets its own object.
	 */
	public URL getHomeRecipeURL()
	{
		URL url = null;
		
		try
		{
			url = new URL(this.homeRecipesURL.toString());
		}
		catch (MalformedURLException e)
		{}
		
		return url;
	}
	
	public URL getUrlToMyRecipesWithLoginAndPassword(String pseudo, String password)
	{
		URL		url = null;
		String	tmpRecipeURLString = null;
		
		try
		{
			tmpRecipeURLString = myRecipesURL.toString();
			tmpRecipeURLString += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmpRecipeURLString += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			
			url = new URL(tmpRecipeURLString);
		}
		catch (Exception e)
		{}
		
		return url;
	}
	
	/**
	 * Login and password are encoded but rIdentifier is appended as given, so it must already be
	 * URL-safe.
	 */
	public URL getUrlToAddIngredientsWithLoginAndPassword(String pseudo, String password, String rIdentifier)
	{
		URL		url = null;
		
		try
		{
			String tmp = this.addIngredientsToMyList.toString();
			tmp	+= "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmp += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			tmp += "&RecipeId="+rIdentifier;
			
			url = new URL(tmp);
		}
		catch (MalformedURLException e)
		{}
		catch (UnsupportedEncodingException e)
		{}
		
		return url;
	}
	
	/**
	 * Ends with an empty IngredientList for the caller to append the ingredients to remove.
	 */
	public URL getRemoveIngredientPatternURL(String pseudo, String password)
	{
		URL		url = null;
		String	tmpURLString = null;
		
		try
		{
			tmpURLString = this.removeIngredientPatternURL.toString();
			tmpURLString += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmpURLString += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			tmpURLString += "&IngredientList=";
			
			url = new URL(tmpURLString);
		}
		catch (Exception e)
		{}
		
		return url;
	}
	
	/**
	 * RecipeId and Rate are appended raw; only the credentials and the review text are encoded.
	 */
	public URL getUserReviewURL(String pseudo, String password, String identifier, String rate, String review)
	{
		URL		url = null;
		String	tmpURLString = null;
		
		try
		{
			tmpURLString = this.addCommentOnRecipeURL.toString();
			tmpURLString += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmpURLString += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			tmpURLString += "&RecipeId="+identifier;
			tmpURLString += "&Rate="+rate;
			tmpURLString += "&Review="+URLEncoder.encode(review, "UTF-8");
			
			url = new URL(tmpURLString);
		}
		catch (Exception e)
		{}
		
		return url;
	}
	
	public URL getRemoveAllIngredientURL(String pseudo, String password)
	{
		URL		url = null;
		String	tmpURLString = null;
		
		try
		{
			tmpURLString = this.removeAllIngredientsURL.toString();
			tmpURLString += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmpURLString += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			
			url = new URL(tmpURLString);
		}
		catch (Exception e)
		{}
		
		return url;
	}
	
	public URL getLastRecipeURL()
	{
		URL url;
		try
		{
			url = new URL(this.lastRecipeListURL.toString());
		}
		catch (MalformedURLException e)
		{
			url = null;
		}
		return url;
	}
	
	/**
	 * Returns null when the template was never built, instead of failing on it.
	 */
	public URL getPhotoRecipeURL()
	{
		URL url;
		try
		{
			url = (this.pictureRecipeListURL!=null) ? new URL(this.pictureRecipeListURL.toString()) : null;
		}
		catch (MalformedURLException e)
		{
			url = null;
		}
		return url;
	}
	
	/**
	 * Fills the recipe template: Random becomes "False" and RecipeId becomes the given identifier.
	 * Any failure, including a null template, yields null.
	 */
	public URL urlToRecipeWithId(String recipeIdentifier)
	{
		URL url = null;
		
		try
		{
			String tmpRecipeURLString = recipeURL.toString();
			tmpRecipeURLString = String.format(tmpRecipeURLString, "False", recipeIdentifier);
			
			url = new URL(tmpRecipeURLString);
		}
		catch (Exception e)
		{
			
		}
		
		return url;
	}
	
	/**
	 * Cost, difficulty, search type, vegetarian and photo flags are appended raw; the dish type
	 * and keyword are encoded. A null template or a null dish type or keyword raises a
	 * NullPointerException, which is caught and gives null.
	 */
	public URL getAdvancedSearchRecipeURL(String cost, String difficulty, String dishTypeKey, String searchableContentString, String searchInTitle, String isVegetarian, String withPhoto)
	{
		URL url = null;
		
		try
		{
			String tmpSearchURLString = searchURL.toString();
			tmpSearchURLString += "&Cost="+cost;
			tmpSearchURLString += "&Difficulty="+difficulty;
			tmpSearchURLString += "&DishType="+URLEncoder.encode(dishTypeKey, "UTF-8");
			tmpSearchURLString += "&KeyWord="+URLEncoder.encode(searchableContentString, "UTF-8");
			tmpSearchURLString += "&SearchType="+searchInTitle;
			tmpSearchURLString += "&Vegeterian="+isVegetarian;
			tmpSearchURLString += "&WithPhoto="+withPhoto;
			// Fixed page size of 20 with an empty StartIndex left for the caller's offset.
			tmpSearchURLString += "&ItemsPerPage=20&StartIndex=";
			url = new URL(tmpSearchURLString);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			url = null;
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		return url;
	}
	
	/**
	 * Keyword search with fixed filters (all costs, difficulties and dish types, SearchType 5, no
	 * vegetarian or photo filter); only the encoded keyword varies.
	 */
	public URL getQuickSearchRecipeURL(String s)
	{
		URL url;
		String tmpURLString = searchURL.toString();
		
		try
		{
			tmpURLString += "&Cost=0&Difficulty=0&Dishtype=0&KeyWord=";
			tmpURLString += URLEncoder.encode(s, "UTF-8");
			tmpURLString += "&SearchType=5&Vegetarian=false&WithPhoto=false&ItemsPerPage=20&StartIndex=";
			
			url = new URL(tmpURLString);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			url = null;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		return url;
	}
	
	public URL getRemoveRecipeURL(String guidIdentifier, String pseudo, String password)
	{
		URL url;
		String strUrl = removeRecipeURL.toString();
		
		try
		{
			strUrl += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			strUrl += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			strUrl += "&RecipeGuid="+guidIdentifier;
			
			url = new URL(strUrl);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		return url;
	}
	
	/**
	 * comEncoded is appended as given, so the caller must pass an already encoded comment; tested,
	 * recipeId and selectedDishType are appended raw too.
	 */
	public URL getUrlToAddRecipeToMyCookbook(String pseudo, String password, String comEncoded, String tested, String recipeId, String selectedDishType)
	{
		URL url;
		String strUrl = recipeToCookbookURL.toString();
		try
		{
			strUrl += "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			strUrl += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			strUrl += "&Comment="+comEncoded;
			strUrl += "&IsTested="+tested;
			strUrl += "&RecipeId="+recipeId;
			strUrl += "&CategoryGuid="+selectedDishType;
			
			url = new URL(strUrl);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		return url;
	}
	
	public URL getRandomRecipeURL()
	{
		String rRecipeURLString = this.randomRecipeURL.toString();
		URL url = null;
		
		try
		{
			url = new URL(rRecipeURLString);
		}
		catch (MalformedURLException e)
		{
			
		}
		
		return url;
	}
	
	/**
	 * Returns a new URL copied from mediameterURL, or null when that field was never set.
	 */
	public URL getMediameterURL()
	{
		URL url = null;
		String urlString = null;
		
		if (this.mediameterURL != null)
		{
			urlString = this.mediameterURL.toString();
		}
		
		if (urlString != null)
		{
			try
			{
				url = new URL(urlString);
			}
			catch (MalformedURLException e)
			{}
		}
		
		return url;
	}
	
	/**
	 * Builds the push registration URL. It returns null when registrationID is null or empty, when
	 * no resource identifiers exist, when MCommon supplies no keys, or when encoding or parsing
	 * fails.
	 */
	public URL getNotificationURL(Context ctx, String deviceID, String registrationID, String pseudo, boolean mmtdailyfr, boolean mmtdealsfr, boolean mmtnewsfr)
	{
		URL url = null;
		
		if (registrationID != null && !registrationID.equalsIgnoreCase(""))
		{
			RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
			if (internationalIdentifier != null)
			{
				String[] notifItemsKeys = MCommon.getInstance(ctx).getNotifItemsKeys();
				if (notifItemsKeys != null)
				{
					try
					{
						String s = MConfig.hosted("http://www.publisher.example/world/mobile/pushnotif/pushnotif_save.asp");
						s += "?d="+deviceID;
						s += "&t="+registrationID;
						// Needs at least three keys. The order is daily, news, deals, not the
						// parameter order; keys {a,b,c} with daily true, news false and deals true
						// give "a:1,b:0,c:1".
						s += "&o="+notifItemsKeys[0]+":"+((mmtdailyfr)?"1":"0")+","+notifItemsKeys[1]+":"+((mmtnewsfr)?"1":"0")+","+notifItemsKeys[2]+":"+((mmtdealsfr)?"1":"0");
						s += "&a=0&b=0&s=0";
						s += "&m="+URLEncoder.encode(Build.MODEL, "UTF-8");
						s += "&v="+URLEncoder.encode("android-"+Build.VERSION.RELEASE, "UTF-8");
						s += "&p=GCM";
						// The u parameter is added only for a non-null, non-empty pseudo.
						s += ((pseudo!=null && !pseudo.equalsIgnoreCase(""))?("&u="+URLEncoder.encode(pseudo, "UTF-8"))  : "");
						// getVersion gives an empty string when the package lookup fails, leaving
						// av empty.
						s += "&av="+getVersion(ctx);
						
						url = new URL(s);
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						url = null;
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
						url = null;
					}
				}
			}
		}
		
		return url;
	}
	
	/**
	 * Reads versionName from the app's own package info; on NameNotFoundException it prints the
	 * trace and returns an empty string.
	 */
	public String getVersion(Context ctx)
	{
		String version = "";
		
		try
		{
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			version = "";
		} 
		
		return version;
	}
	
	public URL getUrlToMyIngredientsWithLoginAndPassword(String pseudo, String password)
	{
		URL		url = null;
		
		try
		{
			String tmp = this.myIngredientsURL.toString();
			tmp	+= "&UserLogin="+URLEncoder.encode(pseudo, "UTF-8");
			tmp += "&UserPassword="+URLEncoder.encode(password, "UTF-8");
			
			url = new URL(tmp);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		return url;
	}	
	
	/**
	 * Posts the message id to the callback endpoint, blocking until the request finishes or fails.
	 * It does nothing for a null or empty id and ignores protocol and I/O errors.
	 */
	public void sendCallBackNotificationURL(String messageID)
	{
		if (messageID != null && (messageID == null || !messageID.equalsIgnoreCase("")))
		{
			String str = MConfig.hosted("http://www.publisher.example/world/mobile/pushnotif/pushnotif_callback.asp?id="+messageID);
			
			HttpPost httppost = new HttpPost(str);
			HttpClient httpclient = new DefaultHttpClient();
			
			try
			{
				httpclient.execute(httppost);
			}
			catch (ClientProtocolException e)
			{}
			catch (IOException e)
			{}
			finally
			{
				// Runs on success and on failure, freeing the client's connections after the
				// single request.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	
	@Override
	public void finalize()
	{
		this.urlRoot = null;
		
		this.homeRecipesURL = null;
		this.recipeURL = null;
		this.pictureRecipeListURL = null;
		this.lastRecipeListURL = null;
		this.searchURL = null;
		this.myRecipesURL = null;
		this.loginURL = null;
		this.removeRecipeURL = null;
		this.recipeToCookbookURL = null;
		this.addCommentOnRecipeURL = null;
		this.randomRecipeURL = null;
		this.mediameterURL = null;
		this.myIngredientsURL = null;
		this.addIngredientsToMyList = null;
		this.removeAllIngredientsURL = null;
		this.removeIngredientPatternURL = null;
		this.reachability = null;
	}
	
	public boolean isConnectedToInternet()
	{
		// False when the constructor skipped creating the Reachability helper.
		return (this.reachability != null) ? this.reachability.isConnected() : false;
	}
	
	/**
	 * Clears the shared instance so the next getInstance builds a new one from its context.
	 */
	public static void freeInstance()
	{
		instance = null;
	}
	
	/**
	 * Records the current time as the last home retrieval; shouldRefreshHome compares against this
	 * value.
	 */
	public void getTodayRecipe()
	{
		Date today = new Date();
		
		if (this.settings != null)
		{
			SharedPreferences.Editor editor = this.settings.edit();
			
			editor.putLong(MConfig.LAST_RETRIEVAL_OF_HOME, today.getTime());
			editor.commit();
		}
	}
	
	/**
	 * Returns true only when a timestamp exists, is earlier than now and falls on a different
	 * calendar day, and in that case also stores now, so a second call the same day returns false.
	 * With no stored key it returns false, so getTodayRecipe must have run once.
	 */
	public boolean shouldRefreshHome()
	{
		boolean shouldRefresh = false;
		
		if (this.settings != null)
		{
			if (this.settings.contains(MConfig.LAST_RETRIEVAL_OF_HOME))
			{
				Date d = new Date(this.settings.getLong(MConfig.LAST_RETRIEVAL_OF_HOME, 0));
				Date today = new Date();
				
				// Compares day of month, month and year in the default time zone, so a timestamp
				// from 23:50 yesterday checked at 00:10 today counts as a new day.
				if (d.before(today) && (d.getDate() != today.getDate() || d.getMonth() != today.getMonth() || d.getYear() != today.getYear()))
				{
					shouldRefresh = true;
					
					SharedPreferences.Editor editor = this.settings.edit();
					
					editor.putLong(MConfig.LAST_RETRIEVAL_OF_HOME, today.getTime());
					editor.commit();
				}
			}
		}
		
		return shouldRefresh;
	}

	/**
	 * The web services' URL with its host replaced by the setting "gena.host" (a system property holding a base
	 * URL such as "http://127.0.0.1:8080"), when set; unset, the URL is kept.
	 */
	public static String hosted(String url) {
		String host = System.getProperty("gena.host");
		// The URL is returned unchanged when the property is unset, the URL is null, or it has no
		// "//".
		if (host == null || url == null || url.indexOf("//") < 0) {
			return url;
		}
		// Searches for the first slash after the host; in "ab//h/x" the "//" is at index 2, the
		// search starts at 4 and finds '/' at 5, so "/x" is appended to the property value, and
		// with no such slash only the property value is returned.
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return host + (path < 0 ? "" : url.substring(path));
	}
}
