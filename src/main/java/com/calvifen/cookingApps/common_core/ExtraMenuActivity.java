/*
 * Shows the extra menu as a grid whose cells open home, saved recipes, history or ingredients, or
 * sign the user in or out. onCreate optionally fills the shared action bar, creates the
 * AuthentificationHelper and records whether the user is signed in. That recorded flag lets
 * onResume and the sign-in and sign-out callbacks rebuild the grid adapter so the connection cell
 * matches the current state. The activity is the helper's delegate, so login results come back
 * through its callback methods, and subclasses provide the resource identifiers.
 */
package com.calvifen.cookingApps.common_core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvifen.cookingApps.adapter.ExtraMenuListAdapter;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.AuthentificationHelperDelegate;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.markupartist.android.widget.ActionBar;

/**
 * Activity for Extra Menu.
 */
public abstract class ExtraMenuActivity extends Activity implements AuthentificationHelperDelegate {
    /* Extra Menu GridView */
    protected GridView grid = null;
    /* Activity resources identifier */
    protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
    /* Sign in and sign out manager */
    protected AuthentificationHelper authentificate = null;
    /* Checks if the user is logged in or logged out */
    protected boolean previousAuthentificationState = false;
    
    /**
     * Intent for the action bar's search action, built once when the action is added.
     */
    private Intent pushSearch() {
        return MIntent.goToDetailSearch(this);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the subclass identifiers replace the static default before
    	// any UI is built.
    	internationalIdentifier = getMyResourceIdentifiers();
	super.onCreate(savedInstanceState);
	
	Resources res = getResources();
	setContentView(R.layout.extra_menu);
	grid = (GridView)findViewById(R.id.extra_menu_gridview);
	
	// The action bar is filled only when the identifiers ask for it and the background drawable id
	// is nonzero; with id 0, neither the home image nor the search action is added.
	if(internationalIdentifier != null && internationalIdentifier.shouldUseCommonCoreActionBar()) {
	    ActionBar actionBar = (ActionBar)findViewById(R.id.ExtraMenuActionbar);
	    
	    // Change the background for the ActionBar from the application menu drawable
	    // Then add a listener to get the MenuHome activity
	    int myImageIdentifier = (internationalIdentifier != null) ? internationalIdentifier.getActionBarDrawableBackground() : 0;
	    Drawable drawable = (myImageIdentifier != 0) ? res.getDrawable(myImageIdentifier) : null;
	    if(drawable != null) {
		
		ImageView imgV = new ImageView(this);
		imgV.setBackgroundDrawable(drawable);
		actionBar.addView(imgV);
		imgV.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			startActivity(MIntent.goToHome(ExtraMenuActivity.this));
		    }
		});
		
