/*
 * Abstract screen that shows the recipes viewed recently, grouped by day, in an expandable list;
 * subclasses supply the resource identifiers and may fill in the advertisement hooks. onCreate
 * builds the layout and action bar and raises the static refresh flag. onResume then, when that
 * flag is set, shows the progress bar and posts a delayed load. The load fills the recipes field
 * from RecipeCacheManager, and manageHistoricalRecipes turns it into an ExpandListAdapter with
 * every group expanded, or shows an explanatory dialog when it is empty. Child clicks and
 * idle-scroll thumbnail reloads both index back into that same recipes field.
 */
package com.calvifen.cookingApps.common_core;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calvifen.cookingApps.adapter.ExpandListAdapter;
import com.calvifen.cookingApps.adapter.ExpandListAdapter.RecipeExpandableListViewHolder;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common.RecipeCacheManager;
import com.calvifen.cookingApps.common.RecipeCacheManager.RecipeGroup;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.ImageCropper;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Recipe;
import com.markupartist.android.widget.ActionBar;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe abstraite permmettant de gerer la liste des dernieres recettes 
 * consultees par recettes
 */
public abstract class HistoricalActivity extends ExpandableListActivity
        implements AbsListView.OnScrollListener {
    /**
     * Variable indiquant si l'historique doit etre rafraichit ou non lors du passage sur HistoricalActivity
     */
    public static boolean HISTORICAL_SHOULD_REFRESH = false;

    /**
     * One RecipeGroup per day, in the order the adapter's groups and children are built, so the
     * list's group and child positions index straight back into it.
     */
    private ArrayList<RecipeGroup> recipes = null;
    /**
     * Created in onCreate on the UI thread, so posted runnables run on the UI thread too;
     * onDestroyed nulls it.
     */
    public Handler handler = null;
    private ProgressBar pBar = null;
    private ExpandableListView eList = null;

    protected DisplayMetrics metrics;
    /**
     * Screen width in pixels, read in onCreate from the default display.
     */
    protected int width;

    /**
     * Export for international version. It describes resource identifier to use
     * (specially translated resources. Will also be use to provide analytics datas
     * if available.
     */
    protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();

    /**
     * Builds the intent when called, which happens once while the action bar is being set up.
     */
    private Intent pushDetailSearch() {
        return MIntent.goToDetailSearch(HistoricalActivity.this);
    }

    private Intent pushExtraMenu() {
        return MIntent.goToExtraMenu(HistoricalActivity.this);
    }

    /**
     * Convert a number of dip to a number of pixels
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	/*
    	 * Gestion des ressources international
    	 */
    	internationalIdentifier = getMyResourceIdentifiers();

        // The resource identifiers are fetched before this call, so the rest of onCreate can use
        // them.
        super.onCreate(savedInstanceState);

        // The static flag makes the first onResume after creation load the history; it is shared
        // by every instance of the screen.
        HISTORICAL_SHOULD_REFRESH = true;

        // Loading first Content View: R.layout.historical
        setContentView(R.layout.historical);

        pBar = (ProgressBar) findViewById(R.id.HistoricalListProgressBar);
        // The expandable list from the historical layout; onResume and manageHistoricalRecipes
        // toggle its visibility.
        eList = getExpandableListView();

        // A local DisplayMetrics, used only to read the screen width in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        // The group indicator drawable comes from the subclass's identifiers; with no identifiers
        // the resource id passed is 0.
        if (eList != null) {
        	eList.setGroupIndicator(getResources().getDrawable(
                    this.internationalIdentifier != null ? this.internationalIdentifier.getHistoricalExpandHeaderListGroupIdentifier() : 0));
        }

        /*
         * Handler utilise pour differer le chargement de l'historique
         */
        handler = new Handler();

        /**
         * Actionbar configuration
         */
        if (this.internationalIdentifier != null && this.internationalIdentifier.shouldUseCommonCoreActionBar()) {
            // Views are added to this action bar only when the background drawable resolves.
            ActionBar actionBar = (ActionBar)findViewById(R.id.HistoricalActionbar);
            Resources res = getResources(); 
        	Drawable drawable = null;
        	if (this.internationalIdentifier != null)
        		drawable = res.getDrawable(this.internationalIdentifier.getActionBarDrawableBackground()); 
        	if (drawable != null) {
    	    	// The image acts as a home button: a click starts the home screen.
    	    	ImageView imgV = new ImageView(this);
    	    	imgV.setBackgroundDrawable(drawable);
    	        actionBar.addView(imgV);
    	        
    	        /*
    	         * Positionnement du listener qui va se charger de remonter a 
    	         * MenuActivity.
    	         */
    	        imgV.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					startActivity(MIntent.goToHome(HistoricalActivity.this));
    				}
    	        });
    	
    	        /*
    	         * Si international then configure others items in ActionBar
    	         */
    	        if (this.internationalIdentifier != null) {
    		        // The extra menu and detailed search intents are built here and reused on
    		        // every tap of their actions.
    		        actionBar.addAction(new ActionBar.IntentAction(HistoricalActivity.this, pushExtraMenu(), 
    		        		this.internationalIdentifier.getExtraMenuIconIdentifier()));
    		
    		        /*
    		         *	Initialisation du boutton de recherche detaillee. 
    		         */
    		        actionBar.addAction(new ActionBar.IntentAction(HistoricalActivity.this, pushDetailSearch(), 
    		        					this.internationalIdentifier.getSearchIconIdentifier()));
    	        }
        	}
        }

        /*
         * Gestion des publicites sur cet ecran
         */
        manageAdvertisementInOnCreate();
    }

    @Override
    protected void onStart() {
    	// Only defers to the platform; loading starts in onResume.
    	super.onStart();
    }

    /**
     * Gere la liste historique des recettes dans un element.
     */
    protected void getHistoricalRecipe() {
        // Runs on the thread that created the handler after 1500 ms. The progress bar stays visible until
        // manageHistoricalRecipes() swaps it for the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Chargement des recettes consultees recemment
                recipes = RecipeCacheManager.getInstance(HistoricalActivity.this).getEveryLastSeenRecipes(HistoricalActivity.this);
                manageHistoricalRecipes();
            }
        }, 1500);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    	// The screen is reported to analytics on every resume, whether or not the list reloads.
    	AnalyticsTracker.sendScreen(HistoricalActivity.this, "historic");
        if (HISTORICAL_SHOULD_REFRESH) {
            // The flag is cleared before loading, so later resumes keep the current list until
            // something sets the flag again.
            HISTORICAL_SHOULD_REFRESH = false;
            // Recherche des recettes consultees recemment
            if (recipes != null && !recipes.isEmpty())
                recipes.clear();

            // The list is made INVISIBLE rather than GONE, so its space stays in the layout while
            // the progress bar shows.
            pBar.setVisibility(View.VISIBLE);
            eList.setVisibility(View.INVISIBLE);

            getHistoricalRecipe();
        }
        manageAdvertisementInOnResume();
    }

    @Override
	protected void onRestart() {
		super.onRestart();
        // The foreground event is sent only when the shared background flag is set and identifiers
        // exist; the flag is cleared below either way.
        if (MCommon.applicationOnBackground && this.internationalIdentifier != null) {
        	/*
        	 * Log the Foreground Event
        	 */
        	this.internationalIdentifier.agofSendApplicationOnForeground(getApplicationContext());
        }

        MCommon.applicationOnBackground = false;
        
        /*
         * Gestion des publicites sur cet ecran
         */
        manageAdvertisementInOnRestart();
	}

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Called on every pause of this screen, before the advertisement hook.
        MCommon.handleApplicationClosing(HistoricalActivity.this);

        manageAdvertisementInOnPause();
    }

    @Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onDestroy() {
        // super.onDestroy is reached only through onDestroyed, so a subclass overriding
        // onDestroyed has to call this implementation.
        onDestroyed();
    }

	protected void onDestroyed() {
        manageAdvertisementInOnDestroy();
        /*
         * Nettoyage de l'activity
         */
        if (recipes != null)
            recipes.clear();

        // Removing every pending callback drops a delayed history load that has not run yet, so it
        // cannot touch the progress bar and list nulled just below.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler = null;

        pBar = null;

        eList = null;

        // Only a hint to the runtime; collection is not guaranteed.
        System.gc();

        super.onDestroy();
    }

    /**
     * Construit et retourne la liste des jours auxquels l'utilisateur à consulté
     * des recettes.
     * @return liste des jours
     */
    private List<HashMap<String, String>> createGroupList(ArrayList<RecipeGroup> recipes) {
        // Stays an empty list when there are no identifiers, and becomes null when recipes is
        // null.
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        
        if (this.internationalIdentifier != null) {
        
	        if (recipes == null)
	            result = null;
	        else {
	        	int nbElement = recipes.size();

	            // Full weekday, day, full month and year, formatted in the locale given by the
	            // identifiers.
	            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy",
	                    this.internationalIdentifier.getLocale());
	
	            for (int i = 0; i < nbElement; i++) {
	            	RecipeGroup tmpRecipeGroup = recipes.get(i);
	            	HashMap<String, String> m = new HashMap<String, String>();
	        		String tmpDate = sdf.format(tmpRecipeGroup.getDate());
	        		// Upper-cases only the first character, so a date that starts with a
	        		// lower-case weekday name gets a capital letter.
	        		String upperTmpDate = tmpDate.substring(0,1).toUpperCase() + tmpDate.substring(1);
	            	// The key matches the from array given to ExpandListAdapter for header cells.
	            	m.put("Group Item", upperTmpDate);
	            	result.add(m);
	            }
	        }
	        
        }
        
        return result;
    }

    /**
     * Construit et retourne une recette transformee en "map Object" a partir d'une recette
     * traditionnelle
     * @param r
     * 		    Recette
     * @return recette transforme en map
     */
	protected Map<String, ?> recipeToMap(Recipe r) {
    	// Every value is stored as a String, keyed by the names the list cells read.
    	Map<String, String> item = new HashMap<String, String>();
		Integer amountOfRate = r.getAmountOfRate();

		item.put(CommonGCMIntentService.RECIPE_ID_KEY, r.getIdentifier());
		item.put("title", r.getTitle());
    	item.put("dishType", r.getDishType());
		// A missing rating count is shown as "0".
		item.put("vote", (amountOfRate != null ? amountOfRate.toString() : "0"));	
		item.put("mark", r.getAverageMark().toString());	
		item.put("thumbnailPicture", r.getSmallURLPath());
			
	    return item;
	}

    /**
     * Creer et retourne la liste des recettes suivant les jours
     * @return liste des recettes
     */
    private List createChildList(ArrayList<RecipeGroup> recipes) {
        // One inner list per RecipeGroup, in the same order as the group list, with one map per
        // recipe, so a child's position matches getRecipe(n).
        ArrayList result = new ArrayList();
        if (recipes == null)
            result = null;
        else {
        	int nbElement = recipes.size();
            
            for (int i = 0; i < nbElement; i++) {
            	RecipeGroup tmpRecipeGroup = recipes.get(i);
            	ArrayList secList = new ArrayList();

    	        // The child count comes from the group itself, not from its day.
    	        int nbSubElement = tmpRecipeGroup.getNbElement();

                for (int n = 0; n < nbSubElement; n++) {
                    Recipe tmpRecipe = tmpRecipeGroup.getRecipe(n);
                    HashMap<String, String> child = new HashMap<String, String>();
                    secList.add(recipeToMap(tmpRecipe));
                }

                result.add(secList);
            }
        }
        return result;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent;
        // The positions come from the adapter built from recipes, so they point at the recipe that
        // was clicked.
        Recipe recipeToLoad = recipes.get(groupPosition).getRecipe(childPosition);

        intent = MIntent.goToRecipe(this, recipeToLoad, true);
        /**
         * handle the case of no intent
         */
        if (intent != null)
            startActivity(intent);
        // Always reports the click as handled, even when no intent was produced.
        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    private void manageHistoricalRecipes() {
        /**
         * Affichage de l'explication et tout ...
         **/
        pBar.setVisibility(View.GONE);
        // Shown before the check below, so an empty history shows an empty list, with the dialog
        // over it when identifiers exist.
        eList.setVisibility(View.VISIBLE);
        /** 
         * Si l'utilisateur a des resultats, on construit la liste d'historique
         **/
        if (recipes != null && recipes.size() > 0) {
            // build directly the ExpandListAdapter
            ExpandListAdapter expListAdapter = new ExpandListAdapter(
                    this, createGroupList(recipes), R.layout.historical_header_cell,
                    new String[] { "Group Item" }, new int[] { R.id.expand_list_header_titleview }, createChildList(recipes),
                    R.layout.historical_list_cell, new String[] { "Sub Item" }, new int[] { 0 });

            // clean the old listAdapter
            setListAdapter(null);

            // The adapter is given in two parts: day headers under "Group Item", and per-day
            // recipe maps.
            setListAdapter(expListAdapter);
            // The scroll listener is attached only after a non-empty adapter is set, so
            // idle-scroll thumbnail loading starts only when there are rows.
            eList.setOnScrollListener(this);

            int count = expListAdapter.getGroupCount();

            // Positions run from 1 to count and expand position minus 1; with 3 days, groups 0, 1
            // and 2 are expanded.
            for (int position = 1; position <= count; position++)
                eList.expandGroup(position - 1);
        } else if (this.internationalIdentifier != null) {
            // No history: a cancelable dialog explains the screen, and its OK button closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.internationalIdentifier.getHistoricalPresentationTextIdentifier())
                    .setTitle(this.internationalIdentifier.getHistoricalPresentationTitleIdentifier()).setCancelable(true)
                    .setPositiveButton(this.internationalIdentifier.getOkStringIdentifier(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        /*
         *	Si l'utilisateur a clique sur la clef search
         */
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Releasing the search key opens the detailed search screen.
            Intent ourIntent = MIntent.goToDetailSearch(HistoricalActivity.this);
            // The detailed search screen is started on every release of the search key, and the
            // key is reported as handled.
            startActivity(ourIntent);

            result = true;
        } else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state is handled, so thumbnails are not fetched while the list is still
        // moving.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // getChildAt counts from the first visible row, so the loop covers last - first +
                // 1 children; with first 4 and last 9 it reads children 0 to 5.
                int first = ((ListView) view).getFirstVisiblePosition();
                int last = ((ListView) view).getLastVisiblePosition();
            
                for (int n = 0; n <= last - first; n++) {
                    View v = ((ListView) view).getChildAt(n);

                    if (v != null) {
                        Object tag = v.getTag();
                        // Only rows whose tag is a RecipeExpandableListViewHolder are handled;
                        // rows with any other tag, or none, are skipped.
                        if (tag != null && tag instanceof RecipeExpandableListViewHolder) {
                        	RecipeExpandableListViewHolder h  = (RecipeExpandableListViewHolder) tag;
                        	
                        	if (h != null) {
	                        	// The holder records the group and child position it was bound to,
	                        	// which index recipes as the adapter does.
	                        	final Recipe r = recipes.get(h.groupPosition).getRecipe(h.pos);
	                        	
	                        	if (r != null && h.img != null) {
	                        		String thumbnailURL = r.getSmallURLPath();
                                    
	                        		/** 
		                             * First, if a downloading thread is running
		                             * cancel it
		                             */
		                            if (h.downloadingThread != null)
		                            	h.downloadingThread.cancel(true); /* try to stop it :^) */

		                        	// The default 110 by 110 thumbnail is set first, so the row
		                        	// does not keep an older picture while the new one downloads.
		                        	if (this.internationalIdentifier != null)
		                        		h.img.setImageBitmap(ImageCropper.getPictureId(this.internationalIdentifier != null ?
		                        				this.internationalIdentifier.getDefaultThumbnailPhotoDrawableId() : 0, 110, 110));
	                        		
	                        		// matches("") is true only for an empty string, so only a
	                        		// non-empty URL starts a download. The task is kept in the
	                        		// holder so the next idle scroll can cancel it, and the
	                        		// ImageView is held softly.
	                        		if (thumbnailURL != null && !thumbnailURL.matches(new String("")))
	                        			h.downloadingThread = MCommon.getInstance(HistoricalActivity.this).getPictureFromDM(
	                        					HistoricalActivity.this, thumbnailURL, r.getIdentifier(), new SoftReference<ImageView>(h.img), MSaver.FolderType.RECIPE_THUMBNAIL);
	                        	}
                        	}
                        }
                    }
                }
                // All other scroll states are ignored.
                break;
        }
    }

    /**
     * Gerer la recuperation de l'identifieur des ressources a utiliser
     */
    protected abstract RessourceIdentifiers getMyResourceIdentifiers();

    /**
     * Empty by default; runs at the end of onRestart, after the foreground handling.
     */
    protected void manageAdvertisementInOnRestart() {
    }

    /**
     * Gestionnaire de la creation de l'affichage des publicites
     */
    protected void manageAdvertisementInOnCreate() {
    }

    /**
     * Empty by default; runs first in onDestroyed, before the list and handler are cleared.
     */
    protected void manageAdvertisementInOnDestroy() {
    }

    /**
     * Empty by default; runs at the end of every onResume, after any history reload has been
     * posted.
     */
    protected void manageAdvertisementInOnResume() {
    }
    
    /**
     * Empty by default; runs in onPause after handleApplicationClosing.
     */
    protected void manageAdvertisementInOnPause() {
    }
}
