/*
 * Shows a list of recipes fetched from a URL pattern, retries failed loads, and opens a recipe
 * sheet when a row is tapped. updateContent stores the pattern and screen name, resets the attempt
 * counter and calls loadRecipesList, which runs a RecipesRequestTask with this fragment as
 * listener. onTaskEnd then does one of three things: it retries, hands the recipes to
 * loadContentView, or shows an error view. The footer row is inflated once and stays visible until
 * the loaded count equals the total from the first response.
 */
package com.calvifen.marmiton.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.smart.SmartListAbstractFragment;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.activities.RecipesListActivity;
import com.calvifen.marmiton.adapter.RecipesListBaseAdapter;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.task.RecipesRequestTask;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class RecipesListFragment extends SmartListAbstractFragment implements RequestTaskListener, GoogleAnalyticsListener {

	private String urlPattern;

	/**
	 * Load attempts since the last updateContent; loadRecipesList increments it before checking,
	 * so at most four requests run before the error view is shown.
	 */
	private int countRequest;

	/**
	 * Total item count, taken from the first response while still 0 and then kept; loadContentView
	 * compares the loaded size against it.
	 */
	private int nbTotalItems = 0;

	private View footerListView;

	private RecipesRequestTask recipesListRequestTask;

	private String screen;

	private Smart smartInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Footer and click listener are set up only while footerListView is null, so re-creating
		// the view does not add a second footer or listener.
		if (footerListView == null) {
			footerListView = inflater.inflate(R.layout.fragment_recipes_list_footer, container, false);

			if (smartListView != null) {

				if (footerListView != null) {
					footerListView.setBackgroundResource(R.drawable.elements_plus);
					smartListView.addFooterView(footerListView);
				}
				smartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						Intent intent = new Intent(getActivity(), RecipeActivity.class);
						Bundle bundle = new Bundle();

						ArrayList<Integer> recipesId = new ArrayList<Integer>();
						// The adapter is always the RecipesListBaseAdapter built in
						// loadContentView, so its items are Recipes; every id is collected so
						// RecipeActivity gets the whole list along with the tapped position.
						ArrayList<Recipe> recipes = (ArrayList<Recipe>) smartBaseAdapter.getItems();
						for (Recipe recipe : recipes) {
							recipesId.add(recipe.getId());
						}

						if (recipes.get(position) != null && recipes.get(position).isBrandRecipe()) {
							AnalyticsTracker.sendEvent(getActivity(),
									"search-action",
									"search-result-" + recipes.get(position).getBrandName() + "-" + recipes.get(position).getTitle(),
									"recipe-sheet");

						}

						bundle.putInt("recipe_position", position);
						bundle.putIntegerArrayList("recipes_id", recipesId);
						bundle.putString("recipe_url_pattern", urlPattern);
						// These casts require the host activity to be both a RecipesListActivity
						// and a NetMetrixActivity.
						bundle.putBoolean("recipe_daily_recipe", ((RecipesListActivity) getActivity()).isDailyRecipesList());
						bundle.putParcelable("recipe_smart_swipe_info", ((NetMetrixActivity) getActivity()).getSmartInfo());

						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}

		setHasOptionsMenu(true);

		return fragmentAbstractView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (recipesListRequestTask != null) {
			recipesListRequestTask.cancel(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_search:

				Intent intent = new Intent(getActivity(), MarmitonAdvancedSearchActivity.class);
				((RecipesListActivity) getActivity()).pushIntentWithAnimation(intent, 0, 0);

				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void updateContent(String urlPattern, String screen) {
		this.urlPattern = urlPattern;
		this.screen = screen;
		// Resetting the counter gives the new content its own four attempts: calls 1 to 4 start a
		// task, and the fifth call shows the error.
		countRequest = 0;
		loadRecipesList();
	}

	private void loadRecipesList() {
		countRequest++;

		// Any request still running is cancelled first, so only the latest request reports back to
		// onTaskEnd.
		if (recipesListRequestTask != null) {
			recipesListRequestTask.cancel(true);
			recipesListRequestTask = null;
		}

		if (countRequest >= 5) {
			loadErrorView();
			if (footerListView != null) {
				footerListView.setVisibility(View.GONE);
			}
		} else {
			URL urlList = UrlGenerator.addIndexURL(urlPattern, 1, 20);
			recipesListRequestTask = new RecipesRequestTask(getActivity(), this, urlList);
			recipesListRequestTask.execute(null, null, null);
		}

	}

	@Override
	public void loadContentView(Object content) {

		if (footerListView != null) {
			// For example, a total of 20 with 20 loaded hides the footer, while a total of 45 with
			// 20 loaded shows it.
			if (((ArrayList<?>) content).size() == nbTotalItems) {
				footerListView.setVisibility(View.GONE);
			}
			else {
				footerListView.setVisibility(View.VISIBLE);
			}
		}

		smartBaseAdapter = new RecipesListBaseAdapter(getActivity(), (ArrayList<Recipe>) content, urlPattern, footerListView);
		smartListView.setAdapter(null);
		smartListView.setAdapter(smartBaseAdapter);
		loadContentView();
	}

	@Override
	public void onTaskEnd(RequestTask requestTask) {

		if (requestTask != null) {
			ArrayList<Recipe> recipes = ((RecipesRequestTask) requestTask).getRecipes();

			// Only the first non-zero total is kept; later responses do not change it.
			if (nbTotalItems == 0) {
				nbTotalItems = ((RecipesRequestTask) requestTask).getTotalItems();
			}

			if (urlPattern.contains("GetRecipeSearch")) {
				int nbResult = ((RecipesRequestTask) requestTask).getTotalItems();
				// A total of 0 or 1 uses the singular string, and anything above 1 uses the plural
				// string.
				Toast.makeText(getActivity(),
						nbResult + " " + getString(nbResult > 1 ? R.string.activity_recipes_list_number_results : R.string.activity_recipes_list_number_result),
						Toast.LENGTH_SHORT).show();
			}

			smartInfo = ((RecipesRequestTask) requestTask).getSmart();

			// A null list counts as a failed load and goes back through loadRecipesList, which
			// counts another attempt; an empty list is a valid answer and shows the no-recipes
			// message.
			if (recipes == null) {
				loadRecipesList();
			}
			else if (!recipes.isEmpty()) {
				loadContentView(recipes);
			}
			else {
				errorView.setText(R.string.no_recipes);
				loadErrorView();
			}
		}
		else {
			// A null task is treated like a failed load and retried.
			loadRecipesList();
		}
	}

	@Override
	protected Smart getSmartInfo() {
		((SmartActivity) getActivity()).setGoogleAnalyticsListener(this);
		return smartInfo;
	}

	@Override
	public HashMap<Integer, String> getCustomDimensions() {
		return null;
	}

	@Override
	public String getScreen() {
		// Falls back to "others" until updateContent supplies a screen name.
		return screen != null ? screen : "others";
	}
}
