/*
 * Adds a recipe to the user's own list and fills a dish-type spinner, working through a delegate
 * that it casts to both Context and Activity. retrieveMyRecipes marks the helper as retrieving,
 * then either launches sign-in with this helper as the success listener or asks CookbookManager
 * for the cookbook. retrieveCategoryList runs that retrieval first and then reads the cached
 * categories from the MCommon singleton. setSpinner binds a category list to the dishType spinner
 * and records the user's choice in selectedRecipeCategory.
 */
package com.calvifen.marmiton.old.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.calvifen.cookingApps.common.AuthentificationHelperState;
import com.calvifen.cookingApps.datas.RecipeCategory;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.task.CookbookManager;
import com.calvifen.marmiton.util.AuthentificationSuccessListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AddToMyRecipeHelper implements AuthentificationSuccessListener {
	
	/**
	 * Preference key in the "com.calvifen.marmiton" file that holds the last retrieval time in
	 * epoch milliseconds; a stored 0 is read as "never retrieved".
	 */
	public static final String LAST_RETRIEVAL_OF_MY_RECIPES = new String("lastRetrievalOfMyRecipes");
	/**
	 * Must also be a Context and, for the sign-in path, an Activity, because the methods below
	 * cast it to both.
	 */
	public AddToMyRecipeHelperDelegate delegate = null;
	private String recipeId;
    private String selectedDishType;
    private String tested;
    private String comEncoded;
    protected AlertDialog dialog = null;
    protected Spinner dishType = null;
    protected CheckBox alreadyTested = null;
    protected EditText comment = null;
    protected boolean loadingCategoryList = true;
    protected ArrayList<RecipeCategory> categories = null;
    protected ProgressDialog pDialog = null;

    protected RecipeCategory selectedRecipeCategory = null;
	/**
	 * Switched to the retrieving state at the start of every retrieveMyRecipes call.
	 */
	private AuthentificationHelperState state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_NONE;
	
	public AddToMyRecipeHelper(AddToMyRecipeHelperDelegate _d) {
		delegate = _d;
	}

    /**
     * Asks MCommon for the categories only when retrieveMyRecipes hands back a non-null list;
     * otherwise the result stays null.
     */
    public ArrayList<RecipeCategory> retrieveCategoryList() {
        ArrayList<RecipeCategory> result = null;

        ArrayList<Recipe> myRecipes = retrieveMyRecipes(false);
        if (myRecipes != null) {
            result = MCommon.getInstance((Context) delegate).getCategories((Context) delegate);
        }
        return result;
    }
	
	/**
	 * Kicks off retrieval: with no authentication it starts the sign-in activity, otherwise it
	 * goes straight to the cookbook request; the method itself returns null.
	 */
	public ArrayList<Recipe> retrieveMyRecipes(boolean force) {
		SharedPreferences settings = ((Context)delegate).getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
		long lastRequestLong = settings.getLong(LAST_RETRIEVAL_OF_MY_RECIPES, 0);
		
		// Turns the default 0 into null so that "no earlier retrieval" can be told apart from a
		// real timestamp.
		Date lastRequest = (lastRequestLong == 0) ? null : new Date(lastRequestLong);
		
		Date limitDate = null;
		int internalTime = 1000*3600; // one hour
		if (lastRequest != null) {
			// One hour before now, e.g. at 10:00 the limit is 09:00; computed only when an earlier
			// retrieval exists.
			limitDate = new Date(new Date().getTime()-internalTime);
		}
		
			ArrayList<Recipe> result = null;
			state = AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_RETRIEVING_MY_RECIPES;
			
			// The application context has to be a MarmitonApplication, or this cast throws
			// ClassCastException.
			MarmitonApplication app = (MarmitonApplication) ((Context)delegate).getApplicationContext(); 
			if (app != null) {
				if(app.isAuthenticate() == false) {
                    // Passing this helper as the listener routes a successful sign-in back to
                    // onAuthentificationSucceeded.
                    app.startSignInActivity((Activity) delegate, this);
				}
				else {
					actuallyRetrieveMyRecipes();
				}
			}
		return null;
	}
	
	private void actuallyRetrieveMyRecipes() {
		CookbookManager.getInstance().getCookbook(null);
	}

    /**
     * Copies the list into an array so the selection listener can index it, then attaches an
     * adapter built on the platform's simple spinner layouts; nothing happens while the categories
     * field is null, even though the items come from the cat argument.
     */
    protected void setSpinner(ArrayList<RecipeCategory> cat) {
        if (this.categories != null) {
            RecipeCategory[] items = new RecipeCategory[cat.size()];
            int i = 0;
            Iterator<RecipeCategory> iter = cat.iterator();
            while (iter.hasNext()) {
                items[i++] = iter.next();
            }
            ArrayAdapter<RecipeCategory> adaptateur = new ArrayAdapter<RecipeCategory>((Context) delegate, android.R.layout.simple_spinner_item, items);
            adaptateur.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dishType.setAdapter(adaptateur);
            dishType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Guards against a position outside the array by storing null instead of
                    // throwing.
                    selectedRecipeCategory = position < items.length ? items[position] : null;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Has an empty body, so finishing sign-in does not by itself start the cookbook request.
     */
    @Override
	public void onAuthentificationSucceeded() {
	}

}
