/*
 * Builds and hands out the request URLs for the recipe JSON web service, along with camera codes,
 * Facebook helpers and a connectivity check. A single instance is created lazily by getInstance
 * from the first Context passed in. Its constructor composes every base URL once, as the hosted
 * root plus a service path plus the appversion parameter. The getters then copy a stored base URL
 * or append per-request query parameters to it, and return null when the result cannot be parsed
 * as a URL. freeInstance drops the shared instance, so the next getInstance call rebuilds
 * everything from a new Context.
 */
package com.calvifen.marmiton.old.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.util.UrlGenerator;
import com.facebook.Session;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class MConfig {
	public static final int RECIPE_LIST_THUMBNAIL_PICTURE_SQUARE_DIM = 110; // pixels
	public static final int FACEBOOK_MAX_DIM_FOR_PICTURE = 1024; // max px for length or width of uploaded image on facebook
	public static final int HOME_THUMBNAIL_PICTURE_SQUARE_DIM = 130; // pixels

	// constants for camera
	public static final int SELECT_PICTURE = 1;
	public static final int PICK_FROM_CAMERA = 2;
	public static final int VALIDATE_PICTURE = 3;

	/**
	 * Stays null until the first getInstance call, and becomes null again after freeInstance.
	 */
	private static MConfig instance = null;
	/**
	 * Common prefix of every service URL; getJSONRequestForService reads it, so it must be set
	 * before any URL field is built.
	 */
	private String urlRoot = null;
	private URL searchURL = null;
	private URL categoryRecipeURL = null;
	private URL mustHaveRecipeURL = null;
	/**
	 * Its text ends with "&mustId=", so getMustHaveCatURL only has to append the id.
	 */
	private URL mushHaveCatURL = null;
	private Reachability reachability = null;
	public static final String MY_CATEGORIES_FILENAME = "myCategories.txt";
	
	// FACEBOOK
	public static final int REAUTH_ACTIVITY_CODE = 100;
	public static final List<String> PERMISSIONS_PUBLISH = Arrays.asList("publish_stream", "publish_actions");
	public static final List<String> PERMISSIONS_LIKE = Arrays.asList("user_likes");
	public static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
	/**
	 * Application id read from string resources; createSession hands it to each new session it
	 * builds.
	 */
	private String fAppId = null;
	private URL linkAccountToFacebookURL = null; // contact the JSON facebook webservice in order to link Fb account to Marmiton account
	
	// MARMITON MINUTE
	private URL marmitonMinuteCat = null;
	private URL marmitonMinuteVideoURL = null;
	private URL marmitonTechniquesCatURL = null;
	private URL marmitonTechniqueVideosURL = null;
	
	// MARMITON TOP
	private URL marmitonTopRecipesURL = null;
	

	private MConfig(Context ctx) {
		reachability = new Reachability(ctx);

		// urlRoot is the part commun to all the request
		urlRoot = com.calvifen.cookingApps.common.MConfig.hosted("http://m.marmiton.org/webservices/json.svc/");
		searchURL = getJSONRequestForService("GetRecipeSearch?SiteId=1" + MConfig.appVersion());
		categoryRecipeURL = getJSONRequestForService("GetMustRecipeList?SiteId=1&ItemsPerPage=10&StartIndex=1&random=true&withPicture=true" + MConfig.appVersion());
		// Same service as categoryRecipeURL, differing only in ItemsPerPage (1000 instead of 10).
		mustHaveRecipeURL = getJSONRequestForService("GetMustRecipeList?SiteId=1&ItemsPerPage=1000&StartIndex=1&random=true&withPicture=true" + MConfig.appVersion());
		// The appversion parameter goes before "&mustId=" so that the id can be appended at the
		// very end.
		mushHaveCatURL = getJSONRequestForService("GetMustRecipeDetails?SiteId=1" + MConfig.appVersion() + "&mustId=");
		fAppId = ctx.getString(R.string.app_id);
		linkAccountToFacebookURL = getJSONRequestForService("LinkAccountToFb?SiteId=1" + MConfig.appVersion());		
		marmitonMinuteCat = getJSONRequestForService("GetAllCategoriesMinuteMarmiton?SiteId=1" + MConfig.appVersion());
		marmitonMinuteVideoURL = getJSONRequestForService("GetMinuteMarmitonByCategory?SiteId=1&StartIndex=1&ItemsPerPage=20" + MConfig.appVersion());
		marmitonTechniquesCatURL = getJSONRequestForService("GetAllCategoriesVideoTechniques?SiteId=1" + MConfig.appVersion());
		marmitonTechniqueVideosURL = getJSONRequestForService("GetVideoList?SiteId=1&StartIndex=1&ItemsPerPage=500&order=popularity" + MConfig.appVersion());
		marmitonTopRecipesURL = getJSONRequestForService("GetTopInternautes?TypeTop=all&StartIndex=1&ItemsPerPage=500&SiteId=1" + MConfig.appVersion());
	}
	
	// FACEBOOK
	public Session createSession(Activity act) {
		// Don't open any session with facebook, just create it and assign it to default one
		Session session = Session.getActiveSession();

		// If active session is either null or closed, create a new one
		if (session == null || session.getState().isClosed()) {
			// The session is built but never opened; making it the active one lets later calls
			// reuse it until it closes.
			session = new Session.Builder(act).setApplicationId(fAppId).build();				
			Session.setActiveSession(session);
		}

		return session;
	}
	
	/**
	 * Appends the service path and query to urlRoot. On MalformedURLException the trace is printed
	 * and null is returned, so the field it feeds stays null.
	 */
	private URL getJSONRequestForService(String service) {
		String fullURLString = urlRoot;
		URL fullJSONURL = null;		
		fullURLString += service;

		try {
			fullJSONURL = new URL(fullURLString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return fullJSONURL;
	}

	/**
	 * Query fragment added to every service URL: a fixed token followed by whatever
	 * UrlGenerator.addVersionNumber returns. It starts with "&" because every service string
	 * already contains "?".
	 */
	private static String appVersion() {
		return "&appversion=" + "mmtansfrsas" + UrlGenerator.addVersionNumber();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; later calls ignore ctx,
	 * so Reachability keeps the first Context.
	 */
	public static synchronized MConfig getInstance(Context ctx) {
		if (instance == null) {
			instance = new MConfig(ctx);
		}

		return instance;
	}


	/**
	 * mustCat is appended without URL encoding, e.g. "42" gives "...&mustId=42".
	 */
	public URL getMustHaveCatURL(String mustCat) {
		URL url = null;
		try {
			url = new URL (mushHaveCatURL.toString() + mustCat);
		} catch (MalformedURLException ex) {
		}

		return url;
	}

	public URL getCategoryRecipeURL() {
		URL url = null;

		try {
			// Parses the stored URL's text again, so each caller receives a separate URL object.
			url = new URL (categoryRecipeURL.toString());
		} catch (MalformedURLException ex) {
		}

		return url;
	}


	public URL getAdvancedSearchRecipeURL(String cost, String difficulty, String dishTypeKey, String searchableContentString, String isVegetarian, String withPhoto) {
		URL url = null;
		String tmpSearchURLString;

		try {
			tmpSearchURLString = searchURL.toString();			
			// Only dishTypeKey and the keyword are UTF-8 encoded; cost, difficulty and the
			// vegetarian and photo flags go in as given, and SearchType is fixed at 5.
			tmpSearchURLString += "&Cost=" + cost + "&Difficulty=" + difficulty + "&DishType=" + URLEncoder.encode(dishTypeKey, "UTF-8") + "&KeyWord=" + URLEncoder.encode(searchableContentString, "UTF-8") + "&SearchType=5&Vegeterian=" + isVegetarian + "&WithPhoto=" + withPhoto;
			url = new URL(tmpSearchURLString);
		} catch (MalformedURLException ex) {
		} catch (UnsupportedEncodingException e) {
		}

		return url;
	}

	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean isConnectedToInternet() {
		// Returns false when no Reachability exists; otherwise its isConnected result decides.
		return ((reachability != null) && (reachability.isConnected()));
	}
	
	/**
	 * Leaves the old instance untouched: holders of it keep using it while getInstance builds a
	 * new one.
	 */
	public static void freeInstance() {
		instance = null;
	}

	
	public URL getMustHaveListURL() {
		URL url = null;

		try {
			url = new URL(mustHaveRecipeURL.toString());
		} catch (MalformedURLException ex) {
		}

		return url;
	}


	public URL getLinkAccountToFacebookURL(long facebookToken, String userId) {
		URL url = null;
		String s = null;
		
		try {
			// A token of 0 or a null userId leaves s null; new URL then throws
			// MalformedURLException, which is caught, so the method returns null.
			if ((facebookToken != 0) && (userId != null)) {
				s = linkAccountToFacebookURL.toString();
				s += "&FacebookId=" + facebookToken;
				s += "&UserId=" + userId;
			}
			
			url = new URL(s);
		} catch (MalformedURLException e) {
		} 

		return url;
	}
	
	/**
	 * Loads the image behind uri and shrinks it so that its longer side is at most 1024 px,
	 * keeping the aspect ratio; returns null if loading fails.
	 */
	public static Bitmap resizePictureForFacebook(ContentResolver contentResolver, Uri uri) {
		Bitmap bitmap = null, scaledBitmap = null; 
		float scaleFactor;
		int width, height, updatedWidth, updatedHeight;
		
		try {
			bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			
			// Images already within the limit keep factor 1 and are copied at their own size.
			scaleFactor = 1;
			
			if ((width > MConfig.FACEBOOK_MAX_DIM_FOR_PICTURE) || (height > MConfig.FACEBOOK_MAX_DIM_FOR_PICTURE)) {
				// The factor is the longer side divided by 1024. For example, 3000x2000 gives
				// 2.9296875, so the width becomes 1024 and the height 682 after truncation.
				scaleFactor = (width < height) ? height : width;
				scaleFactor /= MConfig.FACEBOOK_MAX_DIM_FOR_PICTURE;
			}

			updatedWidth = (int)(width / scaleFactor);
			updatedHeight = (int)(height / scaleFactor);
			
			// The final false turns off bilinear filtering during scaling.
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, updatedWidth, updatedHeight, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return scaledBitmap;
	}
	
	
	public URL getMarmitonMinuteURL() {
		URL url = null;
		
		try {
			url = new URL(marmitonMinuteCat.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return url;
	}

	public URL getMarmitonMinuteVideoURL(String cat) {
		URL url = null;
		String s = null;
		
		try {
			s = marmitonMinuteVideoURL.toString();
			// The category token is UTF-8 encoded before it is appended.
			s += "&CategoryToken=" + URLEncoder.encode(cat, "UTF-8");
			url = new URL(s);
		} catch (MalformedURLException e) {
		} catch (UnsupportedEncodingException e) {
		}
		
		return url;
	}
	
	
	public URL getMarmitonTechniquesCatURL() {
		URL url = null;
		String s = null;
		
		try {
			s = marmitonTechniquesCatURL.toString();
			url = new URL(s);
		} catch (MalformedURLException e) {
		} 
		
		return url;
	}
	
	
	public URL getMarmitonTechniqueVideosURL(String cat, String level) {

		URL url = null;
		String s = null;
		
		// If either argument is null, the method returns null without building anything; otherwise
		// both are appended unencoded as Theme and Level.
		if ((cat != null) && (level != null)) {
			try {
				s = marmitonTechniqueVideosURL.toString();
				s += "&Theme=" + cat + "&Level=" + level;
				url = new URL(s);
			} catch (MalformedURLException e) {
			}
		}
	
		return url;
	}


	public URL getMarmitonTopRecipesURL() {
		URL url = null;
		String s = null;

		s = marmitonTopRecipesURL.toString();
		try {
			url = new URL(s);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return url;
	}
}
