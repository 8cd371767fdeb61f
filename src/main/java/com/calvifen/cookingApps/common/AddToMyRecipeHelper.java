/*
 * Shows a dialog for adding the delegate's recipe to the user's own recipes. The user picks a
 * category, ticks whether the recipe is already tested and writes a comment, and OK passes these
 * to the authentication helper's addToMyRecipes. The dialog is built on the first showDialog call
 * and reused afterwards, with its inputs reset each time. It is shown only once a category list is
 * available. If none is cached, a progress dialog waits, and authentificationSucceeded loads the
 * categories and shows the dialog when authentication finishes. The delegate must also be a
 * Context, since it is cast to one for views, dialogs, toasts and analytics.
 */
package com.calvifen.cookingApps.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.RecipeCategory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddToMyRecipeHelper implements AuthentificationHelperDelegate {
	
	/**
	 * Supplies the recipe id and title. It is cast to Context everywhere, so passing a delegate
	 * that is not a Context fails with a ClassCastException.
	 */
	public AddToMyRecipeHelperDelegate delegate = null;
	/**
	 * Built once by showDialog; while it is non-null, dishType, alreadyTested and comment already
	 * point at its views.
	 */
	protected AlertDialog dialog = null;
	protected Spinner dishType = null;
	protected CheckBox alreadyTested = null;
	protected EditText comment = null;	
	protected AuthentificationHelper authenticate = null;
	/**
	 * True while showDialog is waiting for the category list; authentificationSucceeded acts only
	 * while this is true.
	 */
	protected boolean loadingCategoryList = true;	
	/**
	 * Source of the spinner entries; null means the list is not available yet.
	 */
	protected ArrayList<RecipeCategory> categories = null;
	protected ProgressDialog pDialog = null;
	/**
	 * Set by the spinner listener; stays null if nothing was selected, and OK then sends a null
	 * category.
	 */
	protected RecipeCategory selectedRecipeCategory = null;
	/**
	 * May be null; each text lookup below is then skipped, and the icon falls back to 0.
	 */
	protected RessourceIdentifiers rId = null;
	
	
	public AddToMyRecipeHelper(AddToMyRecipeHelperDelegate _d) {
		this.delegate = _d;		
		
		//We create an authentification helper
		this.authenticate = new AuthentificationHelper(this, (Context) this.delegate, true);
		rId = RessourceIdentifiers.getMyResourceIdentifiers();

	}


	
	public void showDialog() {
		// Fetched on every call, even when the dialog is reused, so a list that became available
		// since the last call is picked up.
		categories =  this. authenticate.retrieveCategoryList();
		// First call builds the views; later calls only clear the previous input in the else
		// branch.
		if (dialog == null) {

			LayoutInflater inflator = (LayoutInflater) ((Context) this.delegate).getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.delegate);
			View contentView = inflator.inflate(R.layout.add_my_recipes_dialog, null);
			contentView.setBackgroundColor(Color.WHITE);
			
			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Name of recipe
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			TextView nameOfR = (TextView) contentView.findViewById(R.id.add_to_my_recipe_name_of_recipe);
			if (nameOfR !=null && rId != null)
				nameOfR.setText(rId.getNameOfRecipeStringIdentifier());			
						
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Spinner
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			TextView text = (TextView) contentView.findViewById(R.id.addToMyRecipeSpinnerTextView);
			if (text !=null && rId != null)
				text.setText(rId.getAddToMyRecipesSpinnerStringIdentifier());
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Checkbox
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			text = (TextView) contentView.findViewById(R.id.addToMyRecipeCheckboxTextview);
			if (text != null && rId != null)
				text.setText(rId.getAddToMyRecipeCheckboxStringIdentifier());
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			
			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//EditText
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			text = (TextView) contentView.findViewById(R.id.AddToMyRecipeComment);
			if (text != null && rId != null)
				text.setText(rId.getAddToMyRecipeEditTextStringIdentifier());
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

			
			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//OK button
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			Button b = (Button) contentView.findViewById(R.id.AddToMyRecipeOk);
			// If rId or the button is missing, no listener is attached, and the dialog can then
			// only be closed by cancelling it.
			if (rId != null && b != null)				 
			{
				b.setText(rId.getOkStringIdentifier());
				b.setOnClickListener(new View.OnClickListener() {				      
					@Override
					public void onClick(View v) {
						// alreadyTested and comment are assigned further down this method, before
						// the dialog is ever shown, so they are set by the time a click arrives.
						boolean tested = AddToMyRecipeHelper.this.alreadyTested.isChecked();
						String recipeCategory = null;
						if (AddToMyRecipeHelper.this.selectedRecipeCategory != null)
							 recipeCategory = AddToMyRecipeHelper.this.selectedRecipeCategory.getGUID();
						
						String  comment = AddToMyRecipeHelper.this.comment.getText().toString();
						// Fallback value, used when encoding fails.
						String com		= new String("");
						try {
							// Encoded for a URL as UTF-8: "très bon" becomes "tr%C3%A8s+bon".
							com = URLEncoder.encode(comment, "utf-8");
						} catch (UnsupportedEncodingException e) {
							// On failure an empty comment is sent rather than aborting the add.
							e.printStackTrace();
							com		= new String("");
						}
						// The tested flag travels as the string "true" or "false", and the
						// category as its GUID or null.
						AddToMyRecipeHelper.this.authenticate.addToMyRecipes(
								AddToMyRecipeHelper.this.delegate.getRecipeId(),
								recipeCategory, com ,
								(tested)?"true":"false");
						// The dialog closes right after the request is handed over, before any
						// result is known.
						AddToMyRecipeHelper.this.dialog.cancel();				      
					}
				});
			}			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++			
			
			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Cancel button
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++			
			b = (Button) contentView.findViewById(R.id.AddToMyRecipeCancel);
			if (rId != null && b != null)
			{
				b.setText(rId.getCancelStringIdentifier());
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AddToMyRecipeHelper.this.dialog.cancel();
					}
				});
			}
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Spinner
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			dishType = (Spinner) contentView.findViewById(R.id.AddToMyRecipeSpinner);
			// Has no effect while categories is null; the list is attached again later in this
			// method or in authentificationSucceeded.
			setSpinner(categories);
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Name of recipe
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++			
			TextView recipeTitle = (TextView) contentView.findViewById(R.id.add_to_my_recipe_name_of_recipe);
			// Same view as the label set near the top; this replaces that text with the delegate's
			// recipe title.
			recipeTitle.setText(this.delegate.getRecipeTitle());
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Checkbox
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++			
			alreadyTested = (CheckBox) contentView.findViewById(R.id.AddToMyRecipeCheckBox);
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//EditText
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++			
			comment = (EditText) contentView.findViewById(R.id.AddToMyRecipeCommentContent);
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


			
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			//Build the dialog box
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++						
			builder.setView(contentView)
			.setCancelable(true)
			.setIcon(rId != null ? rId.getIconIdentifier() : 0)
			.setTitle(((Context) this.delegate).getString(rId != null ? rId.getAppNameStringIdentifier() : 0));
			// Created but not shown here; showing happens only once categories are known, below.
			dialog = builder.create();
			//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			
		}
		else {
			//we need to reset our dialog
			comment.setText("");
			// Views are reused, so the previous comment, category and checkbox state must be
			// cleared.
			dishType.setSelection(0);
			alreadyTested.setChecked(false);
		}
			
		
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		//If there's no category
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++		
		//To add a product, first of all , we should have the list of categories
		//Display a spinner while we load the list
		this.loadingCategoryList = true;
		// The category list is already known, so the dialog can be shown at once.
		if (this.categories != null) {
			this.loadingCategoryList = false;
			this.setSpinner(this.categories);
			this.dialog.show();
		}
		else {
			// Created once and reused; it is indeterminate and cannot be cancelled by the user.
			if (pDialog == null)
				pDialog =  ProgressDialog.show((Context) this.delegate, "" , ((Context) this.delegate).getString(rId != null ? rId.getLoadingPleaseWaitStringIdentifier(): 0), true, false);
			else
				pDialog.show();
			// A non-null result means the data is already available, so the categories are read
			// from the shared MCommon instance without waiting.
			if (this. authenticate.retrieveMyRecipes(true) != null) {
				this.categories =  MCommon.getInstance((Context) this.delegate).getCategories((Context)this.delegate);
				this.setSpinner(this.categories);
				this.loadingCategoryList = false;
				pDialog.cancel();
				this.dialog.show();
			}
			else {
				//The dialog is shown once authentification has succeeded
				this.loadingCategoryList = true;
			}
		}
		//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		
		AnalyticsTracker.sendScreen((Context)delegate,"add_to_cookbook");
		
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	//																		//
	//SPINNER OF RECIPE CATEGORIES											//
	//																		//
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	protected void setSpinner(ArrayList<RecipeCategory> categoryList) {
		// Tests the field rather than the argument; every caller here passes this.categories, so
		// this skips a null list.
		if (this.categories != null) {
		    // Copied into an array that both the adapter and the selection listener use, keeping
		    // positions aligned.
		    RecipeCategory []items = new RecipeCategory[categoryList.size()];
			int i =0;
			for (RecipeCategory category: categoryList) {
				items[i++] = category;
			}
		    ArrayAdapter<RecipeCategory> adapter = new ArrayAdapter<RecipeCategory>((Context) this.delegate, android.R.layout.simple_spinner_item, items);
 		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		    dishType.setAdapter(adapter);
 		    
			//We need to check the selected object in the drop down
			dishType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
						 // Child 0 is the view showing the current choice; its colour is reset on
						 // each selection, black when rId is null.
						 TextView selectedObject = (TextView) parent.getChildAt(0);
						 selectedObject.setTextColor(AddToMyRecipeHelper.this.rId!= null ? AddToMyRecipeHelper.this.rId.getSpinnerTextColor() : Color.BLACK);		
						// A position outside the array gives a null category.
						AddToMyRecipeHelper.this.selectedRecipeCategory = position < items.length? items[position]: null;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//


	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	//																		//
	//EVENTS ASSOCIATED WITH JSON ELEMENT									//
	//																		//
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	public void endOperation(JSONObject jSonObj) {
	}
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//

	
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	//																		//
	//EVENTS ASSOCIATED WITH AUTHENTIFICATIONHELPER							//
	//																		//
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	
	@Override
	public void authentificationSucceeded(AuthentificationHelper helper) {
		// Outside a pending showDialog the flag is false and success is ignored.
		if (this.loadingCategoryList) {
			this.categories =  MCommon.getInstance((Context) this.delegate).getCategories((Context)this.delegate);
			this.loadingCategoryList = false;
			this.setSpinner(categories);			
			// pDialog exists here because the branch of showDialog that leaves the flag true
			// creates or shows it first.
			pDialog.cancel();
			this.dialog.show();
		}
	}

	@Override
	public void authentificationFailed(AuthentificationHelper helper,
			String msgException) {
		// pDialog is null if no loading wait was ever started; the failure message is shown as a
		// short toast either way.
		if (pDialog != null)
			pDialog.cancel();
	    Toast.makeText((Context) this.delegate, msgException, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Cancellation needs no action here.
	 */
	@Override
	public void authentificationCancel(AuthentificationHelper helper) {
	}


	

	/**
	 * Disconnection needs no action here.
	 */
	@Override
	public void disconnectionSucceeded(AuthentificationHelper helper) {
	}


	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++//

		
}
