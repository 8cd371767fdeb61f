/*
 * Shows one recipe as generated HTML in a WebView and handles what the user can do with it.
 * onCreate takes the recipe id or URL from the intent or the saved state. It then renders a cached
 * copy that is still current, or starts a RecipeTask whose endOperation callback renders and
 * caches the result, and falls back to any cached copy when the download fails. The queryState
 * field links the asynchronous helpers: actions set it before a request, and
 * authentificationSucceeded or endOperation act on it when the answer arrives. Custom-scheme links
 * in the page open another recipe, a video screen, or the full-size picture, which is swapped with
 * the content through a two-half 3D flip. Subclasses supply the resource identifiers and may
 * override the empty advertisement hooks called at each lifecycle step.
 */
package com.calvifen.cookingApps.common_core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.marmiton.old.SoundManager;
import com.calvifen.cookingApps.background_task.RecipeTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.AddToMyRecipeHelper;
import com.calvifen.cookingApps.common.AddToMyRecipeHelperDelegate;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.AuthentificationHelperDelegate;
import com.calvifen.cookingApps.common.AuthentificationHelperState;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common.RecipeCacheManager;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RecipeHTMLGenerator;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.common_core.utils.Rotate3dAnimation;
import com.calvifen.cookingApps.common_core.utils.ShakeListener;
import com.calvifen.cookingApps.datas.Recipe;
import com.markupartist.android.widget.ActionBar;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recipe Activity. Contain data for showing, query queries to the network, interract with
 * shake and manage the query state
 */
public abstract class RecipeActivity extends ShakingActivity implements AuthentificationHelperDelegate, AddToMyRecipeHelperDelegate, RequestTask.RequestTaskDelegate, View.OnClickListener {
	
	/**
	 * Built from CommonGCMIntentService.RECIPE_ID_KEY, so notification intents, the in-page recipe
	 * links and this activity all read the same extra; it is also the key used in the saved
	 * instance state.
	 */
	public final static String bundleRecipeIdKey = new String(CommonGCMIntentService.RECIPE_ID_KEY);
	public final static String bundleRecipeURLKey = new String("recipeURL");
	/**
	 * When an intent carries true under this key, onCreate clears recipeIdentifier, so the recipe
	 * is loaded through urlToRecipe instead.
	 */
	public static String randomRecipeBoolKey = new String("RandomRecipe");
	
	/**
	 * States of the recipe Activity
	 *
	 */
	public enum RecipeQueryState {LOADING_RECIPE_DATA_QUERY, ADD_TO_MY_RECIPES_QUERY, ADD_TO_MY_INGREDIENTS_QUERY, NO_QUERY, ADD_COMMENT, REMOVE_TO_MY_RECIPES_QUERY};

	public static boolean COME_FROM_HISTORICAL = false;
	
	/**
	 * onCreate replaces this with the subclass's getMyResourceIdentifiers() before calling
	 * super.onCreate. Many methods treat a null value as "no resources": they fall back to default
	 * text or colours, or hide the options menu.
	 */
	protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
	
	/**
	 * Progress bar for the webview
	 */
	protected ProgressBar pBar = null;
	
	/**
	 * Webview containing the recipe HTML file
	 */
	protected WebView webview = null;
	
	
	
	
	
	/**
	 * Helper for authentification
	 */
	protected AuthentificationHelper authenticate = null;
	/**
	 * Helper for adding recipe to my cookbook
	 */
	protected AddToMyRecipeHelper addToMyRecipe = null;
	
	
	
	/**
	 * Recipe identifier 
	 */
	protected String recipeIdentifier = null;
	
	/**
	 * URL to recipe
	 */
	protected String urlToRecipe = null;
	
	/**
	 * Recipe instance
	 */
	protected Recipe recipe = null;
	
	
	/**
	 * View that applyRotation animates; SwapViews toggles mainView and pictureZoom inside it while
	 * it is turned edge-on at 90 degrees.
	 */
	protected ViewGroup mContainer = null;
	/**
	 * Main view
	 */
	protected LinearLayout mainView = null;
	/**
	 * Image view for showing picture on bigger scale
	 */
	private ImageView pictureZoom = null;	
	
	
	/**
	 * Dialog for showing the add comment dialog
	 */
	protected Dialog commentDialog = null;
	/**
	 * Download recipe data task
	 */
	private RequestTask downloadDataTask = null;
	
	/**
	 * Query state of the activity
	 */
	protected RecipeQueryState queryState = null;


	/**
	 * onKeyUp also reads this flag, so Back first closes the zoomed picture instead of leaving the
	 * activity.
	 */
	boolean pictureZoomDisplayed = false; // flag telling first clic on picture show the picture zoom second touch quit picture zoom
	/**
	 * Handler used to post layout changes on the UI thread
	 */
	protected Handler handler = null;
	
	

	/**************************************************************/
	/** VARIABLES FOR SMART SERVER **/
	/**************************************************************/
	
	/**
	 * Array of interstitial identifiers stored in a downloaded file
	 */
	protected String[] smartIdentifiers = null;
	
	/**
	 * Are you come back from a click on a smart advertisement
	 */
	protected boolean clickOnSmartAdvertisement = false;
	
	/**
	 * Has the wake up has been already loaded
	 */
	protected boolean wakeUpInterstitialPreviouslyLoaded = false;

	
	
	/**************************************************************/
	/** ADV DISPLAY SPACES **/
	/**************************************************************/
	
	
	
	/**
	 * Main layout of the RecipeActivity
	 */
	protected RelativeLayout mainLayout = null;
	
	/**
	 * Hidden on the UI thread by onCreate and by both default advertisement hooks that run after
	 * data arrives.
	 */
	protected RelativeLayout rTopContainer = null;
	/**
	 * Top advertisement layout
	 */
	protected LinearLayout top = null;
	/**
	 * Bottom advertisement layout
	 */
	protected LinearLayout bottomLayout = null;
	
	/**
	 * User want to add a recipe to his cookbook
	 */
	protected boolean userWantToAddRecipe = false;
	
