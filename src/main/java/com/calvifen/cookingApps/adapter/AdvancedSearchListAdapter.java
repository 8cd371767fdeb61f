package com.calvifen.cookingApps.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common_core.AdvancedSearchActivity;
import com.calvifen.cookingApps.common_core.R;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;

import java.net.URL;

/**
 * Each item is a layout resource id, and its position picks the cell: 0 search text, 1 title or
 * ingredient radio buttons, 2 dish type, 3 cost, 4 difficulty, 5 extra checkboxes. Every control
 * saves its value into the "previousSearch" preferences as it changes and reads it back when its
 * cell is shown again.
 */
public class AdvancedSearchListAdapter extends ArrayAdapter<Integer> {

	
	/**
	 * This adapter contains the logic for all the possible cell of the AdvancedSearchPanel list view.
	 * It is in charge of implementing and enabling all the different behaviors for every type of cell in there.
	 * It's where the search content, the checkboxes, the radiobuttons and the character content of a search that 
	 * is used by the server will be hold.
	 * One important role of this adapter is to keep the past search content of all the components. This
	 * is why we will use every time this adapter is called the service SharedPreferences.
	 */
	private LayoutInflater inflator = null;
	
	//search content
	private String searchableContentString = null;
	
	//checkboxes
	private RadioButton titleRadioButton = null;
	private RadioButton ingredientRadioButton = null;
	private CheckBox vegetarianCheckBox = null;
	private CheckBox photoCheckBox = null;
	
	//spinner value
	private String keys[] = null;
	/**
	 * Once the cost cell is built, this holds the cost names with the "no matter" entry prepended,
	 * so it is one element longer than the resource array.
	 */
	private String costNames[] = null;
	private String levelNames[] = null;
	/**
	 * Key taken from keys at the dish type spinner position. It stays null until the spinner
	 * reports a selection, and getSearchURLString then sends "0".
	 */
	private String selectedDishTypeKey = null;
	private EditText editText = null;
	private Spinner cost = null;
	private Spinner difficulty = null;
	private Spinner dishType = null;
	/**
	 * These are spinner positions, not indexes into the resource arrays. Position 0 is the "no
	 * matter" entry, so position 2 is the second name from the resources.
	 */
	private int selectedCost = 0;
	private int selectedDifficulty = 0;
	
	//the resources identifiers
	private RessourceIdentifiers rId = null;

