/*
 * Builds and drives a five-row advanced recipe search form: a text field, a dish type spinner, a
 * cost seek bar, a difficulty seek bar and a row with vegetarian and photo check boxes. Each item
 * in the adapter is the layout resource that its row inflates. Every widget writes its value to
 * the "previousSearch" SharedPreferences as soon as it changes. The load methods read those values
 * back whenever a row is created or rebound, so the form reopens with the last search. The current
 * choices are also kept in fields, which getSearchURLString turns into a search URL through
 * MConfig after logging an analytics event.
 */
package com.calvifen.marmiton.old.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.old.common.MConfig;

import java.net.URL;

public class AdvancedSearchListAdapter extends ArrayAdapter<Integer> implements SeekBar.OnSeekBarChangeListener
{
	private LayoutInflater inflator = null;
	/**
	 * Last text typed in row 0, set only by the text watcher; it stays null until the watcher
	 * first fires.
	 */
	private String searchableContentString = null;
	private CheckBox vegetarianCheckBox = null;
	private CheckBox photoCheckBox = null;
	/**
	 * Dish type keys, parallel to the dish_type_value display array, so a spinner position indexes
	 * straight into this array.
	 */
	private String[] keys = null;
	/**
	 * Once row 2 is built, holds the "no matter" label at index 0 followed by the cost names, so
	 * selectedCost indexes it directly.
	 */
	private String[] costNames = null;
	private String[] levelNames = null;

	/**
	 * Stays null until the spinner reports a selection; the URL then sends "0" for it.
	 */
	private String selectedDishTypeKey = null;
	
	private EditText editText = null;
	private Spinner dishType = null;
	
	/**
	 * Seek bar step rather than raw progress: 0 means no cost filter and each step indexes
	 * costNames.
	 */
	private int selectedCost = 0;
	/**
	 * Seek bar step indexing levelNames, with 0 meaning no difficulty filter.
	 */
	private int selectedDifficulty = 0;
	
	private SeekBar difficultySeekBar = null;
	private SeekBar costSeekBar = null;
	
	private TextView difficultyTextView = null;
	private TextView costTextView = null;

