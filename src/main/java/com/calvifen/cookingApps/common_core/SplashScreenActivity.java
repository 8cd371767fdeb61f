package com.calvifen.cookingApps.common_core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calvifen.android.world.internet.Reachability;
import com.calvifen.cookingApps.background_task.HomeRecipeTask;
import com.calvifen.cookingApps.background_task.MediameterTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.AuthentificationHelperDelegate;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common.MThreadExecutor;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.comscore.analytics.Census;
import com.google.android.gcm.GCMRegistrar;

/**
 * Abstract splash screen. It loads the home recipes, then the user's recipes and optionally
 * ingredients when authenticated, then opens the home screen. Subclasses supply the resource
 * identifiers.
 */
public abstract class SplashScreenActivity extends Activity implements RequestTask.RequestTaskDelegate, AuthentificationHelperDelegate {
	
	/** ImageView of the loading screen */
	protected ImageView	imageView								= null;

	protected ProgressBar pBar = null;
	
	/** To ckeck if the internet connection is OK */
	protected Reachability	connection									= null;

	/** Object to managing the authentification */
	protected AuthentificationHelper authenticate							= null;

	protected LinearLayout goToFrenchVersionLayout							= null;
	
	protected boolean computeSpecificMethods								= false;
	
	protected RessourceIdentifiers internationalIdentifier					= RessourceIdentifiers.getMyResourceIdentifiers();
	
	/**
	 * When false, onStartBody does nothing and onResume hides the progress bar, so the splash only
	 * shows its image.
	 */
	protected boolean computeOnStartCommonCore								= true;
	
	/** State of the authentification and data loading process */
	public enum SplashScreenActivityState {
		/**
		 * States advance in declaration order. endOperation dispatches on the current state to
		 * choose the next request.
		 */
		RETRIEVE_HOME_RECIPES,  		/** Loading the home data */
		RETRIEVE_MY_RECIPES,			/** Loading the profil data if user is connected */
		RETRIEVE_MY_INGREDIENTS,		/** Loading the user's ingredients if user is connected */
		NONE							/** Normal operation */
	};
	/**
	 * When true, the user's ingredients are fetched after the user's recipes. It must be set
	 * before onStart for that to happen.
	 */
	protected boolean retrieveMyIngredients									= false;
	
	/** Actual state of the login processus */
	protected SplashScreenActivityState state								= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		internationalIdentifier = this.getMyResourceIdentifiers();
		
		super.onCreate(savedInstanceState);

		this.computeOnStartCommonCore = true;
				
		setContentView(R.layout.splash);

		this.pBar = (ProgressBar) this.findViewById(R.id.splash_progressBar); 
		
		this.imageView = (ImageView) this.findViewById(R.id.splash_imageview);
		this.goToFrenchVersionLayout = (LinearLayout) this.findViewById(R.id.go_to_french_version);
		if (this.goToFrenchVersionLayout != null) {
			this.goToFrenchVersionLayout.setVisibility(View.GONE);
		}

		internationalIdentifier = this.getMyResourceIdentifiers();
	
		this.connection = new Reachability(SplashScreenActivity.this);
		this.authenticate = new AuthentificationHelper(this, this,false);
		try {
			// With no identifiers the resource id passed is 0, which is not a valid drawable id.
			this.imageView.setImageDrawable(this.getResources().getDrawable(internationalIdentifier != null ? internationalIdentifier.getSplashScreenImageViewId() : 0));
			this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			//com.google.gcm
			if (internationalIdentifier != null && internationalIdentifier.getSenderID() != null) {
				try {
				  // checkDevice throws UnsupportedOperationException on devices without GCM
				  // support. The catch below lets the splash continue without push registration.
				  GCMRegistrar.checkDevice(this);
				
				  String regId = GCMRegistrar.getRegistrationId(this);
	
				  SharedPreferences prefsName = this.getSharedPreferences(internationalIdentifier.getPrefNameString(),Context.MODE_PRIVATE);
				  boolean userRegistered = prefsName.getBoolean(CommonGCMIntentService.REGISTRATION_STATE_KEY,false);
				  
				  // Registers again when no id is stored or the app's own flag says registration
				  // did not complete. Otherwise the existing id is saved again.
				  if (regId.equals("") || !userRegistered) {
					  
					GCMRegistrar.register(this, internationalIdentifier.getSenderID());			
				  }
				  else {
					  CommonGCMIntentService.saveRegistrationId(this, internationalIdentifier, regId);
				  }
				} 
				catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
		}
		catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		if (this.pBar != null) this.pBar.setVisibility(this.computeOnStartCommonCore?View.VISIBLE:View.INVISIBLE);
	}
	
	/** 
	 * Start the procedure of loading and authentification.
	 * Without an internet connection, we go directly to the next step.
	*/
		