	/**
	 * pObjects are the layout ids of the cells in display order. The inflater and the resource
	 * identifiers are looked up once here.
	 */
	public AdvancedSearchListAdapter(Context pContext, int pTextViewResourceId, Integer[] pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
		
		//get the inflator
		inflator = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//get the resource identifiers
		rId = RessourceIdentifiers.getMyResourceIdentifiers();
	}
	
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}
	
	@Override
	public int getItemViewType(int pPosition) {
		return pPosition;
	}
	
	
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		View rowView = pConvertView;
        
		// Listeners and spinner adapters are wired only when a cell is first inflated. A recycled
		// view already has them and only needs its saved value restored in the else branch.
		if (rowView == null)
		{
			//inflates the current cell with the given identifier
			rowView = inflator.inflate(getItem(pPosition).intValue(), null);
			
			// The position, not the item value, selects the setup, so the items array must list
			// the layouts in the order of these cases.
			switch(pPosition)
			{
				case 0: //main_layout_advanced_search_content_cell
				{
					LinearLayout l = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_search_content_cell);
					editText = (EditText) rowView.findViewById(R.id.editTextAdvancedSearchContentCell);
					
					//set the background of the layout, the background of the editText and its hint
					if (rId != null)
					{
						l.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getHomeSearchCellBackgroundDrawableIdentifier()));
						editText.setHint(rId.getHomeSearchCellHintStringIdentifier());
						editText.setBackgroundResource(rId.getEditTextBackgroundIdentifier());
					}
					
					// The watcher is added before loadEditTextValue, so setting the restored text
					// also runs afterTextChanged. That fills searchableContentString and sets the
					// search button state.
					editText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
						
						// Runs on every edit, so each keystroke is committed to the preferences.
						// The cast requires the adapter's context to be an AdvancedSearchActivity.
						// The search button is enabled only for non-empty text.
						@Override
						public void afterTextChanged(Editable s) {
							//store the search content into a class attribute
							searchableContentString = s.toString();
							
							//save the current search content into the SharedPreferences service
							SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("search_content", searchableContentString);
							editor.commit();
							
							//check if the search button of the Activity has to be enable or not
							((AdvancedSearchActivity)getContext()).setSearchButtonEnabled(searchableContentString != null && !searchableContentString.equalsIgnoreCase(""));
						}
					});
					
					//load previous data into the edit text
					loadEditTextValue();
				}
				break;
				
				case 1: //main_layout_advanced_radio_button_cell
				{
					LinearLayout lBis = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_radio_button_cell);
					//set the original background image
					if (rId != null)
					{
						lBis.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getSearch2BackgroundIdentifier()));
					}
					
					//initialise the two radio button
					titleRadioButton = (RadioButton) rowView.findViewById(R.id.leftRadioButton);
					if (titleRadioButton != null)
					{
						//set the correct text reading the one gave by the identifier
						if (rId != null)
						{
							titleRadioButton.setText(getContext().getResources().getString(rId.getByTitleRadioButtonText()));
						}
					
						// Both radio buttons write the single "titleRadioButtonOn" key. This one
						// stores its own state and the ingredient one stores the inverse, so the
						// key is true only when searching by title.
						titleRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								//set the current value into the SharedPreference service
								SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("titleRadioButtonOn", isChecked);
								editor.commit();
							}
						});
						
						//set the correct text color reading the one gave by the identifier
						if (rId != null)
						{
							titleRadioButton.setTextColor(rId.getAdvancedSearchTextColorIdentifier());
						}
					}
					
					ingredientRadioButton = (RadioButton) rowView.findViewById(R.id.rightRadioButton);
					if (ingredientRadioButton != null)
					{
						//set the correct text reading the one gave by the identifier
						if (rId != null)
						{
							ingredientRadioButton.setText(getContext().getResources().getString(rId.getByIngredientsRadioButtonText()));
						}
						
						// Stores the inverse of its own state under the title key, so checking
						// this button writes false.
						ingredientRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								//set the current value into the SharedPreference service
								SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("titleRadioButtonOn", !isChecked);
								editor.commit();
							}
						});
						
						//set the correct text color reading the one gave by the identifier
						if (rId != null)
						{
							ingredientRadioButton.setTextColor(rId.getAdvancedSearchTextColorIdentifier());
						}
					}
					
					// Called after both listeners are set, so restoring the check state writes the
					// same value back to the preferences.
					loadRadioButton();
				}
				break;
				
				case 2: //main_layout_advanced_dish_type_cell
				{
					LinearLayout lTer = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_dish_type_cell);
					//set the original background image
					if (rId != null)
					{
						lTer.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getSearch2BackgroundIdentifier()));
					}
					//set the correct text reading the one gave by the identifier
					TextView t = (TextView) rowView.findViewById(R.id.advanced_dish_type_textview);
					if (t != null)
					{
						if (rId != null)
						{
							t.setText(rId.getDishTypeTextviewLabelIdentifier());
						}
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getContext().getResources().getStringArray((rId != null) ? (rId.getDishTypeArrayIdentifier()) : (0)));
					// The keys run parallel to the displayed dish type array. The selected
					// position indexes both, so the two arrays need the same length.
					keys = getContext().getResources().getStringArray((rId != null) ? (rId.getDishTypeKeyArrayIdentifier()) : (0));
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					dishType = (Spinner)rowView.findViewById(R.id.search_spinner);
					dishType.setAdapter(adapter);
					// The listener is set before loadDishTypeSpinnerContent so the restored
					// position comes back through onItemSelected. That is the only place
					// selectedDishTypeKey is set.
					dishType.setOnItemSelectedListener(new OnItemSelectedListener() {
						
						@Override
						public void onNothingSelected(AdapterView<?> pAdapterView) {}
						
						// The closed spinner shows only the selected item as its child 0, so only
						// that view is recolored.
						@Override
						public void onItemSelected(AdapterView<?> pAdapterView, View pView, int pPosition,long pId) {
							//retrieve the data with the given pPosition and store it into a class variable
							selectedDishTypeKey = keys[pPosition];
							
							//change the color of the text of the selected item (black by default)
							((TextView) pAdapterView.getChildAt(0)).setTextColor((rId != null) ? (rId.getSpinnerTextColor()) : (Color.BLACK));
							
							//set the current value into the SharedPreference service
							SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// The position is saved rather than the key, so it can be reapplied to
							// the spinner on the next load.
							editor.putInt("dishType", pPosition);
							editor.commit();
						}
					});
					
					//load former data
					loadDishTypeSpinnerContent();
				}
				break;
				
				case 3: //main_layout_advanced_price_cell
				{
					LinearLayout lQuat = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_price_cell);
					//set the original background image
					if (rId != null)
					{
						lQuat.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getSearch2BackgroundIdentifier()));
					}
					//set the correct text reading the one gave by the identifier
					TextView tBis = (TextView) rowView.findViewById(R.id.advanced_price_textview);
					if (tBis != null)
					{
						if (rId != null)
						{
							tBis.setText(rId.getPriceTextviewLabelIdentifier());
						}
					}
					
					costNames = getContext().getResources().getStringArray((rId != null) ? (rId.getCostNameArrayIdentifier()) : (0));
					// Leaves room for the "no matter" entry at index 0 ahead of the resource
					// names; for example, 3 cost names give a 4-entry spinner.
					String tmpCost[] = new String[costNames.length + 1];
					tmpCost[0] = getContext().getString((rId != null) ? (rId.getNoMatterStringIdentifier()) : (0));
					for (int i = 0 ; i < costNames.length ; i++)
					{
						tmpCost[i + 1] = costNames[i];
					}
					costNames = tmpCost;
					ArrayAdapter<String> costAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, costNames);
					costAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					cost = (Spinner)rowView.findViewById(R.id.cost_spinner);
					cost.setAdapter(costAdapter);
					cost.setOnItemSelectedListener(new OnItemSelectedListener() {
						
						@Override
						public void onNothingSelected(AdapterView<?> pAdapterView) {}
						
						// Keeps and saves the raw position, so 0 means no cost filter and position
						// n is resource entry n-1.
						@Override
						public void onItemSelected(AdapterView<?> pAdapterView, View pView, int pPosition,long pId) {
							//retrieve the data with the given pPosition and store it into a class attribute
							selectedCost = pPosition;
							
							//change the color of the text of the selected item (black by default)
							((TextView) pAdapterView.getChildAt(0)).setTextColor((rId != null) ? (rId.getSpinnerTextColor()) : (Color.BLACK));
							
							//set the current value into the SharedPreference service
							SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("cost", pPosition);
							editor.commit();
						}
					});
					
					//load previous data
					loadCostSpinnerContent();
				}
				break;
				
				case 4: //main_layout_advanced_difficulty_type_cell
				{
					LinearLayout lFive = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_difficulty_type_cell);
					//set the original background image
					if (rId != null)
					{
						lFive.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getSearch2BackgroundIdentifier()));
					}
					//set the correct text reading the one gave by the identifier
					TextView tTer = (TextView) rowView.findViewById(R.id.advanced_difficulty_textview);
					if (tTer != null)
					{
						if (rId != null)
						{
							tTer.setText(rId.getDifficultyTextviewLabelIdentifier());
						}
					}
					
					levelNames = getContext().getResources().getStringArray((rId != null) ? (rId.getLevelNamesArrayIdentifier()) : (0));
					// Same layout as the cost spinner: index 0 is "no matter" and the level names
					// follow, shifted by one.
					String tmpLvl[] = new String[levelNames.length + 1];
					tmpLvl[0] = getContext().getString((rId != null) ? (rId.getNoMatterStringIdentifier()) : (0));
					for (int i = 0 ; i < levelNames.length ; i++)
					{
						tmpLvl[i + 1] = levelNames[i];
					}
					levelNames = tmpLvl;
					ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, levelNames);
					difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					difficulty = (Spinner)rowView.findViewById(R.id.difficulty_spinner);
					difficulty.setAdapter(difficultyAdapter);
					difficulty.setOnItemSelectedListener(new OnItemSelectedListener() {
						
						@Override
						public void onNothingSelected(AdapterView<?> pAdapterView) {}
						
						// Position 0 stands for no difficulty filter.
						@Override
						public void onItemSelected(AdapterView<?> pAdapterView, View pView, int pPosition,long pId) {
							//retrieve the data with the given pPosition and store it into a class attribute
							selectedDifficulty = pPosition;
							
							//change the color of the text of the selected item (black by default)
							((TextView) pAdapterView.getChildAt(0)).setTextColor((rId != null) ? (rId.getSpinnerTextColor()) : (Color.BLACK));
							
							//set the current value into the SharedPreference service
							SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("difficulty", pPosition);
							editor.commit();
						}
					});
					
					//load previous value
					loadDifficultySpinner();
				}
				break;
				
				case 5: //main_layout_advanced_extra_type_cell
				{
					LinearLayout lSix = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_extra_type_cell);
					//set the original background image
					if (rId != null)
					{
						lSix.setBackgroundDrawable(getContext().getResources().getDrawable(rId.getSearch2BackgroundIdentifier()));
					}
					
					//initialise the CheckBox from the view
					vegetarianCheckBox = (CheckBox) rowView.findViewById(R.id.vegCheckBox);
					if (vegetarianCheckBox != null)
					{
						if (rId != null)
						{
							vegetarianCheckBox.setText(rId.getVegetarianCheckBoxTextLabelIdentifier());
						}
						
						// The checkbox listeners are registered before loadDataForCheckBox, so
						// restoring a state writes the same value back to the preferences.
						vegetarianCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								//set the current value into the SharedPreference service
								SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("vegetarian", isChecked);
								editor.commit();
							}
						});
						
						//set the correct text color reading the one gave by the identifier
						if (rId != null)
						{
							vegetarianCheckBox.setTextColor(rId.getAdvancedSearchTextColorIdentifier());
						}
					}
					
					photoCheckBox = (CheckBox) rowView.findViewById(R.id.photoCheckBox);
					if (photoCheckBox != null)
					{
						if (rId != null)
						{
							photoCheckBox.setText(rId.getPhotoCheckBoxTextLabelIdentifier());
						}
						
						photoCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								//set the current value into the SharedPreference service
								SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("photo", isChecked);
								editor.commit();
							}
						});
						
						//set the correct text color reading the one gave by the identifier
						if (rId != null)
						{
							photoCheckBox.setTextColor(rId.getAdvancedSearchTextColorIdentifier());
						}
					}

					//load former data
					loadDataForCheckBox();
				}
				break;
			}
		}
		else
		{
			//if view is not null load former data 
			switch(pPosition)
			{
				// Recycled cell: only the stored value is reloaded into the controls held in the
				// fields.
				case 0: //main_layout_advanced_search_content_cell
				{
					loadEditTextValue();
				}
				break;
				
				case 1: //main_layout_advanced_radio_button_cell
				{
					loadRadioButton();
				}
				break;
				
				case 2: //main_layout_advanced_dish_type_cell
				{
					loadDishTypeSpinnerContent();
				}
				break;
				
				case 3: //main_layout_advanced_price_cell
				{
					loadCostSpinnerContent();
				}
				break;
				
				case 4: //main_layout_advanced_difficulty_type_cell
				{
					loadDifficultySpinner();
				}
				break;
				
				case 5: //main_layout_advanced_extra_type_cell
				{
					loadDataForCheckBox();
				}
				break;
			}
		}
        
        return rowView;
	}
	
	
	
	/*----------- load previous data methods -----------*/
	
	/**
     * Gets the selected dish type position from SharedPreference and sets it to the corresponding
     * Spinner
     */
    private void loadDishTypeSpinnerContent()
    {
    	// Does nothing until the dish type cell has been inflated. The stored position defaults to
    	// 0, the first dish type.
    	if (dishType != null)
    	{
    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
    		int position = settings.getInt("dishType", 0);
    		
    		dishType.setSelection(position);
    	}
    }
    
    /** 
     * Sets the correct difficulty item to selected
     */
    private void loadDifficultySpinner()
    {
    	// Does nothing until the difficulty cell exists. The default 0 selects the "no matter"
    	// entry.
    	if (difficulty != null)
    	{
    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
    		int position = settings.getInt("difficulty", 0);
    		
    		difficulty.setSelection(position);
    	}
    }
    
    /**
     * Sets the correct cost item to selected
     */
    private void loadCostSpinnerContent()
    {
    	// Does nothing until the cost cell exists. The default 0 selects the "no matter" entry.
    	if (cost != null)
    	{
    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
    		int position = settings.getInt("cost", 0);
    	
    		cost.setSelection(position);
    	}
    }
    
    /**
     * Get the choice of the user and check the right radio button
     */
    private void loadRadioButton()
    {
    	if (titleRadioButton != null && ingredientRadioButton != null)
    	{
    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
    		boolean titleRadioButtonOn = settings.getBoolean("titleRadioButtonOn", false);
    	
    		// Only one button is set checked. With no saved value, the default false selects
    		// search by ingredients.
    		if (titleRadioButtonOn)
    			titleRadioButton.setChecked(titleRadioButtonOn);
    		else
    			ingredientRadioButton.setChecked(!titleRadioButtonOn);
    	}
    }
    
    /**
     * Gets the latest search content
     */
    private void loadEditTextValue()
    {
    	// setText goes through the TextWatcher, so this also refreshes searchableContentString and
    	// the search button state. The default "" leaves the button disabled.
    	if (editText != null)
    	{
    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
    		editText.setText(settings.getString("search_content", ""));
    	}
    }
    
    /**
     * Gets the checkboxes data from the SharedPreferences service 
     */
    private void loadDataForCheckBox()
    {
    	// Runs only once the extras cell has been inflated; both boxes default to unchecked.
    	if (vegetarianCheckBox != null && photoCheckBox != null)
    	{
    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
    		
        	vegetarianCheckBox.setChecked(settings.getBoolean("vegetarian", false));
        	photoCheckBox.setChecked(settings.getBoolean("photo", false));
    	}
    }
	
    /*------------------------------------------------*/
	
	/** 
	 * Get the URL used to search for a recipe. The different elements are the one chosen and customized into the
	 * AdvancedSearchActivity.
	 * @return a URL object for the current search
	 */
	public URL getSearchURLString()
	{
		// Builds the query from the adapter fields and the current control states, so getView must
		// have created the controls first.
		URL urlString = null;
		
		//get all the current value of the different elements
    	String currentCost = String.valueOf(selectedCost);
    	String currentDifficulty = String.valueOf(selectedDifficulty);
    	// Without a reported selection, the dish type is sent as "0".
    	String currentDishType = (selectedDishTypeKey != null) ? (selectedDishTypeKey) : ("0");
    	String currentSearchContent = searchableContentString;
    	// Title search is sent as "0" and ingredient search as "1". The two checkboxes are sent as
    	// the strings "true" or "false".
    	String tTitle = (titleRadioButton.isChecked()) ? ("0") : ("1");
    	String tVegetarian = (vegetarianCheckBox.isChecked()) ? ("true") : ("false");
    	String tPhoto = (photoCheckBox.isChecked()) ? ("true") : ("false");
    	
    	urlString = MConfig.getInstance(getContext()).getAdvancedSearchRecipeURL(currentCost,
    			                                                                 currentDifficulty,
    			                                                                 currentDishType, 
    			                                                                 currentSearchContent,
    			                                                                 tTitle,
    			                                                                 tVegetarian,
    			                                                                 tPhoto);
		
		return urlString;
	}
	
	
	/** 
	 * Get the search content of the search
	 * @return the search content
	 */
	public String getSearchContent()
	{
		// Returns a new String copy, or null before any text has been entered.
		return (searchableContentString == null) ? (null) : (new String(searchableContentString));
	}
}
