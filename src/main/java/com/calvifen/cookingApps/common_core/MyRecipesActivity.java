/*
 * Shows the signed-in user's saved recipes as a list that can be filtered by a category spinner,
 * and lets the user delete a recipe with a long press. onCreate checks authentication and builds
 * either the header and spinner or the login view. onStart and onRestart reload recipes only when
 * the static flags ask for it. authentificationSucceeded loads the list after a login. Every load
 * goes through initDataSourceWithRecipes, which installs a fresh RecipeListAdapter or, when there
 * are no recipes, a NoRecipeAdapter. Deletion runs long press, then confirm dialog, then
 * deleteRecipe, then the request result in endOperation, which updates the local store and the
 * list.
 */
package com.calvifen.cookingApps.common_core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.cookingApps.adapter.NoRecipeAdapter;
import com.calvifen.cookingApps.adapter.RecipeListAdapter;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.AuthentificationHelperDelegate;
import com.calvifen.cookingApps.common.AuthentificationHelperState;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.RecipeCategory;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The activity is its own authentication delegate, spinner selection listener and long-click
 * listener, so all of those callbacks arrive at the methods below.
 */
public abstract class MyRecipesActivity extends RecipeListActivity implements AuthentificationHelperDelegate, AdapterView.OnItemSelectedListener, AdapterView.OnItemLongClickListener {
		
	/**
	 * These flags are static, so every instance shares them. shouldRetrieveRecipes asks the next
	 * onStart or onRestart to reload the list. forceRetrieval is passed to retrieveMyRecipes and
	 * also makes displayLoading show the progress dialog. A reload resets both to false.
	 * notifyAddingRecipe sets both, while userDidConnectNotification sets only the first.
	 */
	private static boolean 
		shouldRetrieveRecipes = true,
		forceRetrieval = false;

	/**
	 * Marks that the post-login load has been tried, so later authentificationSucceeded calls read
	 * the local MCommon copy instead of calling retrieveMyRecipes. It is cleared when a login
	 * starts from comeFromLogin or when the retrieval returned null.
	 */
	private boolean loadedFromConnection = false;

	/**
	 * Holds the categories from MCommon with an added entry at index 0 whose GUID is null, meaning
	 * all recipes. Spinner positions index straight into this list.
	 */
	private ArrayList<RecipeCategory> categories = null;

	/**
	 * previousRecipeCategory lets onItemSelected skip a reload when the chosen category has not
	 * changed.
	 */
	private RecipeCategory 
		selectedRecipeCategory = null, 
		previousRecipeCategory = null;
	
	/**
	 * The first onItemSelected call after the spinner gets its adapter only clears this flag and
	 * loads nothing, because the spinner reports its initial item as a selection.
	 */
	private boolean isSpinnerInInitialisation = true;
	
	/**
	 * True when a login dialog was shown, either at start or from the button. It makes
	 * authentificationSucceeded show the loading dialog and fetch the smart identifiers, and that
	 * method clears it afterwards.
	 */
	private boolean comeFromLogin = false;
	
	/**
	 * Set by deleteRecipe. While it is true, an authentificationSucceeded callback only clears it
	 * and leaves the list untouched.
	 */
	private boolean removeRecipeMode = false;
	
	private Spinner spinner = null;
	
	private AuthentificationHelper authenticate = null;
	
	private NoRecipeAdapter noRAdapter = null;
	
	/**
	 * Tracks at most one progress dialog, because showLoading cancels any earlier one before
	 * opening a new one.
	 */
	private ProgressDialog p_dialog = null;
	
	/**
	 * Set on long press, read by deleteRecipe and endOperation, and cleared once the request has
	 * ended.
	 */
	private Recipe recipeToRemove = null;
    
    private Intent pushExtraMenu() {
    	return MIntent.goToExtraMenu(this);
    }
        