	public AdvancedSearchListAdapter(Context context, int textViewResourceId, Integer[] objects)
	{
		super(context, textViewResourceId, objects);
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * Gives every row its own view type, with at least one type even when the adapter is empty.
	 * Together with getItemViewType returning the position, the list only hands back a recycled
	 * view that was inflated for that same position, so the else branch below can just reload
	 * values instead of rebuilding widgets.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		
		if (rowView == null)
		{
			// The item is a layout id inflated without a parent, so each case sets its row's
			// layout params itself.
			rowView = inflator.inflate(getItem(position), null);
			
			switch (position)
			{
			case 0:	
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(getContext(), 55)));
				editText = (EditText)rowView.findViewById(R.id.editTextAdvancedSearchContentCell);
				
				editText.setHint(R.string.search_search_cell_hint);
				
				editText.addTextChangedListener(new TextWatcher() 
				{
				    public void afterTextChanged(Editable s) 
				    {
				    	// Every edit is stored at once, so the text survives leaving the screen.
				    	searchableContentString = s.toString();
				    	
			    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
			    		SharedPreferences.Editor editor = settings.edit();
			    		editor.putString("search_content", searchableContentString);
			    		editor.commit();
				    	
				    	((MarmitonAdvancedSearchActivity)getContext()).setSearchButtonEnabled(searchableContentString != null && !searchableContentString.equalsIgnoreCase(""));
				    }

				    public void  beforeTextChanged (CharSequence s, int start, int count, int after) {}
				    public void  onTextChanged (CharSequence s, int start, int before, int count) {}
				});

				// Runs after the watcher is attached, so restoring the text also fills
				// searchableContentString and updates the search button through afterTextChanged.
				loadEditTextValue();
				break;
			case 1:
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(getContext(), 50)));

				LinearLayout dishTypeLayout = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_dish_type_cell);
				dishTypeLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_search_2));
				
				TextView dishTypeLabel = (TextView) rowView.findViewById(R.id.advanced_dish_type_textview);
				if (dishTypeLabel != null)
				{
					dishTypeLabel.setText(R.string.dish_type);
				}
								
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,getContext().getResources().getStringArray(R.array.dish_type_value));
				
				// Must list the same number of entries, in the same order, as dish_type_value,
				// because onItemSelected maps spinner positions through it.
				keys = getContext().getResources().getStringArray(R.array.dish_type_key);
				
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				dishType = (Spinner) rowView.findViewById(R.id.search_spinner);
				dishType.setAdapter(adapter);
				dishType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						selectedDishTypeKey = keys[position];
						
			    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
			    		SharedPreferences.Editor editor = settings.edit();
			    		// The position is stored, not the key, and loadDishTypeSpinnerContent
			    		// restores it as a spinner position.
			    		editor.putInt("dishType", position);
			    		editor.commit();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
								
				// Called after the listener is attached, so the restored selection reaches
				// selectedDishTypeKey through onItemSelected.
				loadDishTypeSpinnerContent();
				
				break;
			case 2:
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(getContext(), 70)));
				
				LinearLayout priceLayout = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_price_cell);
				priceLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_search_2));
				
				TextView priceLabel = (TextView) rowView.findViewById(R.id.advanced_price_textview);
				if (priceLabel != null)
				{
					priceLabel.setText(R.string.cost);
				}
				
				costNames = getContext().getResources().getStringArray(R.array.cost_names);

				// Prepends the "no matter" label to the cost names; for example, three costs a, b,
				// c become ["no matter", a, b, c].
				String tmpCost[] = new String[costNames.length+1];
				
				tmpCost[0] = getContext().getString(R.string.no_matter);
				
				for (int i=0; i<costNames.length; i++)
				{
					tmpCost[i+1] = costNames[i];
				}
				
				costNames = tmpCost;
				
				costTextView = (TextView) rowView.findViewById(R.id.advanced_price_content_textview);
				
				if (costTextView != null)
				{
					costTextView.setText(costNames[0]);
				}
				
				costSeekBar = (SeekBar) rowView.findViewById(R.id.cost_seekBar);
				
				// The adapter itself listens to both seek bars; onProgressChanged tells them apart
				// by identity.
				costSeekBar.setOnSeekBarChangeListener(this);
				
				// setProgress here goes through onProgressChanged, which snaps the value and
				// refreshes the label.
				loadCostSpinnerContent();

				break;
			case 3:
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(getContext(), 70)));

				LinearLayout difficultyLayout = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_difficulty_type_cell);
				difficultyLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_search_2));
				
				TextView difficultyLabel = (TextView) rowView.findViewById(R.id.advanced_difficulty_textview);
				if (difficultyLabel != null)
				{
					difficultyLabel.setText(R.string.difficulty);
				}
	
				levelNames = getContext().getResources().getStringArray(R.array.level_names);
				
				// Same prepending as for costs, so difficulty step 0 means "no matter".
				String tmpLvl[] = new String[levelNames.length+1];
				
				tmpLvl[0] = getContext().getString(R.string.no_matter);
				
				for (int i=0; i<levelNames.length; i++)
				{
					tmpLvl[i+1] = levelNames[i];
				}
								
				levelNames = tmpLvl;

				difficultyTextView = (TextView) rowView.findViewById(R.id.advanced_difficulty_content_textview);
				
				if (difficultyTextView != null)
				{
					difficultyTextView.setText(tmpLvl[0]);
				}
				
				difficultySeekBar = (SeekBar) rowView.findViewById(R.id.difficulty_seekBar);
				
				difficultySeekBar.setOnSeekBarChangeListener(this);
				
				loadDifficultySeekBarInfo();
				
				break;
			case 4:
				rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AufConverter.dpToPx(getContext(), 50)));

				LinearLayout extraLayout = (LinearLayout) rowView.findViewById(R.id.main_layout_advanced_extra_type_cell);
				extraLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_search_2));
				
				vegetarianCheckBox = (CheckBox) rowView.findViewById(R.id.vegCheckBox);
				if (vegetarianCheckBox != null)
				{
					vegetarianCheckBox.setText(R.string.vegetarian);
					vegetarianCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
				    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putBoolean("vegetarian", isChecked);
				    		editor.commit();
						}
					});
					vegetarianCheckBox.setTextColor(Color.BLACK);
				}
				
				photoCheckBox = (CheckBox) rowView.findViewById(R.id.photoCheckBox);
				if (photoCheckBox != null)
				{
					photoCheckBox.setText(R.string.with_photo);
					photoCheckBox.setTextColor(Color.BLACK);
					photoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
				    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putBoolean("photo", isChecked);
				    		editor.commit();
						}
					});
					photoCheckBox.setTextColor(Color.BLACK);
				}
						
				// Restoring the check states fires the listeners above, which just write the same
				// values back.
				loadDataForCheckBox();
				
				break;
			}
		}
		else
		{
			// A recycled row already has its widgets wired to the fields, so only the stored
			// values are reloaded.
			switch (position)
			{
				case 0:
					loadEditTextValue();
					break;
				case 1:
					loadDishTypeSpinnerContent();
					break;
				case 2:
					loadCostSpinnerContent();
					break;
				case 3:
					loadDifficultySeekBarInfo();
					break;
				case 4:
					loadDataForCheckBox();
					break;
			}
		}

		return rowView;
	}
	
	private void loadDishTypeSpinnerContent()
	{
		if (dishType != null)
		{
			SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
			
			// Defaults to the first dish type when nothing is stored.
			dishType.setSelection(settings.getInt("dishType", 0));
		}
	}
	
	private void loadDifficultySeekBarInfo()
	{
		if (difficultySeekBar != null && levelNames != null && difficultyTextView != null)
		{
			SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
			
			selectedDifficulty = settings.getInt("difficulty", 0);

			// Converts the stored step to progress in steps of 25; for example, step 2 gives 50.
			difficultySeekBar.setProgress(selectedDifficulty * 25);
									
			difficultyTextView.setText(levelNames[selectedDifficulty]);
		}
	}

	private void loadCostSpinnerContent()
	{
		if (costSeekBar != null && costNames != null && costTextView != null)
		{
			SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
			
			selectedCost = settings.getInt("cost", 0);
			
			// Cost steps are 33 apart; for example, stored step 3 gives progress 99.
			costSeekBar.setProgress(selectedCost * 33);
			
			costTextView.setText(costNames[selectedCost]);
		}
	}
	
	private void loadEditTextValue()
	{
		if (editText != null)
		{
			SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);

			editText.setText(settings.getString("search_content", ""));
		}
	}
	
	private void loadDataForCheckBox()
	{
		if (vegetarianCheckBox != null && photoCheckBox != null)
		{
			SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);

			vegetarianCheckBox.setChecked(settings.getBoolean("vegetarian", false));
			photoCheckBox.setChecked(settings.getBoolean("photo", false));
		}
	}
	
	/**
	 * Must be called only after row 4 exists, since both check boxes are read without a null
	 * check. The four check box combinations map to four analytics labels.
	 */
	public URL getSearchURLString()
	{
		String cost = String.valueOf(selectedCost);
		String difficulty = String.valueOf(selectedDifficulty);

		String label = null;
		if (vegetarianCheckBox.isChecked())
		{
			if (photoCheckBox.isChecked())
			{				
				label = "search-w-vegi-w-photos";
			}
			else
			{
				label = "search-w-vegi";
			}
		}
		else
		{
			if (photoCheckBox.isChecked())
			{
				label = "search-w-photos";
			}
			else
			{
				label = "search-no-veg-no-photos";
			}
		}		
		
		// Send the GA event
		AnalyticsTracker.sendEvent(getContext(), "advanced-search", label, "advanced-search");
		
		// An unselected dish type is sent as "0", and both check box states are sent as the
		// strings "true" or "false".
		return MConfig.getInstance(getContext()).getAdvancedSearchRecipeURL(cost, difficulty, (selectedDishTypeKey != null) ? selectedDishTypeKey : "0", searchableContentString, vegetarianCheckBox.isChecked() ? "true" : "false", photoCheckBox.isChecked() ? "true" : "false");
	}
	
	public String getSearchContent()
	{		
		// Returns a new String holding the typed text, or null if nothing has been typed yet.
		return (searchableContentString == null) ? null : new String(searchableContentString);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (seekBar == costSeekBar)
		{
			// Snaps the cost progress to the nearest multiple of 33. For example, 50 gives 50/33 =
			// 1 with remainder 17 > 16, so divider becomes 2 and the bar is set to 66. Calling
			// setProgress re-enters this method with 66, which snaps to itself.
			int divider = progress / 33;
			
			if (progress % 33 > 16)
			{
				divider++;
			}
			
			seekBar.setProgress(divider * 33);
			
			if (costNames != null && costTextView != null)
			{
				costTextView.setText(costNames[divider]);
			}

			// The step is set under the adapter's lock, and the background thread reads it under
			// the same lock before committing it.
			synchronized (this)
			{
				selectedCost = divider;
			}
			Thread t = new Thread()
			{
				public void run()
				{
					synchronized (AdvancedSearchListAdapter.this)
					{
		    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = settings.edit();
		    		editor.putInt("cost", selectedCost);
		    		editor.commit();
					}
				}
			};
			
			t.start();
			
		}
		else if (seekBar == difficultySeekBar)
		{
			// Snaps to the nearest multiple of 25; for example, 38 gives 1 with remainder 13 > 12,
			// so divider becomes 2 and the bar is set to 50.
			int divider = progress / 25;
			
			if (progress % 25 > 12)
			{
				divider++;
			}
			
			seekBar.setProgress(divider * 25);
			
			if (levelNames != null && difficultyTextView != null)
			{
				difficultyTextView.setText(levelNames[divider]);
			}
			
			selectedDifficulty = divider;
			

			
			// Commits the chosen difficulty step on a separate thread instead of the UI thread.
			Thread t = new Thread()
			{
				public void run()
				{
		    		SharedPreferences settings = getContext().getSharedPreferences("previousSearch", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = settings.edit();
		    		editor.putInt("difficulty", selectedDifficulty);
		    		editor.commit();
				}
			};
			t.start();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{}
	
	/**
	 * Clearing the text fires the watcher, which stores an empty search and disables the search
	 * button.
	 */
	public void resetEditText()
	{
		if (editText != null)
		{
			editText.setText("");
		}
	}
}
