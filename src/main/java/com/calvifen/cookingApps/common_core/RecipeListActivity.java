package com.calvifen.cookingApps.common_core;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.cookingApps.adapter.NoResultForSearchAdapter;
import com.calvifen.cookingApps.adapter.RecipeListAdapter;
import com.calvifen.cookingApps.background_task.RecipeListTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common.MThreadExecutor;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;
import com.markupartist.android.widget.ActionBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Recipe list with paged loading. Pages are requested through RecipeListTask and come back in
 * endOperation. Subclasses supply getMyResourceIdentifiers() and may override the empty
 * manageAdvertisement hooks.
 */
public abstract class RecipeListActivity extends ListActivity  implements RequestTask.RequestTaskDelegate{
	
	/**
	 * Analytics screen name sent on every onResume.
	 */
	protected String ga;
	/**
	 * View that displays the infinite-scrolling progress-bar.
	 */
	protected ProgressBar pBar = null;
	
	/**
	 * Button used to display the view that allows the user to connect to the service
	 */
	protected Button connectionButton = null;
	
	/**
	 * TextView telling the user what is the login process about.
	 */
	protected TextView connectionTextView = null;
	
	/**
	 * View used as a trap to prevent user from clicking on the top Layout when the view that allows
	 * connection to the service is displayed
	 */
	protected View connectionView = null;
	
	
	/**
	 * This must be set before onCreate runs. When false, loading is skipped, and so is the ad
	 * restart in onRestart.
	 */
	protected boolean getDataFromIntent = true;
	
	
	protected String[] datas = null;
	/**
	 * Url used to get recipe lists
	 */
	protected String recipeListUrlPattern = null;
	
	/**
	 * UI_PARTS's title used in the {@link TextView} located in the list's header.
	 */
	protected String listViewTitle = null;
	/**
	 * {@link TextView} for {@link #listViewTitle}
	 */
	protected TextView listViewTextView = null;
	
	/**
	 * {@link ListView} used to display recipe list.
	 */
	protected ListView listView = null;
	/**
	 * {@link View} corresponding to list's header.
	 */
	protected View header = null;
	/**
	 * {@link View} corresponding to the list's footer.
	 */
	protected View footer = null;
	
	/**
	 * Object used as an interface to get ressources like label, style...
	 */
	protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
	
	/**
	 * Object used to display data (ie. {@link Recipe}s retrieved from service) in the list.
	 */
	protected RecipeListAdapter rListAdapter = null;
	
	/**
	 * {@link RecipeListTask} used for Asynchronous operation needing recipe JSon retrieval. 
	 */
	protected RecipeListTask rListTask = null;
	
	/**
	 * Attribute used when infinite scrolling is on.
	 * {@link #currentPage} is incremented each time a new JSon page is retrieved.
	 */
	protected int currentPage = 0;
	
	
	/**
	 * Number of max page to display / ask for.
	 * It is filled by the max page number after proper JSon has been retrieved from service.
	 */
	protected int maxPage = -1;
	/**
	 * Attribute corresponding to the <code>number of recipe</code> which have been displayed in the
	 * current list.
	 * It is updated each time a new recipe list has successfully been displayed on the screen.
	 * It is used to compute which recipe should be retrieved during the next infinite scrolling.
	 * It is not used directly to compute the number of recipe in the list.
	 */
	protected int nbRecipes = 0;
	/**
	 * Attribute corresponding to the <code>number of recipe</code> which are currently displayed
	 * in the current list.
	 * It differs from {@link #nbRecipes} because it takes care of the number of recipe that are
	 * currently displayed in the list. It is updated each time a new recipe list has successfully 
	 * been displayed on the screen.
	 */
	protected int currentNbRecipes = 0;
	
	/**
	 * List of all {@link Recipe} that have been received in JSon format from service.
	 */
	protected ArrayList<Recipe> recipes = null;
	
	/**
	 * Variable telling if the footer panel was currently added to the {@link #listView}.
	 */
	protected boolean footerAdded = false;
	
