/*
 * Shows the top-recipes list as a category list, loaded by a RecipeListTask from the top-recipes
 * URL and drawn with RecipeListAdapter. Entries 1 to 3 of two resource arrays give the filter
 * button labels and the category tokens they match. Tapping a row opens RecipeActivity with every
 * listed recipe ID and the tapped position.
 */
package com.calvifen.marmiton.old.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.background_task.RecipeListTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.datas.Recipe;
import com.calvifen.cookingApps.datas.RecipeCategory;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.old.adapter.RecipeListAdapter;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.task.AnalyticsManager;

import java.util.ArrayList;

public class MarmitonTopRecipesListActivity extends MarmitonCategoryListActivity {

	/**
	 * Button labels read at indexes 1 to 3, so the array needs at least four entries.
	 */
	protected String[] filters = null;

	/**
	 * Category tokens aligned by index with filters, so the button labelled filters[i] matches
	 * recipes whose token is filterToken[i].
	 */
	protected String[] filterToken = null;

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.top_recipes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both arrays are read before super.onCreate, so they are set if the base setup calls the
		// label or filter getters.
		filters = getResources().getStringArray(R.array.top_recipe_dish_type_filter);
		filterToken = getResources().getStringArray(R.array.top_recipe_dish_type_filter_token);
		super.onCreate(savedInstanceState);

		// ici on source le onItemClick
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getBaseContext(), RecipeActivity.class);
				Bundle bundle = new Bundle();
				Adapter adapter = MarmitonTopRecipesListActivity.this.getListView().getAdapter();
				int count = adapter.getCount();
				// IDs are collected in adapter order, so recipesId.get(position) is the tapped
				// recipe's ID.
				ArrayList<Integer> recipesId = new ArrayList<Integer>();
				for (int i = 0; i < count; i++) {
					recipesId.add(Integer.parseInt(((Recipe) MarmitonTopRecipesListActivity.this.getListView()
							.getAdapter().getItem(i)).getIdentifier()));
				}

				bundle.putIntegerArrayList("recipes_id", recipesId);

				bundle.putInt("recipe_position", position);

				bundle.putParcelable("recipe_smart_swipe_info", smartInfo);

				intent.putExtras(bundle);

				pushIntentWithAnimation(intent, 0, 0);
			}
		});

	}

	@Override
	protected String getSndButtonText() {
		return filters[1];
	}

	@Override
	protected String getThirdButtonText() {
		return filters[2];
	}

	@Override
	protected String getFourthButtonText() {
		return filters[3];
	}

	@Override
	protected RequestTask getTask() {
		return new RecipeListTask(this, this, MConfig.getInstance(this).getMarmitonTopRecipesURL());
	}

	@Override
	protected ArrayAdapter<?> getArrayAdapter(Context ctx, int textViewId, ArrayList<?> array) {
		return new RecipeListAdapter((Activity) ctx, (ArrayList<Recipe>) array, false);
	}

	@Override
	protected ArrayList<?> getContentInCat(String cat, ArrayList<?> array) {
		// Keeps copies of recipes whose category token equals cat, ignoring case; for cat "a" and
		// tokens "A", null and "b", only the first recipe is kept.
		ArrayList<Recipe> arrayToReturn = new ArrayList<Recipe>();
		boolean insertion = false;
		for (Recipe r : (ArrayList<Recipe>) array) {
			RecipeCategory rCat = r.getCategory();
			String diff = rCat.getToken();
			if (diff != null && diff.equalsIgnoreCase(cat)) {
				arrayToReturn.add(new Recipe(r));
				insertion = true;
			}
		}
		// No match yields null rather than an empty list.
		if (!insertion) {
			arrayToReturn = null;
		}
		return arrayToReturn;
	}

	@Override
	protected String getSecondFilterString() {
		return filterToken[1];
	}

	@Override
	protected String getThirdFilterString() {
		return filterToken[2];
	}

	@Override
	protected String getFourthFilterString() {
		return filterToken[3];
	}

	@Override
	protected String getNoContentText() {
		return getString(R.string.no_recipes);
	}

	@Override
	protected void onResume(){
		super.onResume();
		AnalyticsTracker.sendScreen(this,"top-recipes");

		// Send tracking
		Intent latestIntent = getIntent();
		// A launch counts as coming from a notification when messageID is present, or when both
		// batchPushPayload and fromPush are.
		if(latestIntent.hasExtra("messageID") || (latestIntent.hasExtra("batchPushPayload") && latestIntent.hasExtra("fromPush"))){
			AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_marmitontoprecipeslist), null);
			// Removing these two extras makes the check false on later resumes with the same
			// intent, even though batchPushPayload stays, so the event is sent once.
			latestIntent.removeExtra("messageID");
			latestIntent.removeExtra("fromPush");
		}
	}

}