	protected void onStartBody() {
		if (this.computeOnStartCommonCore) {
			// Initialiser les données (singleton) dans l'activité splash
			if (this.pBar != null) this.pBar.setVisibility(View.VISIBLE);
			// Creates the shared singletons here so later screens find them already initialised.
			MCommon.getInstance(this);
				
			MThreadExecutor.getInstance();					
			// Must be set before any task starts, because endOperation switches on it.
			this.state = SplashScreenActivityState.RETRIEVE_HOME_RECIPES;
			if (this.connection.isConnected()) {			
				
				Census.getInstance().notifyStart(this.getApplicationContext(), "YOUR_COMSCORE_CUSTOMER_ID", "YOUR_COMSCORE_PUBLISHER_SECRET");
				
				if (internationalIdentifier != null) {
					//mediameter
					MediameterTask mediaTask = new MediameterTask(MConfig.getInstance(this.getApplicationContext()).getMediameterURL());
					mediaTask.execute(new Void[]{null, null, null});
				}
				
				// Obtention des données pour remplir les fields de la homeActivity en asynchrone
				HomeRecipeTask recipeTask = new HomeRecipeTask(this, this, MConfig.getInstance(this.getApplicationContext()).getHomeRecipeURL());
				recipeTask.execute();
			}
			else {
				// Offline path: endOperation runs in RETRIEVE_HOME_RECIPES state with a null task,
				// so setHomeData receives null.
				this.endOperation(null);
			}
		}
	}
	
	/** 
	 * Triggered when activity become visible for user
	 * Start the loading and authentification procedure
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart runs every time the activity becomes visible, so loading starts only once
		// (state is set when it starts) and is skipped if computeOnStartCommonCore is cleared.
		if (this.state == null) {
			this.onStartBody();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override 
	protected void onDestroy() {
        super.onDestroy();        
	}
				
	/** Load the home activity */
	protected void loadHomeScreenApplication() {
		// Set before launching so the home screen can tell it was opened from the splash.
		HomeActivity.launchFromSplashScreen = true;
		Intent activity = MIntent.goToHome(this);
		startActivity(activity);

		// Finished so that Back from home does not return to the splash.
		finish();
	}
	
	/**
	 * Called when a task is completed
	 * If it is the home recipe task, we store the home data and, if the user
	 * is authentificated, launch the task to retrieve the profil data
	 * Otherwise, we go to the next step
	 */
	@Override
	public void endOperation(RequestTask task) {			
		// state is null until onStartBody runs. Switching on a null enum throws
		// NullPointerException.
		switch (this.state) {
		case RETRIEVE_HOME_RECIPES:
			MCommon.getInstance(this).setHomeData(this,task);
			// When authentificate() returns true, the next completion is handled in the
			// RETRIEVE_MY_RECIPES branch.
			if (this.authenticate.authentificate()) {
				this.state = SplashScreenActivityState.RETRIEVE_MY_RECIPES;
				this.authenticate.retrieveMyRecipes(true);
			}
			else {
				this.goToNextStep();
			}
			break;					
		case RETRIEVE_MY_RECIPES:
			if (this.retrieveMyIngredients) {
				this.state = SplashScreenActivityState.RETRIEVE_MY_INGREDIENTS;
				this.authenticate.getRetrieveMyIngredients(this,true);
			}
			else {
				this.state = SplashScreenActivityState.NONE;
				this.goToNextStep();
			}
			break;
		case RETRIEVE_MY_INGREDIENTS:
			this.state = SplashScreenActivityState.NONE;
			this.goToNextStep();
			break;
		// NONE and any later completion go straight to the next step.
		default:
			this.goToNextStep();
			break;
		}		
	}
	
	/**
	 * Loads the home screen. Subclasses may override it.
	 */
	protected void goToNextStep() {
		this.loadHomeScreenApplication();
	}

	public void pushGoToFrenchVersion(View v) {
		
	}
	
	@Override
	public void authentificationSucceeded(AuthentificationHelper authentificationHelper) {// User has been successfully authenticated
		// Ingredients are requested only while still in RETRIEVE_MY_RECIPES. Any other state moves
		// on to the home screen.
		if (this.retrieveMyIngredients && this.state == SplashScreenActivityState.RETRIEVE_MY_RECIPES) {
			this.state = SplashScreenActivityState.RETRIEVE_MY_INGREDIENTS;
			this.authenticate.getRetrieveMyIngredients(this,true);
		}
		else {
			this.goToNextStep();
		}
	}

	@Override
	public void authentificationFailed(AuthentificationHelper authentificationHelper, String msgException) { // There has been an unexpected error during authentication
		// Authentication failure ends loading, and the home screen opens anyway.
		this.state = SplashScreenActivityState.NONE;
		this.goToNextStep();
	}

	@Override
	public void authentificationCancel(AuthentificationHelper authentificationHelper) {
		
	}

	@Override
	public void disconnectionSucceeded(AuthentificationHelper authentificationHelper) { // User is successfully disconnected
		
	}
		
	/**
	 * Called before super.onCreate, so implementations must not rely on the activity being
	 * created.
	 */
	protected abstract RessourceIdentifiers	getMyResourceIdentifiers();
}