	/**
	 * Attribute corresponding to the list's displayed value :
	 * <ul><li><code>FALSE</code> : <b>the list displays simple list</b>.</li>
	 * 		<li><code>TRUE</code> : <b>the list displays results from a search</b>.</li>
	 * </ul>
	 */
	protected boolean isRecipeListSearch = false;
	
	/**
	 * Keeps the result count from being appended to the title more than once.
	 */
	protected boolean hasSetNumberOfResult = false;
	
	protected Handler handler = null;
	
	protected RelativeLayout rTopContainer = null;
	
	protected LinearLayout bottomContainer = null;
	
	protected LinearLayout recipeListHeaderMasterLayout = null;
	
	protected RelativeLayout interstitialLayout = null;
	
	protected LinearLayout masterLayout = null;
	
	
	protected String[] smartIdentifiers = null;
	
	/**
	 * While true, restartAdvertisement does nothing.
	 */
	protected boolean clickOnSmartAdvertisement = false;
	
	protected boolean wakeUpInterstitialPreviouslyLoaded = false;
	
	/**
	 * This is called while the action bar is built in onCreate, not when the action is tapped, so
	 * the flag is cleared at that point.
	 */
	private Intent pushExtraMenu() {
		clickOnSmartAdvertisement = false;
		return MIntent.goToExtraMenu(this);
	}
	
	private Intent pushDetailSearch() {
		clickOnSmartAdvertisement = false;
		return MIntent.goToDetailSearch(this);
	}

