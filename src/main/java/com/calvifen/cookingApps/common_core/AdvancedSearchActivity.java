package com.calvifen.cookingApps.common_core;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvifen.cookingApps.adapter.AdvancedSearchListAdapter;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.markupartist.android.widget.ActionBar;

import java.net.URL;

/**
 * Advanced Search activity.
 */
public abstract class AdvancedSearchActivity extends ListActivity  {
    
    //array of ids referencing different kind of cells for the AdvancedSearch ListView
    protected Integer[] viewArray = { R.layout.advanced_search_content_cell,
	    R.layout.advanced_radio_button_cell,
	    R.layout.advanced_dish_type_cell,
	    R.layout.advanced_price_cell,
	    R.layout.advanced_difficulty_type_cell,
	    R.layout.advanced_extra_type_cell};
    
    
    protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
    protected AdvancedSearchListAdapter adSearchListAdapter = null;
    protected Button searchButton = null;
    
    
    private Intent pushExtraMenu() {
	return MIntent.goToExtraMenu(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Take the flavor's identifiers before super.onCreate so every branch below uses them. If
    	// this returns null, all the identifier-guarded setup is skipped.
    	internationalIdentifier = getMyResourceIdentifiers();
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.search);
	
	Resources res = getResources();
	
	/* Creation of the advanced list footer. */
	View footerView = getLayoutInflater().inflate(R.layout.advanced_search_button, null);
	if(footerView != null) {
	    
	    if(internationalIdentifier != null) {
		LinearLayout l = (LinearLayout)footerView.findViewById(R.id.main_layout_advanced_search_button);
		l.setBackgroundDrawable(getResources().getDrawable(internationalIdentifier.getSearch2BasBackgroundIdentifier()));
	    }
	    
	    searchButton = (Button)footerView.findViewById(R.id.advanced_search_button);
	    if(searchButton != null) {
		if(internationalIdentifier != null) {
		    searchButton.setText(res.getText(internationalIdentifier.getAdvancedSearchButtonTextLabelIdentifier()));
		    searchButton.setTypeface(Typeface.DEFAULT_BOLD);
		}
		int pictureId = (internationalIdentifier != null) ? internationalIdentifier.getSearchButtonBackgroundIdentifier() : 0;
		// A resource id of 0 means "no drawable". getDrawable(0) would throw
		// Resources.NotFoundException, so the background is left unchanged instead.
		Drawable drawable = (pictureId != 0) ? res.getDrawable(pictureId) : null;
		if(drawable != null) {
		    searchButton.setBackgroundDrawable(drawable);
		}
		// The button starts disabled and stays so until setSearchButtonEnabled(true) is called.
		searchButton.setEnabled(false);
	    }
	}
	
	if(internationalIdentifier != null && internationalIdentifier.shouldUseCommonCoreActionBar()) {
	    ActionBar actionBar = (ActionBar)findViewById(R.id.AdvancedSearchActionbar);
	    
	    // Change the background for the ActionBar from the application menu drawable
	    // Then add a listener to get the MenuHome activity
	    int myImageIdentifier = (internationalIdentifier != null) ? internationalIdentifier.getActionBarDrawableBackground() : 0;
	    Drawable drawable = (myImageIdentifier != 0) ? res.getDrawable(myImageIdentifier) : null;
	    if(drawable != null) {
		
		// This image acts as the home button inside the action bar.
		ImageView imgV = new ImageView(this);
		imgV.setBackgroundDrawable(drawable);
		actionBar.addView(imgV);
		imgV.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			startActivity(MIntent.goToHome(AdvancedSearchActivity.this));
		    }
		});
		
		if(internationalIdentifier != null) {
		    // The extra menu action is only added when the action bar background drawable exists.
		    actionBar.addAction(new ActionBar.IntentAction(this, pushExtraMenu(), internationalIdentifier.getExtraMenuIconIdentifier()));
		}
	    }
	}

	// The click listener below reads this field when the button is clicked, so the adapter must
	// exist before any click.
	adSearchListAdapter = new AdvancedSearchListAdapter(this, 0, viewArray);
	
	searchButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		if(internationalIdentifier != null) {
		    URL urlString = adSearchListAdapter.getSearchURLString();
		    if(urlString != null) {
			Intent intent = new Intent(AdvancedSearchActivity.this, internationalIdentifier.getRecipeListActivityClass());
			// The receiving activity reads this array by position: search URL, search content,
			// then the literal "true".
			String[] datas = { urlString.toString(), adSearchListAdapter.getSearchContent(), "true" };
			intent.putExtra("datas", datas);
			startActivity(intent);
		    }
		}
	    }
	});
	
	// The footer is added before setListAdapter because older ListView versions reject
	// addFooterView once an adapter is set.
	getListView().addFooterView(footerView);
	this.setListAdapter(adSearchListAdapter);
	
	// manage advertisement
	manageAdvertisementInOnCreate();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        manageAdvertisementInOnResume();
    }
    
    @Override

    protected void onStart() {
	super.onStart();
    }
    
    @Override
    protected void onRestart() {
	super.onRestart();
	// The flag is checked and then cleared, so the foreground call is made at most once per return
	// from background.
	if(MCommon.applicationOnBackground) {
	    if(internationalIdentifier != null) {
		internationalIdentifier.agofSendApplicationOnForeground(getApplicationContext());
	    }
	}
	MCommon.applicationOnBackground = false;
	
	// manage advertisement
	manageAdvertisementInOnRestart();
    }
        

    @Override
    protected void onStop() {
	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// manage advertisement
	manageAdvertisementInOnDestroy();
    }
    
    @Override
    protected void onPause() {
	super.onPause();
	// Pairs with the applicationOnBackground check in onRestart.
	MCommon.handleApplicationClosing(getApplicationContext());
	
	// manage advertisement
	manageAdvertisementInOnPause();
    }

    @Override
    protected void finalize() {
	try {
	    super.finalize();
	}
	catch(Throwable e) {
	    
	}
    }

    /**
     * Gets the ressource identifier depending of the kind of country of the flavor.
     */
    protected abstract RessourceIdentifiers getMyResourceIdentifiers();
    
    /**
     * Public so other code can toggle the search button.
     */
    public void setSearchButtonEnabled(boolean b) {
        searchButton.setEnabled(b);
    }
    
    /**
     * This method is called when onPause() is called
     * It allows to manage the live of any advertisement system integration
     */
    protected void manageAdvertisementInOnPause()  {}
    
    /**
     * This method is called when onCreate() is called
     * It allows to manage the live of any advertisement system integration
     */
    protected void manageAdvertisementInOnCreate() {}
    
    /**
     * This method is called when onRestart() is called
     * It allows to manage the live of any advertisement system integration
     */
    protected void manageAdvertisementInOnRestart() {} 
    
    /**
     * This method is called when onResume() is called
     * It allows to manage the live of any advertisement system integration
     */
    protected void manageAdvertisementInOnResume() {}
    
    /**
     * This method is called when onDestroy() is called
     * It allows to manage the live of any advertisement system integration
     */
    protected void manageAdvertisementInOnDestroy() {}
    

}