		if(internationalIdentifier != null) {
		    actionBar.addAction(new ActionBar.IntentAction(this, pushSearch(), internationalIdentifier.getSearchIconIdentifier()));
		}
	    }
	}
	
	/* Intialize the authentification helper to manage sign in and sign out */
	authentificate = new AuthentificationHelper(this, this, true);
	/* Change the connection button if the user is logged in or not */
	previousAuthentificationState = authentificate.authentificate();
	/* Create the extra menu adapter */
	grid.setAdapter(new ExtraMenuListAdapter(this, R.layout.extra_menu_grid_cell, RessourceIdentifiers.getMyResourceIdentifiers().getExtraMenuGridComponent(this)));
	grid.setVisibility(View.VISIBLE);
	grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        // Each cell's view tag holds its holder, and the holder's status selects the action; a
	        // cell without a holder does nothing.
	        ExtraMenuListAdapter.ExtraMenuListAdapterElemHomeGridViewHolder holder = (ExtraMenuListAdapter.ExtraMenuListAdapterElemHomeGridViewHolder)view.getTag();
	        if(holder != null) {
	            switch(holder.status) {
	            case HOME: {
	        	startActivity(MIntent.goToHome(ExtraMenuActivity.this));
	        	break;
		    }
	            case MY_RECIPES: {
	        	startActivity(MIntent.goToMyRecipes(ExtraMenuActivity.this));
	        	break;
	            }
	            case HISTORICAL: {
	        	startActivity(MIntent.goToHistorical(ExtraMenuActivity.this));
	        	break;
	            }
	            case CONNECTION: {
	        	/* Sign in and sign out*/
	        	if(authentificate.authentificate() == false) {
        		    // When signed out, the helper is put in its login-from-home state before the
        		    // login dialog opens; the outcome reaches authentificationSucceeded or
        		    // authentificationFailed.
        		    authentificate.setloginFromHomeState();
        		    authentificate.showLoginDialog();
        		}
        		else {
        		    authentificate.showLogoutDialog();
        		}
	              break;  
	            }
	            case INGREDIENTS: {
	        	startActivity(MIntent.goToMyIngredientsList(ExtraMenuActivity.this));
	        	
	              break;  
	            }
	           }
	        }
	    }
	});
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// The search key opens detail search and reports the key as handled.
    	if(keyCode == KeyEvent.KEYCODE_SEARCH) {
    	    startActivity(MIntent.goToDetailSearch(this));
    	    ret = true;
    	}
    	else {
    	    ret = super.onKeyUp(keyCode, event);    
    	}
    	return ret;
    }
    
    @Override
    protected void onStart() {
	super.onStart();

    }
    
        
    @Override
    protected void onStop() {
	super.onStop();
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	// Each pause goes through MCommon.handleApplicationClosing with the application context.
	MCommon.handleApplicationClosing(getApplicationContext());
    }
    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The screen name "menu" is sent on every resume, including returns from activities opened
	// from the grid.
	AnalyticsTracker.sendScreen(this, "menu");

	/* Change the connection button if the user is logged in or not */
	if(previousAuthentificationState != authentificate.authentificate()) {
	    // Re-reading the state and rebuilding only on a change means a login or logout done
	    // elsewhere updates the connection cell, while an unchanged state keeps the existing
	    // adapter.
	    previousAuthentificationState = authentificate.authentificate();
	    // Grid components come from the static RessourceIdentifiers accessor, not the
	    // internationalIdentifier field, here as in onCreate and the callbacks.
	    grid.setAdapter(new ExtraMenuListAdapter(this, R.layout.extra_menu_grid_cell, RessourceIdentifiers.getMyResourceIdentifiers().getExtraMenuGridComponent(this)));
	}
    }
    
    @Override
    protected void onRestart() {
	super.onRestart();
	// The foreground event is sent only when the shared background flag is set, and the flag is
	// then cleared so the event fires once per return.
	if(MCommon.applicationOnBackground) {
	    if(internationalIdentifier != null) {
		internationalIdentifier.agofSendApplicationOnForeground(getApplicationContext());
	    }
	}
	MCommon.applicationOnBackground = false;
    }
    
    @Override
    public void authentificationSucceeded(AuthentificationHelper aH) {
        aH.dismissProgressiveDialog();
        // Recording true here means the next onResume sees no change and does not rebuild the grid
        // again, as long as the helper then reports signed in.
        previousAuthentificationState = true;
        if(internationalIdentifier != null) {
            // The toast and the grid rebuild both need the identifiers; without them only the
            // dialog is dismissed and the flag updated.
            Toast.makeText(this, internationalIdentifier.getConnectionOKStringIdentifier(), Toast.LENGTH_SHORT).show();
            grid.setAdapter(new ExtraMenuListAdapter(this, R.layout.extra_menu_grid_cell, RessourceIdentifiers.getMyResourceIdentifiers().getExtraMenuGridComponent(this)));   
        }
    }

    @Override
    public void authentificationFailed(AuthentificationHelper aH, String msgException) {
        aH.dismissProgressiveDialog();
        // The login-from-home state is set again after a failure, as before the first login
        // dialog, and an exception dialog appears only when a message is given.
        authentificate.setloginFromHomeState();
        if(msgException != null) {
            AuthentificationHelper.showExceptionDialog(this, msgException);
        }
    }

    /**
     * Cancelling changes nothing; the grid and the flag stay as they were.
     */
    @Override
    public void authentificationCancel(AuthentificationHelper aH) {
    }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper aH) {
        // Clearing the flag mirrors authentificationSucceeded, so onResume does not rebuild again
        // for this logout.
        previousAuthentificationState = false;
        if(internationalIdentifier != null) {
            Toast.makeText(this, internationalIdentifier.getDisconnectionOkStringIdentifier(), Toast.LENGTH_SHORT).show();
            grid.setAdapter(new ExtraMenuListAdapter(this, R.layout.extra_menu_grid_cell, RessourceIdentifiers.getMyResourceIdentifiers().getExtraMenuGridComponent(this)));   
        }
    }
    
    
    /**
     * Gets the ressource identifier depending of the kind of country of the flavor.
     */
    protected abstract RessourceIdentifiers getMyResourceIdentifiers();
}