	/** 
	 * Method used to initialize the UI_PART (initialize the listeners, Adapters, and so on...)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// This replaces the field initializer's value with the subclass's before super.onCreate,
		// so every later step reads the subclass's identifiers. It may be null, and most uses
		// below fall back when it is.
		internationalIdentifier = this.getMyResourceIdentifiers();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_list);
		
		bottomContainer = (LinearLayout) findViewById(R.id.recipe_bottom_banner);
		masterLayout = (LinearLayout) findViewById(R.id.recipe_list_master_layout);
		interstitialLayout = (RelativeLayout) findViewById(R.id.recipeListInterstitialLayout);
		rTopContainer = (RelativeLayout) findViewById(R.id.recipe_list_top_banner_container);
		// The sticky banner container is used only when the identifiers ask for it. Otherwise it
		// is null here and is later replaced by the header's own container, which scrolls with the
		// list.
		recipeListHeaderMasterLayout = internationalIdentifier != null ? internationalIdentifier.isStickyBanner() ? (LinearLayout) findViewById(R.id.recipe_list_top_banner) : null : null;
		
		//intialize les donnée liées à la vue de connexion
		connectionView = findViewById(R.id.login_view_recipe_list);
		connectionButton = (Button) findViewById(R.id.connectionButtonCell);
		connectionTextView = (TextView) findViewById(R.id.connectionDescription);
		connectionView.setVisibility(View.INVISIBLE);
		
		pBar = (ProgressBar) findViewById(R.id.RecipeListProgressBar);
        
		//On initialise notre footer
		footer = this.getLayoutInflater().inflate(R.layout.recipe_list_footer_cell, null);
		
        Resources res = getResources();
		
        handler = new Handler();
        
		if(footer != null){
			int footerBackgroundId = internationalIdentifier != null ? internationalIdentifier.getFooterBackgroundDrawableIdentifier() : 0;
			Drawable d = footerBackgroundId != 0 ? res.getDrawable(footerBackgroundId) : null;
			if(d != null)
				footer.setBackgroundDrawable(d);
			
			TextView text = ((TextView)footer.findViewById(R.id.MoreRecipeTextView));
			
			if(text != null){
				text.setText(internationalIdentifier != null ? getResources().getString(internationalIdentifier.getMoreRecipeTextStringIdentifier()) : "");
			}
		}
		
		// When false, no request is made, datas stays null and the footer is hidden.
		if(getDataFromIntent){
			if(internationalIdentifier != null && internationalIdentifier.shouldUseCommonCoreActionBar()){
				//mise en place de l'actionbar
				ActionBar actionBar = (ActionBar) this.findViewById(R.id.RecipeListActionbar);
			
				int myImageIdentifier = internationalIdentifier != null ? internationalIdentifier.getActionBarDrawableBackground() : 0;
				Drawable imageD = myImageIdentifier != 0 ? res.getDrawable(myImageIdentifier) : null;
				
				if(imageD != null){
					final ImageView imgV = new ImageView(this);
					imgV.setBackgroundDrawable(imageD);
					actionBar.addView(imgV);
					
					imgV.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(MIntent.goToHome(RecipeListActivity.this));
						}
					});
					if (internationalIdentifier != null) {
						actionBar.addAction(new ActionBar.IntentAction(this, pushExtraMenu(), internationalIdentifier.getExtraMenuIconIdentifier()));
						actionBar.addAction(new ActionBar.IntentAction(this, pushDetailSearch(), internationalIdentifier.getSearchIconIdentifier()));
					}
				}
			}
		
			Intent intent = getIntent();
			String query = intent != null ? intent.getAction() : null; 
			// A search intent builds datas itself: [1] is the typed query and [0] the quick-search
			// URL for it. Otherwise datas comes from the "datas" extra, and failing that from the
			// saved state.
			if(intent != null && query != null && Intent.ACTION_SEARCH.equals(query)){
				MThreadExecutor.getInstance();
				datas = new String[2];
				datas[1] = intent.getStringExtra(SearchManager.QUERY);
				datas[0] = MConfig.getInstance(this).getQuickSearchRecipeURL(datas[1]).toString();
			}
			else
				datas = intent != null && intent.hasExtra("datas") ? intent.getStringArrayExtra("datas") : savedInstanceState != null ? savedInstanceState.getStringArray("datas") : null;
			
			if(datas == null){
				noRecipeInList();
			}
			else{
				// datas needs at least two entries: [0] is the URL pattern a number is appended
				// to, and [1] is the list title. An optional [2] of "true" marks search results.
				recipeListUrlPattern = datas[0];
				//Analytics screen name
				if(internationalIdentifier != null) {
					// The screen name depends on the URL pattern and is set only when identifiers
					// exist. Otherwise ga stays null for onResume.
					if(recipeListUrlPattern.contains("GetRecipeSearch")) {
						ga = "search";
					} else if(recipeListUrlPattern.contains("GetNewRecipeList")) {
						ga = "last_recipes";
					} else {
						ga = "recipes_w_photos";
					}
				}
				listViewTitle = datas[1];
				// Boolean.parseBoolean gives false for anything but "true", ignoring case.
				isRecipeListSearch = datas.length > 2 ? Boolean.parseBoolean(datas[2]) : false;
				// Compute and adjust the listView onto which we'll display the datas.
				listView = getListView();
				// A transparent cache hint keeps the list background visible while scrolling.
				listView.setCacheColorHint(0);
				header = getLayoutInflater().inflate(R.layout.recipe_list_header, null);
				if(recipeListHeaderMasterLayout == null) {	//in the case our advertisement is not sticky...
					Log.i("HomeActivity - advertisement", "not sticky");
					recipeListHeaderMasterLayout = (LinearLayout)header.findViewById(R.id.recipe_list_header_main_layout);
				} else {
					Log.i("HomeActivity - advertisement", "sticky");
				}
				listViewTextView = (TextView) header.findViewById(R.id.ListRecipeHeaderTextView);
				
				header.setBackgroundColor(internationalIdentifier != null ? internationalIdentifier.getRecipeListHeaderBackgroundColorIdentifier() : Color.TRANSPARENT);
				listViewTextView.setTextColor(internationalIdentifier != null ? internationalIdentifier.getRecipeListHeaderTextViewColor() : Color.BLACK);
				int shadowColor = internationalIdentifier != null ? internationalIdentifier.getRecipeListHeaderTextViewShadowColor() : 0;
				if (shadowColor != 0)
					listViewTextView.setShadowLayer(1,1,1,shadowColor);
				
				listViewTextView.setText(listViewTitle);
				// The header takes list position 0, so adapter indexes are position - 1 in
				// onListItemClick. It is added before setListAdapter below, which older ListView
				// versions require.
				listView.addHeaderView(header);
				
				//Making the adapter used to display recipes.
				rListAdapter = new RecipeListAdapter(this, new ArrayList<Recipe>(), smartIdentifiers);
				setListAdapter(rListAdapter);
				listView.setOnScrollListener(rListAdapter);
				        
		        //launch an MAsyncTask in charge of retrieving all recipes listing!
				try {
					// The first page is requested with "1" appended. Every later request appends
					// nbRecipes instead.
					String recipeListUrl = recipeListUrlPattern + Integer.toString(1);
					rListTask = new RecipeListTask(this,this, new URL(recipeListUrl));
					rListTask.execute();
				} catch (MalformedURLException e) {
					// TODO this is thrown because the url as been incorrectly computed
					e.printStackTrace();
				}
			}
		}
		else{
			footer.setVisibility(View.GONE);
		}
		
		// This is posted, so it runs only after the current main-thread message ends, which is
		// after manageAdvertisementInOnCreate() below. Any container a subclass shows
		// synchronously there is hidden again here.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				//on cache les conteneurs de publicité; ils pourront être réaffichés si besoin est.
				if(recipeListHeaderMasterLayout != null)
					recipeListHeaderMasterLayout.setVisibility(View.GONE);
				rTopContainer.setVisibility(View.GONE);
			}
		});

		manageAdvertisementInOnCreate();
	}

	
	
	
	
	
////////////////////////////////////////////GESTION DES MENUS-RECHERCHES //////////////////////////////////////////////
	
	
	/**
	 * On appui sur la bouton de recherche
	 * on démarre l'activité DetailSearch afin de repartir de zéro dans le formulaire de recherche
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
	        Intent i = MIntent.goToDetailSearch(this);
	        startActivity(i);
	        return true;
	    }
	    else{//Check other cases...
	    	return super.onKeyUp(keyCode, event);	
	    }
	}



	/**
	 * Saves the list parameters so that the list can be rebuilt.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the list parameters are kept, not pages or scroll position, so a rebuilt screen
		// reloads from the first page.
		if(datas != null)
			outState.putStringArray("datas", datas);
		
		super.onSaveInstanceState(outState);
	}

	/** 
	 * Method call when the thread query finished, populating the {@link ListView} with the
	 * data returned from the AsynTask request 
	 */
	@Override
	public void endOperation(RequestTask task){
		// This runs only when onCreate built no adapter, and counting restarts from zero.
		if(rListAdapter == null) {
			nbRecipes = 0;
			smartIdentifiers = task.getSmartAdInformation();
			rListAdapter = new RecipeListAdapter(this, new ArrayList<Recipe>(), smartIdentifiers);
			setListAdapter(rListAdapter);
		}
		//update the current JSon page we're displaying!
		currentPage ++;
		
		//should only be done FIRST TIME !!
		if(maxPage < 0)
			maxPage = ((RecipeListTask)task).getMaxPage();             //Get the maximum JSon page accessible to the user!
		

		// This is retried on every page until a task supplies ad information, which is then passed
		// to the adapter.
		if(smartIdentifiers == null && internationalIdentifier!=null){
			smartIdentifiers = task.getSmartAdInformation();
			rListAdapter.setSmartId(smartIdentifiers);
		}
		
		
		// This happens once, on the first page of a search with a positive count. A title "pasta"
		// with 42 results becomes "pasta (42 <recipes string>)".
		if(isRecipeListSearch && !hasSetNumberOfResult){
			hasSetNumberOfResult = true;
			Resources res = getResources();
			int nbRecipe = ((RecipeListTask)task).getMax();
			if(res != null && nbRecipe > 0){
				listViewTitle += " (" + Integer.toString(nbRecipe) + (internationalIdentifier != null ? " " + res.getString(internationalIdentifier.getRecipesStringIdentifier()) : "") + ")";
				listViewTextView.setText(listViewTitle);
			}
		}
		
		//display exception message, if any exist, on the screen.
		String exceptionMsg = task.getMsgException();
		// The message is shown even when recipes arrived in the same response.
		if(exceptionMsg != null)
			Toast.makeText(this, exceptionMsg, Toast.LENGTH_SHORT).show();
		
		ArrayList<Recipe> newRecipes = (ArrayList<Recipe>) task.getContent();
		boolean hasNewRecipe = newRecipes != null && newRecipes.size() != 0;
		// An empty page before any recipe shows the empty state. After some recipes, it turns the
		// footer into a network-error message, and tapping the footer retries the same offset.
		if(!hasNewRecipe){
			if(nbRecipes == 0){//Si on n'a aucune recette => afficher la liste vide
				noRecipeInList();
			}
			else{
				if(footer != null){
					TextView text = ((TextView)footer.findViewById(R.id.MoreRecipeTextView));
					if(text != null){
						text.setTextColor(internationalIdentifier != null ? internationalIdentifier.getFooterTextViewColor() : Color.BLACK);
						text.setText(internationalIdentifier != null ? getString(internationalIdentifier.getNetworkErrorStringIdentifier()) : "");
					}
					
					if(pBar != null)
						pBar.setVisibility(View.INVISIBLE);
				}
			}
		}
		else{//On as des recettes => les ajouter, puis mettre à jour la ProgressBar de bas de page
			//Mettre à jour l'adapter!
			int nbJSonLength = newRecipes.size();
			nbRecipes = currentNbRecipes + nbJSonLength;
			// This is taken before the +1 at the end of this branch. It holds the real number of
			// recipes shown (20 after a first page of 20), while nbRecipes then holds 21.
			currentNbRecipes = nbRecipes;
			if(recipes == null){
				recipes = new ArrayList<Recipe>();
			}
			recipes.addAll(newRecipes);
			//Add all recipe contained in the JSon content to our current adapter!
			for(int i = 0; i < nbJSonLength; i++){
				rListAdapter.add(newRecipes.get(i));
			}
			
			if(pBar != null)
				pBar.setVisibility(View.INVISIBLE);
			rListAdapter.notifyDataSetChanged();
			// Pages remain while currentPage is below maxPage. maxPage is read from the first
			// response only; -1 means not yet known.
			if(currentPage < maxPage)
				rListAdapter.notifyNotAtEnd();
			else		  
				rListAdapter.setLauchNewPageQuery(true);
			//Si le nombre de recette renvoyé par le JSon est supérieur à 0 et que toutes les pages n'ont pas été
			//affichées => Laisser l'item de bas de liste, sinon le masquer
			
			if(hasNewRecipe && currentPage < maxPage){
				//On ajoute le footer une seule fois
				if(!footerAdded){
					// addFooterView runs once; later pages only toggle visibility.
					footerAdded = true;
					listView.addFooterView(footer);
				}
				if(footer != null)
					footer.setVisibility(View.VISIBLE);
			}
			else{
				//Masquer le Footer
				if(footer != null && footerAdded){
					footer.setVisibility(View.GONE);
				}
			}
			// This leaves nbRecipes one past the count, so it is the 1-based index of the next
			// recipe to ask for. A first page of 20 gives 21, and a second page of 20 gives 41.
			// That value is appended to the URL pattern by launchNewRecipePage and by the footer
			// retry.
			nbRecipes++;
		}
	}
	