	/**
	 * When true, both menu methods retitle the cookbook item to "remove" for a saved recipe and an
	 * authenticated user; while it is false the item keeps its inflated title.
	 */
	protected boolean changeStatusWhenRecipeInCookbook = false;
	
	/**
	 * Non-null only while a removal request is pending. Back in onKeyUp clears it, and
	 * endOperation and onDestroy dismiss it.
	 */
	protected ProgressDialog deleteRecipePdialog = null;
	

	/**
	 * Intent to the extra menu activity
	 * @return
	 */
	private Intent pushExtraMenu(){
		
		// Built once while the action bar is set up; ActionBar.IntentAction launches it each time
		// its icon is tapped.
		return MIntent.goToExtraMenu(this);
		
	}
	
	
	/**
	 * Intent to the detail search activity
	 * @return
	 */
	private Intent pushDetailSearch(){
		
		return MIntent.goToDetailSearch(this);
		
	}
	
	
	/**
	 * OnCreate function
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		// These fields are set before super.onCreate so that the inherited onCreate already sees
		// them, including the subclass's resource identifiers.
		incrementeAppiRater = false;
		
		internationalIdentifier = getMyResourceIdentifiers();
		
		super.onCreate(savedInstanceState);
		
		userWantToAddRecipe = false;
		
		pictureZoomDisplayed = false;
		
		// The layout must be set before any findViewById below, or each lookup returns null.
		setContentView(R.layout.recipe);
		
		mainLayout = (RelativeLayout) findViewById(R.id.interstitialLayout);
		rTopContainer = (RelativeLayout) findViewById(R.id.recipe_top_banner_container);
		top = (LinearLayout) findViewById(R.id.recipe_top_banner);
		bottomLayout = (LinearLayout) findViewById(R.id.recipe_bottom_banner);
		
		
		
		// Initialised here because the volume-key handling in onKeyUp calls SoundManager.
		SoundManager.initSoundManager(getApplicationContext());
		
		authenticate = new AuthentificationHelper(this, this, true);
		addToMyRecipe = new AddToMyRecipeHelper(this);
		
		mContainer = (ViewGroup) findViewById(R.id.container);
		// Keeps the children's drawing caches while animating, which the 3D flip between mainView
		// and pictureZoom relies on.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		webview = (WebView) findViewById(R.id.recipeWebview);
		// The page stays hidden behind pBar until the WebChromeClient reports 100% progress.
		webview.setVisibility(View.INVISIBLE);

		pBar = (ProgressBar) findViewById(R.id.recipeProgressBar);
		
		mainView = (LinearLayout) findViewById(R.id.recipeContent);
		mainView.setFocusable(true);
		
		
		pictureZoom = (ImageView) findViewById(R.id.recipeBigPicture);
		// Before any full-size picture is requested, pictureZoom shows an image built from the
		// splash screen resource; without identifiers it is plain white.
		if(internationalIdentifier != null){
			Bitmap bMap = BitmapFactory.decodeResource(getResources(),internationalIdentifier.getSplashScreenImageViewId());
		    Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, -bMap.getWidth(), bMap.getHeight(), true);
			pictureZoom.setImageBitmap(bMapScaled);
		}else{
			pictureZoom.setBackgroundColor(Color.WHITE);
		}
		// This activity is the click listener, so tapping the zoomed picture goes to onClick,
		// which flips back to the recipe.
		pictureZoom.setClickable(true);
		pictureZoom.setFocusable(true);
		pictureZoom.setOnClickListener(this);
		
		
		// The custom action bar gets a home logo that opens the home screen, plus icons for the
		// extra menu and the detail search.
		if (internationalIdentifier != null && internationalIdentifier.shouldUseCommonCoreActionBar()) {
			
			ActionBar actionBar =  (ActionBar) findViewById(R.id.RecipeActionbar);
			Resources res = getResources();
			Drawable myImage = res.getDrawable (internationalIdentifier != null ? internationalIdentifier.getActionBarDrawableBackground() : 0);
			ImageView imgV = new ImageView( this );
			imgV.setBackgroundDrawable(myImage);
			imgV.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {		
					startActivity(MIntent.goToHome(RecipeActivity.this));	
				}
			});
			actionBar.addView(imgV);
			if (internationalIdentifier != null) {
				actionBar.addAction(new ActionBar.IntentAction(this, pushExtraMenu(), internationalIdentifier.getExtraMenuIconIdentifier()));
				actionBar.addAction(new ActionBar.IntentAction(this, pushDetailSearch(), internationalIdentifier.getSearchIconIdentifier()));
			}
			
		}
		
		Intent i = getIntent();
		// Precedence is intent extra, then saved state, then null. For example, a recreated
		// activity whose intent still carries the id uses the intent value.
		recipeIdentifier = (i != null && i.hasExtra(bundleRecipeIdKey)) ? i.getStringExtra(bundleRecipeIdKey) : (savedInstanceState != null ? savedInstanceState.getString(bundleRecipeIdKey) : null);
		
		urlToRecipe = (i != null && i.hasExtra(bundleRecipeURLKey)) ? i.getStringExtra(bundleRecipeURLKey) : (savedInstanceState != null ? savedInstanceState.getString(bundleRecipeURLKey) : null);
		
		// A random recipe is loaded by URL only. Otherwise, an intent opened from a notification
		// (EXTRA_STRING true) reports its message id through MConfig.
		if(i.hasExtra(randomRecipeBoolKey) && i.getBooleanExtra(randomRecipeBoolKey,false))
			recipeIdentifier = null;
		else
			if(i.getBooleanExtra(CommonGCMIntentService.EXTRA_STRING, false)){
				String messageID = i.getStringExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
				MConfig.getInstance(this).sendCallBackNotificationURL(messageID);
			}
		
		// Shaking stays off while the page loads; the progress and error callbacks below turn it
		// back on according to MCommon.isShakeable.
		isShakeable = false;
		
		
		WebSettings settings = webview.getSettings();
		// JavaScript is enabled for the HTML built by RecipeHTMLGenerator.
		settings.setJavaScriptEnabled(true);
		
        try{
        	webview.setWebChromeClient(new WebChromeClient() {
        		public void onProgressChanged(WebView view, int progress) 
        		{
        			// Runs once the page is fully loaded: it reveals the page, hides the bar, and
        			// connects the shaker only if shaking is still off.
        			if(progress == 100)
        			{
        				if(webview != null)
        					webview.setVisibility(View.VISIBLE);
        				
        				if(pBar != null){
        					pBar.setVisibility(View.INVISIBLE);
        				}
        				if(!isShakeable){
			        		isShakeable = MCommon.isShakeable(getApplicationContext());
				    		connectShakerBis();
			        	}
        			}
        		}
        	});
        }catch(NullPointerException e){
        	// If setting the client throws a NullPointerException, the user sees the internal
        	// error message instead of a crash.
        	if(internationalIdentifier != null)
        		Toast.makeText(this, internationalIdentifier != null ? getString(internationalIdentifier.getInternalErrorStringIdentifier()) : "Intrernal error", Toast.LENGTH_SHORT).show();
        }
        
        webview.setWebViewClient(new WebViewClient() {
        	
        	// A load error also re-enables shaking, so the user can still shake for another recipe
        	// after a failed page.
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        		if(!isShakeable){
	        		isShakeable = MCommon.isShakeable(getApplicationContext());
		    		connectShakerBis();
	        	}
        	}
        	
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Every link tap goes through here. With no connection only a toast is shown, and
            	// in every case the method returns true, so the WebView never navigates by itself.
            	if(MConfig.getInstance(getApplicationContext()).isConnectedToInternet())
            	{
            		
            		if(url != null)
            		{
            			// The scheme is matched on a lowercased copy. The recipe id extracted below
            			// therefore comes out lowercased too.
            			String urlString = url.toLowerCase(Locale.getDefault());
            			
            			// Only links in the app's custom scheme trigger an action; any other URL
            			// is consumed with no effect.
            			if(urlString != null && urlString.contains("marmitonrecipe://noserver") ) // in cas of app scheme 
            			{	
            				
            				if(urlString.contains("showrecipe"))
            				{
            					view.stopLoading();
            					// The recipe id is the last path segment: a link ending in
            					// /showrecipe/12345 opens a new recipe activity with id 12345.
            					String[] splitString = urlString.split("/");
                				String id = splitString[splitString.length -1];
                				if(id != null){
	                				Intent intent = new Intent(RecipeActivity.this, internationalIdentifier != null ? internationalIdentifier.getRecipeClass() : null);
									intent.putExtra(CommonGCMIntentService.RECIPE_ID_KEY, id);
									startActivity(intent);
                				}
            				}
            				else if(urlString.contains("showfullscreen"))
                			{
            					// The fullscreen branch calls the hook, asks MCommon for the
            					// full-size picture of this recipe into pictureZoom through a soft
            					// reference, marks the zoom as shown, and starts the first half of
            					// the flip.
            					manageAdvertisementInSwedish();
            					MCommon.getInstance(RecipeActivity.this).getPictureFromDM(getBaseContext(), recipe.getFullSizePictureURLPath(), recipe.getIdentifier(), new SoftReference<ImageView>(pictureZoom), MSaver.FolderType.RECIPE_FULLSCREEN);
            					pictureZoomDisplayed = true;
            					// Position 0 is above -1, so SwapViews will show the picture. This
            					// half turns the container from 0 to 90 degrees.
            					applyRotation(0, 0, 90);
                			}
            				else if(urlString.contains("showvideo"))
                			{
                				view.stopLoading();
                				// The video URL is whatever follows the fixed prefix in the
                				// original link, with its case kept.
                				String videoURL = url.replaceAll("(?i)marmitonrecipe://noserver/showvideo/", "");
    	        				if(videoURL != null)
    	        				{
    	        					Intent i = new Intent(RecipeActivity.this, internationalIdentifier.getVideoClass());
    		    					i.putExtra("videoURL", videoURL);
    		    					startActivity(i);
    	        				}
                			}
            			}
            		}
            		
            	}
            	else{
            		if(internationalIdentifier != null)
            			Toast.makeText(RecipeActivity.this, internationalIdentifier != null ? getString(internationalIdentifier.getNoInternetConnectionStringIdentifier()) : "No internet", Toast.LENGTH_SHORT).show();
            	}
            	// Returning true tells the WebView that this code has handled the URL.
            	return true;
            }    
        });
		
		
		// Posting defers hiding the top banner container until after onCreate returns, on the UI
		// thread.
		handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				rTopContainer.setVisibility(View.GONE);
			}
		});
		
		try{
			
			URL recipeURL = null;
			
			// An id is turned into a URL by MConfig and stored back in urlToRecipe, so the
			// fallback in endOperation and onSaveInstanceState have a URL. A null or malformed
			// urlToRecipe throws MalformedURLException, which is only printed, and then nothing is
			// loaded.
			if(recipeIdentifier != null){
				recipeURL = MConfig.getInstance(this).urlToRecipeWithId(recipeIdentifier);
				urlToRecipe = recipeURL != null ? recipeURL.toString() : null;
			}else{
				recipeURL = new URL(urlToRecipe);
			}
			
			// QUery data for a recipe
			RecipeCacheManager.RecipeCacheData data = RecipeCacheManager.getInstance(this).getRecipeCacheAtURL(this, recipeURL);
			// The cache is used only when an entry exists and is not outdated; otherwise the
			// recipe is downloaded.
			if((data != null) && (!data.getIsOutDated())){
				
				loadDataFromRecipeCacheData(data);
			}else{
				getRecipeOnServer(recipeURL);
			}
			
		}catch(MalformedURLException e){
			
			e.printStackTrace();
			
		}
		
		// The advertisement hook runs after loading has started.
		manageAdvertisementInOnCreate();
			
		
	}
	
	
	/*************************************************/
	/** HANDLING MENU PART **/
	/*************************************************/
	
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
	    