    /**
     * Feeds the action bar search action. The search key builds the same intent straight from
     * MIntent.
     */
    protected Intent pushDetailSearch() {
    	return MIntent.goToDetailSearch(this);
    }
	
	/**
	 * The visibility change is posted to handler, so it runs in a later message rather than inside
	 * onCreate, after setHeaderWhenConnected has assigned recipeListHeaderMasterLayout.
	 */
	@Override
	protected void manageAdvertisementInOnCreate() {
		// Masquer la bannière et le conteneur du haut
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				recipeListHeaderMasterLayout.setVisibility(View.GONE);
				rTopContainer.setVisibility(View.GONE);
			}
		});
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// These fields are assigned before super.onCreate so they are already set while the
    	// superclass onCreate runs.
    	getDataFromIntent = false;
    	// Resets the shared flag so that each new instance loads its list at onStart.
    	shouldRetrieveRecipes = true;
    	internationalIdentifier = this.getMyResourceIdentifiers();
    	
        super.onCreate(savedInstanceState);
        
        ga = "cookbook";
        
        recipes = new ArrayList<Recipe>();
                
        isSpinnerInInitialisation = true;

        // This activity is passed as both the context and the delegate, so login results come back
        // to authentificationSucceeded, authentificationFailed and authentificationCancel.
        authenticate = new AuthentificationHelper(MyRecipesActivity.this, MyRecipesActivity.this, true);
        
        
        // The result decides between the list view and the login view, and it also seeds
        // comeFromLogin.
        boolean isAuthenticate = authenticate.authentificate();
                
    	// On positionne par défaut le boolean comeFromLogin si l'utilisateur n'est pas authentifié
        comeFromLogin = !isAuthenticate;
                        
        // Builds the header, the spinner and the connection views before the header is added to
        // listView below. Without authentication it only shows the login view.
        setHeaderWhenConnected(isAuthenticate);
        
		// Initialisation de l'action bar commune
		if(internationalIdentifier != null && internationalIdentifier.shouldUseCommonCoreActionBar()) 
			initActionBar();
		
        if(connectionButton != null && internationalIdentifier != null) {
        	connectionButton.setText(internationalIdentifier.getConnectionButtonTextIdentifier());
        	connectionButton.setTypeface(Typeface.DEFAULT_BOLD);
            connectionButton.setTextColor(Color.WHITE);
        	connectionButton.setBackgroundResource(internationalIdentifier.getSearchButtonBackgroundIdentifier());
        	// The button stays disabled until an authentication callback enables it again.
        	connectionButton.setEnabled(false);
        }
        
        if(connectionTextView != null && internationalIdentifier != null) {
        	connectionTextView.setText(internationalIdentifier.getConnectionDescriptionIdentifier());
        }
        
        listView = getListView();
        listView.setOnItemLongClickListener(this);
        
        footer = getLayoutInflater().inflate(R.layout.recipe_list_footer_cell, null);
       
        // header pour spinner et affichage de "Mes Recettes"
        listView.addHeaderView(header);
                         
        // Without authentication, the list and header are hidden and only the connection view
        // shows. The login dialog itself is opened in onStart.
        if (!isAuthenticate)
        {            
            // authentification sur demande
            connectionButton.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	
                	// On lance sur une demande de l'utilisateur les actions liées à une connexion
                	// => on positionne le boolean comeFromLogin à true
                	MyRecipesActivity.this.comeFromLogin = true;
                	authenticate.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);
                	authenticate.showLoginDialog();
                }
            });
            
            listView.setVisibility(View.INVISIBLE);
            header.setVisibility(View.INVISIBLE);
            connectionView.setVisibility(View.VISIBLE);
            pBar.setVisibility(View.INVISIBLE);
        }
        else{
        	manageAdvertisementInOnCreate();
        	connectionView.setVisibility(View.INVISIBLE);
        }

		// The adapter starts empty. Its content arrives from onStart or authentificationSucceeded,
		// each of which swaps in a new adapter.
		rListAdapter = new RecipeListAdapter(this, new ArrayList<Recipe>(), true, smartIdentifiers); 
		rListAdapter.setNotifyOnChange(true);
		listView.setOnScrollListener(rListAdapter);
        
		setListAdapter(this.rListAdapter);
    }
        
    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {

    	boolean returnValue;
    	
    	// The search key opens the detail search and reports the key as handled.
    	if(keyCode == KeyEvent.KEYCODE_SEARCH) {
    		startActivity(MIntent.goToDetailSearch(MyRecipesActivity.this));
    		returnValue = true;
    	}
    	else {
    		returnValue = super.onKeyUp(keyCode, event);
    	}
    	    	
    	return returnValue;
    }
            
	/**
	 * Adds the home image first, then the extra menu and detail search actions in that order.
	 * Nothing is added when internationalIdentifier is null.
	 */
	private void initActionBar() {

		ActionBar actionBar = (ActionBar)findViewById(R.id.RecipeListActionbar);

		if(internationalIdentifier != null) {

			Resources res = getResources();
			Drawable myImage = res.getDrawable(internationalIdentifier.getActionBarDrawableBackground());

			ImageView imgV = new ImageView(this);
			imgV.setBackgroundDrawable(myImage);

			imgV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(MIntent.goToHome(MyRecipesActivity.this));
				}
			});

			actionBar.addView(imgV);

			if(internationalIdentifier != null) {
				actionBar.addAction(new ActionBar.IntentAction(MyRecipesActivity.this, pushExtraMenu(), internationalIdentifier.getExtraMenuIconIdentifier()));

				actionBar.addAction(new ActionBar.IntentAction(MyRecipesActivity.this, pushDetailSearch(), internationalIdentifier.getSearchIconIdentifier()));
			}
		}

	}
        
    /**
     * The dialog shows only for a forced reload, for example after notifyAddingRecipe, not for an
     * ordinary reload.
     */
    private void displayLoading()
    {
    	if (forceRetrieval)
    	{
    		showLoading();
    	}
    }
    
    /**
     * Android calls onStart right after onRestart, so the reload here clears shouldRetrieveRecipes
     * and onStart then skips its own load. The value returned by retrieveMyRecipes is ignored, and
     * the list is rebuilt from the local MCommon copy.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        
        if (authenticate.authentificate() == true) 
        {
        	if (shouldRetrieveRecipes == true) {
        		// on ne recupere les recettes que si necessaire

	    		displayLoading();  		
	    		authenticate.retrieveMyRecipes(forceRetrieval);
	    		ArrayList<Recipe> catRecipe;
	    		
	    		// No selection, or the first entry with a null GUID, shows all recipes. Any other
	    		// category filters by its GUID.
	    		if ((selectedRecipeCategory == null) || ((selectedRecipeCategory != null) && (selectedRecipeCategory.getGUID() == null))) {
	    			catRecipe = MCommon.getInstance(this).getMyRecipes(this);
	                
	            }
	    		else { 
	    			catRecipe = MCommon.getInstance(this).getMyRecipes(this, selectedRecipeCategory.getGUID());
	    		}
	    		
	    		initDataSourceWithRecipes(catRecipe);
	    		
	    		shouldRetrieveRecipes = false;
	    		forceRetrieval = false;
        	}   
        }
		else {
			// Only hides the list. The login dialog comes from the onStart that follows.
			listView.setVisibility(View.INVISIBLE);
		}
    }
         
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	
    	// Drops the category list and spinner references, then detaches this activity as the
    	// helper's delegate before releasing the helper.
    	if (categories != null)
    	{
    		categories.clear();
    		categories = null;
    	}
    	
    	selectedRecipeCategory = null;
    	previousRecipeCategory = null;
    	spinner = null;
    	
    	authenticate.delegate = null;
    	authenticate = null;
    	
    	super.onDestroy();
    }
    
	/**
	 * Without authentication this opens the login dialog and sets comeFromLogin so that the later
	 * success callback does the post-login work. With authentication it reloads only when
	 * shouldRetrieveRecipes is set, and then clears both static flags.
	 */
	@Override
    protected void onStart() {
        super.onStart();
                
        if (authenticate.authentificate() == false)
        {	      
        	// Quand l'utilisateur n'est pas authentifie => affichage de la popup
        	// On positionne le boolean comeFromLogin à true
            this.comeFromLogin = true;
            
        	authenticate.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);
        	authenticate.showLoginDialog();
        }
        else {
        	
        	if (shouldRetrieveRecipes == true) {
        		
        		// on ne recupere les recettes que si necessaire
        		displayLoading();        		
        		
        		// A non-null result fills a fresh adapter directly. A null result goes through
        		// initDataSourceWithRecipes, which shows the empty-list adapter.
        		ArrayList<Recipe> _recipes = authenticate.retrieveMyRecipes(forceRetrieval);
        		
        		if (_recipes != null) {
                	if(pBar != null) {
                		pBar.setVisibility(View.VISIBLE);
                	}

                	nbRecipes = _recipes.size();

                	rListAdapter.clear();

                	recipes.clear();
                	currentNbRecipes = 0;

        			recipes.addAll(_recipes);
        			
        			// The old adapter is replaced, so both the list adapter and the scroll
        			// listener must point at the new instance.
        			rListAdapter = null;
					rListAdapter = new RecipeListAdapter(this, new ArrayList<Recipe>(), true, smartIdentifiers); 
					rListAdapter.setNotifyOnChange(true);
					listView.setOnScrollListener(rListAdapter);
                    setListAdapter(this.rListAdapter);
                    
                    // When the loop finishes, currentNbRecipes equals nbRecipes. For 4 recipes
                    // both are 4 and the adapter holds 4 rows.
                    for(int i = 0; i < nbRecipes; i++) {
                    	currentNbRecipes++;
                    	rListAdapter.add(_recipes.get(i));
                	}

                	if(pBar != null) {
                		pBar.setVisibility(View.INVISIBLE);
                	}
        		}
        		else {
        			// Marking the data as loaded makes a later authentificationSucceeded read the
        			// local copy instead of asking the helper again.
        			loadedFromConnection = true;
        			initDataSourceWithRecipes(_recipes);

        		}
        	}

        	shouldRetrieveRecipes = false;
        	forceRetrieval = false; 
        }  	           
    }

	/**
	 * Resets the shared recipes copy and the counters only when an adapter already exists, then
	 * rebuilds the list. For 3 recipes, recipes holds 3, nbRecipes is 3, a new adapter gets 3 rows
	 * and currentNbRecipes reaches 3. For null or an empty list, nbRecipes is 0 and the
	 * NoRecipeAdapter is shown.
	 */
	private void initDataSourceWithRecipes(ArrayList<Recipe> _recipes) {

		if(pBar != null) {
			pBar.setVisibility(View.VISIBLE);
		}

		if(rListAdapter != null) {
			rListAdapter.clear();
			currentNbRecipes = 0;
			if(recipes != null) {
				recipes.clear();
			}
			else {
				recipes = new ArrayList<Recipe>();
			}
			if(_recipes != null) {
				recipes.addAll(_recipes);
				nbRecipes = _recipes.size();
			}
			else {
				nbRecipes = 0;
			}
		}

		if (_recipes != null && _recipes.size() > 0) {		

			Iterator<Recipe> it = _recipes.iterator();			

			// A new adapter is built and filled instead of reusing the one that was cleared above.
			rListAdapter = null;
			rListAdapter = new RecipeListAdapter(this, new ArrayList<Recipe>(), true, smartIdentifiers); 
			rListAdapter.setNotifyOnChange(true);

			while (it.hasNext()) {
				Recipe r = it.next();
				rListAdapter.add(r);		
				currentNbRecipes++;
			}

			setListAdapter(this.rListAdapter);
			listView.setOnScrollListener(rListAdapter);

			if(pBar != null) {
				pBar.setVisibility(View.INVISIBLE);
			}

			listView.setVisibility(View.VISIBLE);
		}
		else {
			showNoRecipeAdapter();
		}

		// Hides the progress bar on both paths, including the empty one.
		if(pBar != null) {				
			pBar.setVisibility(View.INVISIBLE);
		}

	}

    /**
     * The empty-state adapter is created once and installed only while the recipe adapter is
     * current, so repeated calls leave it in place.
     */
    private void showNoRecipeAdapter(){

    	if(noRAdapter == null) {
    		noRAdapter = new NoRecipeAdapter(MyRecipesActivity.this);
    	}

    	if(getListAdapter() instanceof RecipeListAdapter) {
    		setListAdapter(noRAdapter);
    	}

    }
     
    @Override
    protected void onPause() {
        super.onPause();
    }
             
    /**
     * The boolean parameter hides the field of the same name. Inside this method, authenticate
     * means the flag, and the click listener uses MyRecipesActivity.this.authenticate to reach the
     * helper.
     */
    private void setHeaderWhenConnected(boolean authenticate)
    {
        // header pour spinner et affichage de "Mes Recettes"
        Resources res = getResources();
        
		// The header is inflated only once. Later calls, such as the one from
		// authentificationSucceeded, reuse it and only rebuild the spinner.
		if (header == null)
		{
			header = getLayoutInflater().inflate(R.layout.my_recipe_list_header, null);
			// With a sticky banner the top banner from the activity layout is used; otherwise the
			// main layout inside the header is used. This is the layout that the advertisement
			// methods hide.
			recipeListHeaderMasterLayout = ((internationalIdentifier != null) ? (internationalIdentifier.isStickyBanner() ? (LinearLayout) findViewById(R.id.recipe_list_top_banner) : (LinearLayout) header.findViewById(R.id.my_recipe_list_header_main_layout)) : (LinearLayout) header.findViewById(R.id.my_recipe_list_header_main_layout));
	    	
			LinearLayout spinnerLayout = (LinearLayout) header.findViewById(R.id.MyRecipeListHeaderCellChangeCatSpinnerLayout);
			
			if(spinnerLayout != null && internationalIdentifier != null) {
				Drawable image = res.getDrawable(internationalIdentifier.getMyRecipeBackgroundSpinnerHeaderDrawableIdentifier());
				spinnerLayout.setBackgroundDrawable(image);
			}

			TextView t = (TextView) header.findViewById(R.id.MyRecipeListHeaderTextView);
			
			
			if(t != null && internationalIdentifier != null) {
				t.setBackgroundColor(internationalIdentifier.getRecipeListHeaderBackgroundColorIdentifier());
				t.setText(internationalIdentifier.getMyRecipeHeaderLabelIdentifier());
				t.setTextColor(internationalIdentifier.getMyRecipeHeaderLabelTextColor());
				
				int myRecipeHeaderLabelShadowTextColor = ((internationalIdentifier != null) ? internationalIdentifier.getMyRecipeHeaderLabelShadowTextColor() : 0);

				// A shadow colour of 0 means no shadow is drawn.
				if(myRecipeHeaderLabelShadowTextColor != 0) {
					t.setShadowLayer(1.0f, 1.0f, 1.0f, myRecipeHeaderLabelShadowTextColor);
				}
			}

		}
    		
		// The connection views are looked up only when one of them is still unset.
		if (connectionButton == null ||  connectionView == null)
		{
            connectionView = findViewById(R.id.login_view_recipe_list);
            connectionButton = (Button) findViewById(R.id.connectionButtonCell);    		
            
            if (connectionButton != null){
            	connectionButton.setOnClickListener(new View.OnClickListener() {
                
            		@Override
            		public void onClick(View v) {
	                	
                		// On lance sur une demande de l'utilisateur les actions liees a une connexion
                		// => on positionne le boolean comeFromLogin a true
                		MyRecipesActivity.this.comeFromLogin = true;
                		MyRecipesActivity.this.authenticate.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);
                		MyRecipesActivity.this.authenticate.showLoginDialog();
            		}
            	});
            }
		}
        	        	
    	if (authenticate) {
                
            connectionView.setVisibility(View.GONE);
      
			// Categories are fetched fresh on every call, so the spinner reflects the current
			// local data.
			categories = MCommon.getInstance(this).getCategories(this);
        
			if (categories != null) {
				// The added entry has a null GUID, which onItemSelected and onRestart read as all
				// recipes. If MCommon returns Desserts and Soups, the spinner shows the
				// all-recipes label, then Desserts, then Soups.
				categories.add(0, new RecipeCategory(res.getString(((internationalIdentifier != null) ? internationalIdentifier.getAllMyRecipesStringIdentifier() : 0)), null, null));
				
				// The array keeps the order of categories, so spinner positions line up with
				// categories indices.
				RecipeCategory[]    items = new RecipeCategory[categories.size()];       
	            Iterator<RecipeCategory> it = categories.iterator();
	            int i = 0;
	            while (it.hasNext()) 
	            {
	            	items[i++] = it.next();
	            }
	      
	            ArrayAdapter<RecipeCategory> adapter = new ArrayAdapter<RecipeCategory>(this, android.R.layout.simple_spinner_item, items);
	            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            spinner = (Spinner)header.findViewById(R.id.MyRecipeListHeaderCellChangeCatSpinner);
	            spinner.setFocusable(true);
	            spinner.setAdapter(adapter);
	            // The first entry counts as already shown, so selecting it without changing
	            // category causes no reload.
	            previousRecipeCategory = items[0];
			
	            spinner.setOnItemSelectedListener(this);
			}
		}
		else
		{			
		    connectionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { 
		// A position past the end of categories falls back to the all-recipes entry. The text
		// colour is reapplied to the displayed item on every selection.
		selectedRecipeCategory = (position < categories.size()) ? categories.get(position) : categories.get(0);
		((TextView) parent.getChildAt(0)).setTextColor(((internationalIdentifier != null) ? internationalIdentifier.getSpinnerTextColor() : Color.BLACK));
		
		// Appel des services quand on fait un changement de catégorie
	   	// - sauf si c'est l'initialisation
	    	
    	if (!isSpinnerInInitialisation) {	

    		// Reloads only when the new category differs by equals from the one last loaded.
    		if (!selectedRecipeCategory.equals(previousRecipeCategory)) {	
    			if(pBar != null) {
    				pBar.setVisibility(View.VISIBLE);
    			}
    			previousRecipeCategory = selectedRecipeCategory;	
    			ArrayList<Recipe> _recipes;

    			//On regarde la catégorie sélectionnée + si cela veut dire "Toutes mes recettes"

    			if (selectedRecipeCategory.getGUID() == null) {
    				_recipes = MCommon.getInstance(this).getMyRecipes(this);
    			}
    			else {
    				_recipes = MCommon.getInstance(this).getMyRecipes(this, selectedRecipeCategory.getGUID());
    			}

    			initDataSourceWithRecipes(_recipes);
    		}	
    	}
    	else{
			isSpinnerInInitialisation = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
    
	/**
	 * Hides the same views as the onCreate version. It is called only after a login, once smart
	 * identifiers were returned and displayAdvertisement allows it.
	 */
	protected void manageAdvertisementInAuthentificationSucceeded() {
		// Masquer la bannière et le conteneur du haut une fois l'utilisateur authentifié
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				recipeListHeaderMasterLayout.setVisibility(View.GONE);
				rTopContainer.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * When a deletion is pending, this only clears removeRecipeMode and leaves the list to
	 * endOperation. Otherwise it shows the list, rebuilds the spinner and loads recipes. The first
	 * success after a login asks the helper, and later ones read the local copy.
	 */
	@Override
	public void authentificationSucceeded(AuthentificationHelper helper) {
		helper.dismissProgressiveDialog();
        
        if (connectionButton != null) {
        	connectionButton.setEnabled(true);
        }
        
        if (removeRecipeMode == false) {
        	
        	listView.setVisibility(View.VISIBLE);
        	header.setVisibility(View.VISIBLE);
        	
        	// The header already exists at this point, so this mainly refreshes the categories and
        	// the spinner.
        	setHeaderWhenConnected(true);   
        	
        	connectionView.setVisibility(View.INVISIBLE);  

        	// L'utilisateur vient de se connecter ==> on effectue les actions liées a une connexion
        	if (comeFromLogin) {  		    	    		    		
        		loadedFromConnection = false;	    		
        		showLoading();
        	}
        	else {dismissLoading();}
        	
        	if(loadedFromConnection == false)
        	{
        		loadedFromConnection = true;

        		// The local recipes hides the field of the same name. Retrieval is forced when the
        		// helper reports a different user from last time.
        		ArrayList<Recipe> recipes = authenticate.retrieveMyRecipes(helper.isUserDifferentFromLast());
        		
        		if (recipes != null) {
        			dismissLoading();
        			        			
        			// Si l'utilisateur vient de se connecter ==> on recupere les Smartids
        			if (comeFromLogin) {
        				this.smartIdentifiers = MCommon.getInstance(this).getMyRecipesSmartHomeIdentifier(this);
        				
        				comeFromLogin = false;
        				
        				if((smartIdentifiers != null) && (internationalIdentifier != null))
        					if(internationalIdentifier.displayAdvertisement() == true)
        						manageAdvertisementInAuthentificationSucceeded();
        			}
        			
        			initDataSourceWithRecipes(recipes);
        		}
        		else
        		{
        			// Clearing the flag lets the next success try again. The forced retrieval's
        			// return value is not used.
        			loadedFromConnection = false;
        			authenticate.retrieveMyRecipes(true);
        		}
        	}
        	else
        	{
        		initDataSourceWithRecipes(MCommon.getInstance(this).getMyRecipes(this));
        	}

        }
        else {
        	removeRecipeMode = false;
        }
	}
        
	@Override
	public void authentificationFailed(AuthentificationHelper helper, String msgException) {
        
        if (connectionButton != null) {
        	connectionButton.setEnabled(true);
        }
        
		// Puts the helper back into the logging-in state. The exception dialog appears only when a
		// message is given.
		helper.dismissProgressiveDialog();
		authenticate.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);
        
		
        
        if (msgException != null) {
        	
        	AuthentificationHelper.showExceptionDialog(this,msgException);
        }
	}
	        
	@Override
	public void authentificationCancel(AuthentificationHelper helper) {
        
        if (connectionButton != null) {
        	connectionButton.setEnabled(true);
        }
	}
    
	@Override
	public void disconnectionSucceeded(AuthentificationHelper helper) {
        // Clearing the category makes the next onRestart load all recipes instead of a filtered
        // list.
        selectedRecipeCategory = null;
        
        if (connectionButton != null) {
        	connectionButton.setEnabled(true);        	
        }
    }

    /**
     * A static method, so other screens can call it. The next onStart or onRestart then does a
     * forced reload behind the loading dialog.
     */
    public static void notifyAddingRecipe() {
    	MyRecipesActivity.shouldRetrieveRecipes = true;
    	MyRecipesActivity.forceRetrieval = true;
    }
    
    private void showLoading()
    {
    	// Cancels any open dialog first, so p_dialog always refers to the single dialog on screen.
    	dismissLoading();
    	p_dialog = null;
    	p_dialog = ProgressDialog.show(MyRecipesActivity.this, "", getString(((internationalIdentifier != null) ? internationalIdentifier.getLoadingPleaseWaitStringIdentifier() : 0)), false);
    	p_dialog.show(); 
    }
    
    private void dismissLoading()
    {
    	if (p_dialog != null)
    	{
	    	p_dialog.cancel();
	    	p_dialog = null;
    	}
    }
    
    /**
     * Needs recipeToRemove to be set by onItemLongClick. removeRecipeMode is set before the
     * request so that an authentication callback during the removal does not reload the list.
     */
    private void deleteRecipe()
    {
    	String guidIdentifier = this.recipeToRemove.getGUID();    	
    	removeRecipeMode = true;
    	showLoading();
    	
    	authenticate.removeRecipe(guidIdentifier);    	
    }
    
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
		
		boolean result = false;
    	
		// Long presses do nothing while the empty-state adapter is shown.
		if (getListAdapter() instanceof RecipeListAdapter)
		{
			int indexRecipeToRemove = position;
			
			// The list position includes the header view, whose item is null, so a long press on
			// the header returns false without opening a dialog.
			this.recipeToRemove = (Recipe)listView.getItemAtPosition(indexRecipeToRemove);
			if (this.recipeToRemove == null) {
				return false;
			}
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	// The message is the delete label, a space, the recipe title and a question mark. When
	    	// the country identifier equals "7", a space is placed before the question mark.
	    	builder
	    		.setMessage(getString(((internationalIdentifier != null) ? internationalIdentifier.getDeleteStringIdentifier() : 0)) + " " + this.recipeToRemove.getTitle() + ((internationalIdentifier.getCountryIdentifier().equalsIgnoreCase("7")) ? " ?" : "?"))
	    		.setCancelable(true)
	    		.setPositiveButton(getString(((internationalIdentifier != null) ? internationalIdentifier.getOkStringIdentifier() : 0)),
	    				new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int id) {
	    				deleteRecipe();
	    			}
	    		})
	    		.setNegativeButton(getString(((internationalIdentifier != null) ? internationalIdentifier.getCancelStringIdentifier() : 0)),
	    				new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog,int id) {
	    				dialog.cancel();
	    			}
	    		});

	    	AlertDialog alert = builder.create();

	    	alert.show();
	    		    		
			result = true;
		}
			
		return result;
	}
	
    @Override
	public void endOperation(RequestTask task) {
		
		// A null content counts as a failure. On success the recipe is removed from the local
		// store, the shared list and the adapter. The dialog is dismissed and recipeToRemove is
		// cleared in both cases.
		Boolean b = (Boolean)task.getContent();
		
		// Si la suppression a réussi, on retire la recette localement
		if (b != null && b)
    	{
    		// Suppression en base locale de la recette
			MCommon.getInstance(this).removeRecipeFromMyRecipes(this, this.recipeToRemove);	
			
			// Suppression de la recette en mémoire
			recipes.remove(this.recipeToRemove);
			rListAdapter.remove(this.recipeToRemove);
			rListAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		Toast.makeText(this, getString(((internationalIdentifier != null) ? internationalIdentifier.getDeletionProbStringIdentifier() : 0)), Toast.LENGTH_LONG).show();   		
    	}
    	
    	dismissLoading();
    	this.recipeToRemove = null;
    	
    	// Deleting the last recipe, for example going from 1 to 0, switches the list to the
    	// empty-state adapter.
    	if(recipes.size() == 0) {
    		showNoRecipeAdapter();
    	}
	}
    
    /**
     * Asks for a normal reload without forceRetrieval, so no loading dialog is shown.
     */
    public static void userDidConnectNotification() {
    	shouldRetrieveRecipes = true;
    }

}