	protected void manageAdvertisementInEndTaskOperation(){}
	
	
	/**
	 * Restarts the advertisement when the activity comes back to the foreground.
	 */
	protected void restartAdvertisement() {
		// This needs ad information from a response, no pending ad click, and identifiers that
		// allow ads.
		if(smartIdentifiers != null && !clickOnSmartAdvertisement && internationalIdentifier != null && internationalIdentifier.displayAdvertisement())
			manageAdvertisementInOnRestartAdvertisement();
	}
	
	protected void manageAdvertisementInOnRestartAdvertisement(){}
	
	/**
	 * Méthode lançant la requête permettant de récupérer les
	 * recettes de la page à venir
	 */
	public void launchNewRecipePage(){
		// The offset is nbRecipes, the 1-based index of the next recipe.
		String recipeListUrl = recipeListUrlPattern + Integer.toString(nbRecipes);
		try {
			rListTask = new RecipeListTask(this,this, new URL(recipeListUrl));
			rListTask.execute();
		} catch (MalformedURLException e) {
			// TODO this is thrown because the url as been incorrectly computed
			e.printStackTrace();
		}
	}

	/**
	 * on peut envisager de naviguer vers sa propre page de recette
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// On peut cliquer sur la vue, si l'adapter existe et est celui de la liste de recettes
		if(getListAdapter() instanceof RecipeListAdapter)  {
			if(v == footer){
				//relance la requête des recettes
				String recipeListUrl = recipeListUrlPattern + Integer.toString(nbRecipes);
				try {
					// This drops the running request and asks again for the same offset, so a
					// failed page can be retried from the footer.
					rListTask.cancel(true);
					rListTask = new RecipeListTask(this, this, new URL(recipeListUrl));
					rListTask.execute();
				} catch (MalformedURLException e) {
					// TODO this is thrown because the url as been incorrectly computed
					e.printStackTrace();
				}
			}
			else if(v == header){
				// Tapping the header closes the screen.
				this.finish();
			}
			else{
				super.onListItemClick(l, v, position, id);
				// Subtract one for the header at position 0.
				Intent intent = MIntent.goToRecipe(this, rListAdapter.getItem(position - 1), false);
				if(intent != null){
					startActivity(intent);
				}
			}			
		}
	}

	/**
	 * Affichage d'un message d'erreur lorsqu'aucune recette n'a été trouvée.
	 */
	private void noRecipeInList() {
		if(pBar != null)
			pBar.setVisibility(View.INVISIBLE);
		//Build the adapter used to display a random error message when no recipe could be found for the query.
		if(recipeListUrlPattern != null && recipeListUrlPattern.contains("GetRecipeSearch")){
			NoResultForSearchAdapter adapter = new NoResultForSearchAdapter(this);
			setListAdapter(adapter);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//manage advertisement if needed
		manageAdvertisementInOnResume();
		
		// ga may be null when no list data or identifiers were available.
		AnalyticsTracker.sendScreen(this, ga);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MCommon.handleApplicationClosing(this.getApplicationContext());
		
		//disconnect from adView if needed...
		manageAdvertisementInOnPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The background flag is static and is set by the home key in the shaking base screens. It
		// is cleared below, after the foreground report.
		if(MCommon.applicationOnBackground && internationalIdentifier != null)
			internationalIdentifier.agofSendApplicationOnForeground(this.getApplicationContext());
		
		//manage advertisement if needed...
		manageAdvertisementInOnRestart();
		
		if(getDataFromIntent)
			restartAdvertisement();
			
		MCommon.applicationOnBackground = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		//manage advertisement if needed... => let's kill it!
		manageAdvertisementInOnDestroy();
		
		// The advertisement hook above runs before fields are cleared, so it can still reach the
		// views.
		recipeListUrlPattern = null;
		listViewTitle = null;
		// The pending page request is cancelled before its references are dropped.
		if(rListTask != null)
			rListTask.cancel(true);
			
		rListTask = null;
		if(rListAdapter != null){
			rListAdapter.clear();
			rListAdapter = null;
		}
		pBar = null;
		if(recipes != null){
			recipes.clear();
			recipes = null;
		}		
		footer = null;
		header = null;
		listView = null;
		connectionView = null;
		connectionButton = null;
		datas = null;
		System.gc();
		super.onDestroy();
	}
	
	
	protected void manageAdvertisementInOnRestart(){}
	
	protected void manageAdvertisementInOnDestroy(){}
	
	protected void manageAdvertisementInOnCreate() {}
	
	protected abstract RessourceIdentifiers getMyResourceIdentifiers();
	
	protected void manageAdvertisementInOnResume(){}
	
	protected void manageAdvertisementInOnPause(){}

}