	    // Search opens the detail search. Volume keys adjust sound through SoundManager and are
	    // consumed. Back either drops a pending deletion dialog reference and performs the default
	    // Back, or closes the zoomed picture and consumes the key. Any other key gets the default
	    // handling.
	    boolean handled;
	    
	    if(keyCode == KeyEvent.KEYCODE_SEARCH)
	    {
	        handled = true;
	        startActivity(MIntent.goToDetailSearch(this));
	    	
	    }
	    else if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ){
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				SoundManager.lowMultimediaSound();
			}else {
				SoundManager.raiseMultimediaSound();
			}
			handled = true;
		}
	    else if(keyCode == KeyEvent.KEYCODE_BACK){
	    	
		    	if(deleteRecipePdialog != null){
		    		
		    		deleteRecipePdialog = null;
		    		handled = super.onKeyUp(keyCode, event);
		    		
		    	}else
		    		if(pictureZoomDisplayed)
			    	{
		    			pictureZoomDisplayed = false;
		    			// Position -1 makes SwapViews show mainView again. The first half turns
		    			// from 180 back to 90 degrees, mirroring the way the picture side was
		    			// reached.
		    			applyRotation(-1, 180, 90);
		    			manageAdvertisementInOnResume();
		        		handled = true;
			    	}
		    		else
		    			handled = super.onKeyUp(keyCode, event);
	    }
	    else {handled = super.onKeyUp(keyCode, event);}
	    
	    return handled;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null values are saved; onCreate reads them back when the new intent lacks the
		// extras.
		if(recipeIdentifier != null)
			outState.putString(bundleRecipeIdKey, recipeIdentifier);
		
		if(urlToRecipe != null)
			outState.putString(bundleRecipeURLKey, urlToRecipe);
		
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Runs before each display of the menu: it recomputes userWantToAddRecipe and refreshes the
	 * shake and cookbook titles. It returns false when there are no identifiers, so no menu
	 * appears.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		boolean result = true;
		super.onPrepareOptionsMenu(menu);
		
		if(internationalIdentifier != null)

		{	

			boolean isRecipeInMyCookbook = MCommon.getInstance(this).isRecipeInMyCookbook(recipeIdentifier);
			// True exactly when the current recipe is not in the user's cookbook.
			userWantToAddRecipe =  isRecipeInMyCookbook ? false : true;
			
			boolean isAuthenticate = authenticate.authentificate();
			
			MenuItem item = menu.findItem(internationalIdentifier.getRecipeShakeMenuButtonIdentifier());
			
			if(item != null){
				// The title names the toggle action: while shaking is on the item reads "off", and
				// while it is off it reads "on".
				item.setTitle(isShakeable ? internationalIdentifier.getShakeOffStringIdentifier() : internationalIdentifier.getShakeOnStringIdentifier());
			}
		
			
			if(changeStatusWhenRecipeInCookbook)
			{

				MenuItem addToMyCookbookItem = menu.findItem(internationalIdentifier.getRecipeAddToMyCookbookkMenuButtonIdentifier());
				
				// The item says "remove" only when the recipe is saved and the user is
				// authenticated. For example, a saved recipe with a logged-out user still shows
				// "add".
				if(addToMyCookbookItem != null)
					addToMyCookbookItem.setTitle(isRecipeInMyCookbook && isAuthenticate ? internationalIdentifier.getRemoveToMyRecipeStringIdentifier() : internationalIdentifier.getAddToMyRecipeStringIdentifier());
			}
			
		}else{ // if there is no internationalIdentifier menu must not show
			
			result = false;
			
		}
		

		return result;
		
	}
	
	/**
	 * Create menu. Change the menu according to the shake status and whether the recipe
	 * is in the user's cookbook
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean result = true;
		
		MenuInflater inflater = null;
		
		super.onCreateOptionsMenu(menu);
	
	    try{
	    	
	    	if(internationalIdentifier != null)
	    	{
	    		
	    		boolean isRecipeInMyCookbook = MCommon.getInstance(this).isRecipeInMyCookbook(recipeIdentifier);
	    		userWantToAddRecipe =  isRecipeInMyCookbook ? false : true;
	    		
	    		boolean isAuthenticate = authenticate.authentificate();
	    		
	    		inflater = getMenuInflater();
		    	
		    	// The menu comes from the identifiers. The shake-sound item's icon is then set by
		    	// ShakeListener from the current sound status.
		    	inflater.inflate(internationalIdentifier != null ? internationalIdentifier.getRecipeMenuIdentifier() : 0, menu);
		    	
		    	MenuItem item = menu.findItem(internationalIdentifier != null ? internationalIdentifier.getRecipeShakeSoundMenuIdentifier() : 0);
		    	
				ShakeListener.setMenuIconWithSoundStatus(item);
				
				item = menu.findItem(internationalIdentifier != null ? internationalIdentifier.getRecipeShakeMenuButtonIdentifier() : 0);
				
				if(internationalIdentifier != null){
					
					if(item != null){
						item.setTitle(isShakeable ? internationalIdentifier.getShakeOffStringIdentifier() : internationalIdentifier.getShakeOnStringIdentifier());
					}
				}
				
				if(changeStatusWhenRecipeInCookbook){
					
					MenuItem addToMyCookbookItem = menu.findItem(internationalIdentifier.getRecipeAddToMyCookbookkMenuButtonIdentifier());
					
					if(addToMyCookbookItem != null)
						addToMyCookbookItem.setTitle(isRecipeInMyCookbook && isAuthenticate ? internationalIdentifier.getRemoveToMyRecipeStringIdentifier() : internationalIdentifier.getAddToMyRecipeStringIdentifier());
					
				}
			
	    	}else{ // if there is no internationalIdentifier menu must not show
	    		
	    		result = false;
	    		
	    	}
    	
	    	
	    }catch(InflateException e){
	    	Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
	    	result = false;
	    }
	    
	    return result;
	}
	
	/**
	 * Download data at a specified remote URL address.
	 * @param recipeURL remove URL address where data must be downloaded
	 */
	protected void getRecipeOnServer(URL recipeURL){
		
		// The state is set before execute, so endOperation treats the result as a recipe download
		// and not as a removal.
		queryState = RecipeQueryState.LOADING_RECIPE_DATA_QUERY;
		downloadDataTask = new RecipeTask(this, this, recipeURL);
		downloadDataTask.execute();
		
	}
	
	/**
	 * Load data from a cache file
	 * @param data recipe cache data
	 */
	private void loadDataFromRecipeCacheData(RecipeCacheManager.RecipeCacheData data){
	
		try{
			
			// The expected shape is {"data": {"items": [recipe, ...], "adServer": {...}}}; only
			// the first item becomes the recipe.
			JSONObject j = data.getJSON(this);
			JSONObject jSonObject = null;
			
			if(j != null){
					
				JSONObject d = j.getJSONObject("data");
				JSONArray jItems = d.getJSONArray("items");
				
				// adServer is optional. The advertisement identifiers are parsed from the root
				// object only when it is present.
				if(d.has("adServer")) // contain ad server
					jSonObject = d.getJSONObject("adServer");
				
			
				if(jSonObject != null){
					
					smartIdentifiers = RequestTask.getSmartAdIdentifiers(j);
					
					manageAdvertisementInLoadDataFromRecipeCacheData();

				}
			
				
				recipe = new Recipe(jItems.getJSONObject(0), false);
				
				if(recipe != null){
					
					// When the recipe was reached by URL, its id is taken from the parsed recipe,
					// so the cookbook checks and the saved state have an id.
					if(urlToRecipe != null)
						recipeIdentifier = recipe.getIdentifier();
					
					String htmlContent = RecipeHTMLGenerator.generateHtmlForRecipe(recipe, this);
					// The HTML is loaded with no base URL, so all page navigation is left to the
					// custom-scheme links handled above.
					webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
					
				}
				
			}else{
				// A cache entry whose JSON cannot be read falls back to a download, building the
				// URL the same way onCreate does.
				try{
					URL recipeURL =  null;
					if(recipeIdentifier != null){
						recipeURL = MConfig.getInstance(this).urlToRecipeWithId(recipeIdentifier);
					}else{
						recipeURL = new URL(urlToRecipe);
					}
					getRecipeOnServer(recipeURL);
				}catch(MalformedURLException e){
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
			
		}catch(JSONException e){
			
			// On bad JSON the progress bar is hidden and the parse error is shown; the WebView
			// stays invisible.
			if(pBar != null){
				pBar.setVisibility(View.INVISIBLE);
			}
			
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		
		}
		
	}
	
	


	/*************************************************/
	/** STATE OF THE ACTIVITY**/
	/*************************************************/
	
	@Override 
	protected void onResume(){
		
		super.onResume();
		// The screen is kept on only while the activity is in the foreground; onPause clears the
		// flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		manageAdvertisementInOnResume();
		AnalyticsTracker.sendScreen(this, "recipe_sheet");
		
	}
	
	@Override
	protected void onStart(){
		
		super.onStart();
	
		// The shake listener is rebound to this activity each time it becomes visible.
		if(sListener != null){
    		sListener.setShakeListener(this);
    	}
	}
	
	@Override
	protected void onRestart(){
		
		super.onRestart();
		
		// Coming back re-reads the shake preference and unlocks the receiver, if there is one.
		isShakeable = MCommon.isShakeable(this);
		
		if(mReceiver != null)
    		mReceiver.setUnlock(true);
		
		/**
		 * Display interstitial only when coming back from somewhere different from our app
		 */ 
		
		if(internationalIdentifier != null && internationalIdentifier.displayAdvertisement()){
			
			// The restart advertisement hook runs only when advertisements are enabled, the
			// advertisement identifiers are known, and the user is not returning from a tap on an
			// advertisement.
			if((smartIdentifiers != null) && (!clickOnSmartAdvertisement)){
				
				manageAdvertisementInOnRestart();

			}
			
		}
		
		
		// When the shared background flag is set, the identifiers are told that the app came to
		// the foreground; the flag is then cleared.
		if(MCommon.applicationOnBackground && internationalIdentifier != null){
			
			
			internationalIdentifier.agofSendApplicationOnForeground(getApplicationContext());
		}
		
		MCommon.applicationOnBackground = false;
		
	}
	
	@Override 
	protected void onPause(){
		
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		manageAdvertisementInOnPause();
		
	}
	
	@Override
	protected void onStop(){
		
		super.onStop();
		
	}	
	
	@Override 
	protected void onDestroy(){
		
		// Teardown first releases the receiver and the deletion dialog, then calls the hook, drops
		// view and data references, cancels any download, and removes the helpers' references back
		// to this activity.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
		if(deleteRecipePdialog != null)
			deleteRecipePdialog.dismiss();
		
		deleteRecipePdialog = null;
		
		manageAdvertisementInOnDestroy();
		
		mainView = null;
		pictureZoom = null;
		mContainer = null;
		queryState = null;
		webview = null;
		recipe = null;
		urlToRecipe = null;
		recipeIdentifier = null;
		
		// cancel(true) allows the running task to be interrupted.
		if(downloadDataTask != null)
					downloadDataTask.cancel(true);
		
        downloadDataTask = null;
		
		sListener = null;
    	mReceiver = null;
    	
        authenticate.delegate = null;
		authenticate.ctx = null;
		
	    authenticate = null;
		addToMyRecipe.delegate = null;
		addToMyRecipe = null;
		
		System.gc();
		
        super.onDestroy();
        
	}
	
	
	/*************************************************/
	/** DELEGATE CALLBACK OF REQUEST TASK **/
	/*************************************************/
	
	/**
	 * Show the downloaded recipe, or handle the result of a recipe removal
	 */
	public void endOperation(RequestTask task) {
		
		// queryState chooses the branch: REMOVE_TO_MY_RECIPES_QUERY means the result of a removal,
		// and any other state means a recipe download.
		if(queryState != RecipeQueryState.REMOVE_TO_MY_RECIPES_QUERY){
			
			String exceptionMsg = task.getMsgException();
			
			try{
				
				boolean dataOK = task != null;
				
				if(dataOK){
					
					// For a download, the task content is the parsed Recipe; null counts as a
					// failure.
					recipe = (Recipe) task.getContent();
					
					dataOK = recipe != null;
					
					if(dataOK){

						if(urlToRecipe != null)
							recipeIdentifier = recipe.getIdentifier();
						
						// A successful download is cached together with the task's root file, so a
						// later onCreate for the same URL can skip the network while the entry is
						// current.
						RecipeCacheManager.getInstance(this).saveRecipe(this, recipe, task.getRootFile());
						
						String htmlContent = RecipeHTMLGenerator.generateHtmlForRecipe(recipe, this);
						webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
						
						// Advertisement identifiers come from the downloaded response and are then
						// used by the end-of-operation hook.
						smartIdentifiers = task.getSmartAdInformation();
						
						manageAdvertisementInEndOperation();
						
					}
				}
				
				if(!dataOK){
					
					// On failure any cached copy is used, with no outdated check. For example, an
					// expired entry while offline still shows the old recipe.
					if(urlToRecipe != null){
						RecipeCacheManager.RecipeCacheData rCacheData = RecipeCacheManager.getInstance(this).getRecipeCacheAtURL(this, new URL(urlToRecipe));
						if(rCacheData != null){
							
							loadDataFromRecipeCacheData(rCacheData);
							
							
						}else{
							// With no cache entry, the bar is hidden and a toast shown only when
							// the task reported an exception message.
							if(exceptionMsg != null){
								
								if(pBar != null){
									pBar.setVisibility(View.INVISIBLE);
								}
								
								Toast.makeText(this, exceptionMsg, Toast.LENGTH_SHORT).show();
							}
							
						}
					}else{
						
						// Without a URL there is nothing to look up in the cache, so the bar is
						// hidden in every case.
						if(pBar != null){
							pBar.setVisibility(View.INVISIBLE);
						}
						
						if(exceptionMsg != null){
							if(pBar != null){
								pBar.setVisibility(View.INVISIBLE);
							}
							Toast.makeText(this, exceptionMsg, Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
				
			}catch(MalformedURLException e){
				
				if(pBar != null){
					pBar.setVisibility(View.INVISIBLE);
				}
				
			}
		}else{
			
			/**
			 * REMOVE RECIPE
			 */
			queryState = RecipeQueryState.NO_QUERY;
			
			// A removal result resets the state to NO_QUERY and closes the waiting spinner
			// whatever the outcome.
			if(deleteRecipePdialog != null)
				deleteRecipePdialog.dismiss();
			deleteRecipePdialog = null;
			
			if(task != null){
				// The content is a Boolean success flag. On true the recipe is also removed from
				// the local list of my recipes.
				Boolean b = (Boolean) task.getContent();
				
				if(b){
					MCommon.getInstance(getApplicationContext()).removeRecipeFromMyRecipes(getApplicationContext(), recipe);
					Toast.makeText(getApplicationContext(), internationalIdentifier.getRemoveRecipeToMyCookbookStringIdentifier() ,Toast.LENGTH_SHORT).show();
				}else
					Toast.makeText(getApplicationContext(), internationalIdentifier.getRemoveRecipeToMyCookbookFailedStringIdentifier() ,Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Show recipe deletion dialog
	 */
	protected void showRecipeDeletionDialog()
	{
		if(recipe != null){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // The question is the delete label, a space and the recipe title, followed by "?"; a
	        // space comes before the "?" only when the country identifier equals "7".
	        builder.setMessage(getString(internationalIdentifier != null ? internationalIdentifier.getDeleteStringIdentifier() : 0) + " " +  recipe.getTitle() + (internationalIdentifier.getCountryIdentifier().equalsIgnoreCase("7") ? " ?"  : "?"))
	        	.setCancelable(true)
	    	    .setPositiveButton(getString(internationalIdentifier != null ? internationalIdentifier.getOkStringIdentifier() : 0), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   
	    	        			// The state is set before the request, so endOperation takes the
	    	        			// removal branch.
	    	        			queryState = RecipeQueryState.REMOVE_TO_MY_RECIPES_QUERY;
	    	        		
	    	        			String guidIdentifier = recipe.getGUID();
	    	        			
	    	        			if(deleteRecipePdialog != null)
	    	        				deleteRecipePdialog.dismiss(); 
	    	        			
	    	        			// The spinner can be cancelled; Back then reaches onKeyUp, which
	    	        			// drops the reference.
	    	        			deleteRecipePdialog = ProgressDialog.show(RecipeActivity.this, "", getString(internationalIdentifier != null ? internationalIdentifier.getLoadingPleaseWaitStringIdentifier() : 0), false);
	    	        			deleteRecipePdialog.setCancelable(true);
	    	        			deleteRecipePdialog.show();
	    	        			
	    	        			// The removal is requested by the recipe's GUID, not by its
	    	        			// identifier.
	    	        			authenticate.removeRecipe(guidIdentifier);
	    	        	   
	    	           }
	    	       })
	    	       .setNegativeButton(getString(internationalIdentifier != null ? internationalIdentifier.getCancelStringIdentifier() : 0), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       })
			.show();
	        
		}
	}
	
	
	/*************************************************/
	/** DELEGATE CALLBACK OF SHAKING ACTION **/
	/*************************************************/
	
	/**
	 * Launch recipe exhibition. Called when the user shake his phone to discover another recipe
	 */
	@Override
	protected void reactionOnShake(){
		
		// A shake asks MCommon to load a random recipe from this context.
		MCommon.getInstance(this).loadRandomRecipeFromContext(this);
			
	}
	
	


	/*************************************************/
	/** DELEGATE CALLBACK OF ADD TO MY RECIPE ACTION **/
	/*************************************************/

	/** delegate about recipe addition */
	
	@Override
	public void recipesAdded(AddToMyRecipeHelper aTMR) {

		// The success message has the recipe title formatted into it.
		if(internationalIdentifier != null)
			Toast.makeText(this, String.format(getString(internationalIdentifier.getYouHaveAddedARecipe()), recipe.getTitle()), Toast.LENGTH_SHORT).show();

	}

	@Override
	public void recipesNotAdded(AddToMyRecipeHelper aTMR) {

		if(internationalIdentifier != null)
			Toast.makeText(this, getString(internationalIdentifier.getInternalErrorStringIdentifier()), Toast.LENGTH_SHORT).show();

	}

	/**
	 * Delegate data for AddToMyRecipeHelper; it is null until a recipe is loaded.
	 */
	@Override
	public String getRecipeTitle() {
		
		return recipe != null ? recipe.getTitle() : null;
	
	}
	
	

	@Override
	public String getRecipeId() {
		
		return recipe != null ? recipe.getIdentifier() : null;
		
	}
	

	/*************************************************/
	/** AUTHENTIFICATION DELEGATE **/
	/*************************************************/
	

	@Override
	public void authentificationSucceeded(AuthentificationHelper aH) {

		// The identifiers are fetched again through the static lookup, not read from
		// internationalIdentifier.
		RessourceIdentifiers rId = RessourceIdentifiers.getMyResourceIdentifiers();
		
		if(aH != null)
			aH.dismissProgressiveDialog();

		
		// After a login the pending action goes on according to queryState. Each handled case
		// resets the state to NO_QUERY, and any other state does nothing here.
		switch (queryState) {
		
		case ADD_TO_MY_RECIPES_QUERY:
				
				addToMyRecipe.showDialog();
				queryState = RecipeQueryState.NO_QUERY;
				
			break;
			
		case ADD_TO_MY_INGREDIENTS_QUERY:
			
					if(rId != null)
						Toast.makeText(this, rId.getIngredientsAddedStringIdentifier(), Toast.LENGTH_SHORT).show();
					
					queryState = RecipeQueryState.NO_QUERY;
					
				break;
		
		case ADD_COMMENT:
			
					queryState = RecipeQueryState.NO_QUERY;
					// The state is reset before the comment dialog opens, so a second success
					// callback does not reopen it.
					instantiateCommentDialog();
				
			break;
		}
		
	}

	@Override
	public void authentificationFailed(AuthentificationHelper aH, String msgException) {

		// After a failure the helper is put back into the logging-in state, and the exception is
		// shown in a dialog when one was given.
		authenticate.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);
		
		if(msgException != null)
			AuthentificationHelper.showExceptionDialog(this, msgException);
		
        
	}

	@Override
	public void authentificationCancel(AuthentificationHelper aH) {	
		//Nothing to do in this method
	}

	@Override
	public void disconnectionSucceeded(AuthentificationHelper aH) {
		//Nothing to do in this method
	}
	

	/**
	 * Hide the zoomed picture when it is clicked
	 */
	public void onClick(View v) {
	
		// Only clicks on the zoomed picture are handled; they flip back to the content just as
		// Back does.
		if(v == pictureZoom){
			
			pictureZoomDisplayed = false;
			applyRotation(-1, 180, 90);
			
			manageAdvertisementInOnResume();
		}
		
	}
	
	
	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position the item that was clicked to show a picture, or -1 to show the list
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container	
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
				new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		// Each half lasts 500 ms. setFillAfter keeps the container at its end angle until
		// SwapViews starts the second half.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener receives the position, so the second half knows which view to reveal.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}
	
	/**
	 * This class listens for the end of the first half of the animation.
	 * It then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;	
		}

		public void onAnimationStart(Animation animation) {
			
		}

		public void onAnimationEnd(Animation animation) {
			// Posting runs the swap after the animation callback has returned, on the container's
			// UI thread.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {	
		}
	}
	
	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// A position of 0 or more shows the picture and continues from 90 to 180 degrees; -1
			// shows the content and continues from 90 to 0. For example, the fullscreen link gives
			// 0→90 and then 90→180.
			if (mPosition > -1) {
				mainView.setVisibility(View.GONE);
				pictureZoom.setVisibility(View.VISIBLE);
				pictureZoom.requestFocus();

				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
			} else {
				pictureZoom.setVisibility(View.GONE);
				mainView.setVisibility(View.VISIBLE);
				mainView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}
	
	protected void instantiateCommentDialog(){
		
		// The dialog is built once and reused, and later calls only show it. With no recipe and no
		// dialog yet, nothing is shown.
		if(commentDialog == null && recipe != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.add_comment, null);
			v.setBackgroundColor(0xFFFFFFFF);
			
			Button okButton = (Button) v.findViewById(R.id.comment_view_ok_button);
			Button cancelButton = (Button) v.findViewById(R.id.comment_view_cancel_button);
			TextView voteLabel = (TextView) v.findViewById(R.id.add_comment_vote_label);			
			TextView titleTextView = (TextView) v.findViewById(R.id.add_comment_recipe_title);
			final RatingBar rBar = (RatingBar) v.findViewById(R.id.add_comment_ratingBar);
			final TextView rateTextView = (TextView) v.findViewById(R.id.add_comment_mark_textview);
			TextView commentNameOfRecipe = (TextView) v.findViewById(R.id.add_comment_name_of_recipe);
			TextView commentComment = (TextView) v.findViewById(R.id.add_comment_comment);
			// One label per star count, read through the rating listener below.
			String[] rates = internationalIdentifier != null ? getResources().getStringArray(internationalIdentifier.getRateValueArrayIdentifier()) : null;
			final EditText eText = (EditText) v.findViewById(R.id.add_comment_editText);
			
			if(voteLabel != null){
				voteLabel.setText(internationalIdentifier != null ? getResources().getString(internationalIdentifier.getYourChoiceLabelStringIdentifier()) : "");
				voteLabel.setTextColor(internationalIdentifier != null ? internationalIdentifier.getYourChoiceLabelStringColorIdentifier() : Color.BLACK);
			}
			if(commentNameOfRecipe != null){
				commentNameOfRecipe.setText(internationalIdentifier != null ? getResources().getString(internationalIdentifier.getNameOfRecipeStringIdentifier()) : "");
				commentNameOfRecipe.setTextColor(internationalIdentifier != null ? internationalIdentifier.getNameOfRecipeStringColorIdentifier() : Color.BLACK);
			}
			if(commentComment != null){
				commentComment.setText(internationalIdentifier != null ? getResources().getString(internationalIdentifier.getAddToMyRecipeEditTextStringIdentifier()) : "");
				commentComment.setTextColor(internationalIdentifier != null ? internationalIdentifier.getAddToMyRecipeEditTextStringColorIdentifier() : Color.BLACK);
			}	
			if(rateTextView != null && internationalIdentifier != null)
				rateTextView.setText(internationalIdentifier.getYourChoiceStringIdentifier());
			
			if(eText != null && internationalIdentifier != null)
				eText.setBackgroundResource(internationalIdentifier.getEditTextBackgroundIdentifier());
			
			final String[] ss = rates;
			rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
					
					// The star value maps to an array index: 3.0 stars gives index 2, and 0 stars
					// gives -1, which shows the default choice text.
					int real_rating = (int) rating;
					real_rating--;
					if(real_rating < 0)
					{
						String s =  internationalIdentifier != null ? getResources().getString(internationalIdentifier.getYourChoiceStringIdentifier()) : "";
						rateTextView.setText(s);
					}
					else{
						rateTextView.setText(ss[real_rating]);
					}
					
				}
			});
			
			if(recipe != null)
				titleTextView.setText(recipe.getTitle());
			
	        
	        if(okButton != null && internationalIdentifier != null){
	        	okButton.setText(internationalIdentifier.getOkStringIdentifier());
	        	okButton.setOnClickListener(new View.OnClickListener() {
	    			
	    			public void onClick(View view) {
	    				
	    				// The comment length is checked against the MConfig bounds. Too long or
	    				// too short shows an alert, and the comment dialog stays open.
	    				if(eText.length() > MConfig.MAX_COMMENT_SIZE_LENGTH) // Too long comment
	    				{
	    					AlertDialog.Builder builder = new AlertDialog.Builder(RecipeActivity.this);
	    					builder.setMessage(String.format(RecipeActivity.this.getResources().getString(RecipeActivity.this.internationalIdentifier.getTooLongCommentStringIdentifier(), MConfig.MAX_COMMENT_SIZE_LENGTH)))
	    				    	.setCancelable(false)
	    				    	.setPositiveButton(internationalIdentifier.getOkStringIdentifier(), new DialogInterface.OnClickListener() {
	    				    	 	public void onClick(DialogInterface dialog, int id) {
	    				    			dialog.cancel();
	    				    	 	}
	    				    	});
	    					AlertDialog alert = builder.create();
	    					alert.show();
	    				}
	    				else if (eText.length() < MConfig.MIN_COMMENT_SIZE_LENGTH)
	    				{
	    					AlertDialog.Builder builder = new AlertDialog.Builder(RecipeActivity.this);
	    					builder.setMessage(String.format(RecipeActivity.this.getResources().getString(RecipeActivity.this.internationalIdentifier.getTooShortCommentStringIdentifier(), MConfig.MIN_COMMENT_SIZE_LENGTH)))
	    				    	.setCancelable(false)
	    				    	.setPositiveButton(internationalIdentifier.getOkStringIdentifier(), new DialogInterface.OnClickListener() {
	    				    	 	public void onClick(DialogInterface dialog, int id) {
	    				    			dialog.cancel();
	    				    	 	}
	    				    	});
	    					AlertDialog alert = builder.create();
	    					alert.show();
	    				}
	    				else
	    				{
	    					// A valid comment closes the dialog and is sent through the
	    					// authentication helper. The fields are then cleared, because the same
	    					// dialog is shown again next time.
	    					queryState = RecipeQueryState.NO_QUERY;
	    					commentDialog.cancel();
	    					int rate = (int) rBar.getRating();
	    					authenticate.addCommentForRecipeWith(RecipeActivity.this, recipe.getIdentifier(), rate, eText.getText().toString());
	    					rBar.setRating(0);
	    					eText.setText("");
	    				}
	    			}
	    		});
			}
			
			if(cancelButton != null && internationalIdentifier != null){
				cancelButton.setText(internationalIdentifier.getCancelStringIdentifier());
				cancelButton.setOnClickListener(new View.OnClickListener() {
	    			
	    			public void onClick(View view) {
	    				// Cancelling also clears the rating and the text, so a reopened dialog
	    				// starts empty.
	    				commentDialog.cancel();
	    				rBar.setRating(0);
    					eText.setText("");
	    			}
	    		});
			}
			
			builder.setView(v)
	    		.setCancelable(true);
			commentDialog = builder.create();
		}
		
		if(commentDialog != null){
			commentDialog.show();
			AnalyticsTracker.sendScreen(this, "add_opinion");
		}
	
	}
	
	/**
	 * Success always shows the fixed "added" text. A failure shows the given message, or a default
	 * text when there is none. Nothing appears without identifiers.
	 */
	public void addCommentReceiveCallback(Boolean operationOk, String msg){

		if(internationalIdentifier != null){
			if(operationOk)
				msg = getString(internationalIdentifier.getCommentAddedStringIdentifier());
			else
				if(msg == null)
					msg = getString(internationalIdentifier.getCommentNotAddedStringIdentifier());
			
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The recipe URL is shared as plain text through the system chooser. Before a recipe is
	 * loaded, the loading message is shown instead.
	 */
	protected void shareURL(){ // launch system share menu
		
		if(recipe != null && internationalIdentifier != null){
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, recipe.getUrl());
			startActivity(Intent.createChooser(intent, getString(internationalIdentifier.getShareWithStringIdentifier())));
			
		}else{
			Toast.makeText(this, internationalIdentifier.getLoadingPleaseWaitStringIdentifier(), Toast.LENGTH_SHORT).show();
		}
	
	}
	
	
	/**
	 * The advertisement hooks are empty by default; subclasses override the ones they need.
	 */
	protected void manageAdvertisementInOnRestart(){}
	protected void manageAdvertisementInOnCreate(){}
	protected void manageAdvertisementInSwedish(){}
	protected void manageAdvertisementInOnDestroy(){}
	protected void manageAdvertisementInOnResume(){}
	protected void manageAdvertisementInOnPause(){}
	
	protected void manageAdvertisementInLoadDataFromRecipeCacheData(){
		
		// The default hooks for cache and download results replace the handler and hide the top
		// banner container on the UI thread.
		handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				rTopContainer.setVisibility(View.GONE);
			}
		});
	}
	protected void manageAdvertisementInEndOperation(){
		
		handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				rTopContainer.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Called in onCreate before super.onCreate, so an implementation must not rely on anything
	 * that onCreate sets up.
	 */
	protected abstract RessourceIdentifiers getMyResourceIdentifiers();
}
