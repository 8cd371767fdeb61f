/*
 * Shows the signed-in user's shopping list, merging ingredients stored on the account with ones
 * added locally on the phone. loadShoppingList runs a ShoppingListRequestTask, and
 * onShoppingListLoadTaskEnd stores both lists, rebuilds the merged list in loadContentView and
 * starts the ad through the host activity. Users can add local ingredients through a dialog and
 * delete either the checked ingredients or all of them. Account entries are removed locally only
 * after the server request succeeds, while checked phone entries are removed at once. onPause
 * writes both lists to the cache under the user's guid; unauthenticated users are sent to sign-in,
 * and the activity closes if sign-in fails.
 */
package com.calvifen.marmiton.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartAdCallListener;
import com.calvifen.common.smart.SmartListAbstractFragment;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;
import com.calvifen.common.task.RequestTask;
import com.calvifen.marmiton.activities.BuildConfig;
import com.calvifen.marmiton.activities.DrawerActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.SignInActivity;
import com.calvifen.marmiton.adapter.ShoppingListBaseAdaper;
import com.calvifen.marmiton.object.Ingredient;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.task.ShoppingListRequestTask;
import com.calvifen.marmiton.util.CacheUtil;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingListFragment extends SmartListAbstractFragment implements SmartAdCallListener, ShoppingListRequestTask.ShoppingListLoadTaskListener, GoogleAnalyticsListener {

	private ShoppingListRequestTask shoppingListRequestTask;

	private Smart smartInfo;

	/**
	 * Ingredients held by the user's account, replaced by each load result.
	 */
	private ArrayList<Ingredient> accountIngredients = new ArrayList<Ingredient>();

	/**
	 * Ingredients added on this device; a load result may set this to null, so users check for
	 * null before use.
	 */
	private ArrayList<Ingredient> phoneIngredients = new ArrayList<Ingredient>();

	/**
	 * Account ingredients followed by phone ingredients, rebuilt as a new list on every
	 * loadContentView call.
	 */
	private ArrayList<Ingredient> allIngredients = new ArrayList<Ingredient>();

	private ShoppingListBaseAdaper adapter = null;

	private View headerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sign-in starts as early as onCreate; the outcome arrives in onActivityResult with
		// request code 5.
		if (!MarmitonApplication.getInstance().isAuthenticate()) {
			startSignInActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (smartListView != null) {

			// Header and adapter are created only once; the adapter starts with the empty list
			// allIngredients held at that time.
			if (headerView == null) {
				headerView = inflater.inflate(R.layout.shopping_list_header, container, false);
				// Converts 45dp to pixels for the header height; at a density of 2.0 this gives 90
				// pixels.
				int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
				headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));
				smartListView.addHeaderView(headerView);
				adapter = new ShoppingListBaseAdaper(getActivity(), allIngredients);
				smartListView.setAdapter(adapter);
			}

			// Runs on every view creation without forcing; the refresh menu item and a successful
			// sign-in pass true instead.
			loadShoppingList(false);
		}
		setHasOptionsMenu(true);

		return fragmentAbstractView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Lists are cached only for an authenticated user, because the cache entry is keyed by
		// that user's guid.
		if (MarmitonApplication.getInstance().isAuthenticate()) {
			// Copie de sauvegarde de la shopping list pour le mobile
			CacheUtil.writeShoppingListPhone(MarmitonApplication.getInstance(), phoneIngredients, MarmitonApplication.getInstance().getUser_2().getGuid());

			// Copie de sauvegarde de la shopping list pour le compte
			CacheUtil.writeShoppingListWeb(MarmitonApplication.getInstance(), accountIngredients, MarmitonApplication.getInstance().getUser_2().getGuid());
		}
	}

	private void startSignInActivity() {
		Intent intent = new Intent(getActivity(), SignInActivity.class);
		// Request code 5 is the one onActivityResult checks.
		startActivityForResult(intent, 5);
		getActivity().overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 5: sign-in request
		if (requestCode == 5) {
			// A successful sign-in forces a reload; if sign-in did not succeed and the user is
			// still not authenticated, a toast explains why and the host activity is closed.
			if (resultCode == android.app.Activity.RESULT_OK) {
				loadShoppingList(true);
			}
			else if (!MarmitonApplication.getInstance().isAuthenticate()) {
				Toast.makeText(getActivity(),
						getString(R.string.activity_shopping_list_connection_needed),
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.shopping_list_menu, menu);

		final MarmitonApplication app = (MarmitonApplication) getActivity().getApplication();
		MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete);
		if (deleteMenuItem != null) {
			// Deleting is enabled only for an authenticated user.
			deleteMenuItem.setEnabled(app != null && app.isAuthenticate());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				loadShoppingList(true);
				break;
			case R.id.menu_search:
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), MarmitonAdvancedSearchActivity.class);
					((DrawerActivity) getActivity()).pushIntentWithAnimation(intent, 0, 0);
				}
				break;
			case R.id.menu_delete:
				final ArrayList<Ingredient> ingredients = getAllIngredients();

				if (ingredients != null && !ingredients.isEmpty()) {
					final CharSequence[] items = { getString(R.string.delete_checked_ingredients), getString(R.string.delete_all_ingredients) };

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Index 0 and index 1 follow the order of the items array: 0 deletes
							// the checked ingredients and 1 deletes all of them.
							if (item == 0) {
								removeSelectedIngredients();
							}
							else if (item == 1) {
								removeAllIngredients();
							}
						}
					});
					final AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					Toast.makeText(getActivity(),
							R.string.no_ingredients_in_list,
							Toast.LENGTH_SHORT).show();
				}
				break;

		}
		// Each branch falls through to the superclass result, including items handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void loadContentView(Object content) {
		// The content argument is ignored; the list is always rebuilt from the two fields, account
		// entries first.
		allIngredients = new ArrayList<Ingredient>();
		allIngredients.addAll(accountIngredients);
		if (phoneIngredients != null) {
			allIngredients.addAll(phoneIngredients);
		}

		// The adapter must already exist, which only happens in onCreateView when the list view is
		// present.
		adapter.addAll(allIngredients);
		loadContentView();

		// When the merged list is empty, the error view is restyled as a bold no-ingredients
		// message.
		if (allIngredients == null || allIngredients.isEmpty()) {
			if (errorView != null) {
				errorView.setText(R.string.no_ingredients_in_list);
				errorView.setTextSize(14);
				errorView.setTypeface(null, Typeface.BOLD);
			}
			loadErrorView();
		}
	}

	private void loadShoppingList(boolean forceLoad) {
		// Without an authenticated user nothing is requested and the error view is shown.
		if (getActivity() != null && getActivity().getApplication() != null && MarmitonApplication.getInstance().isAuthenticate()) {
			final MarmitonApplication app = (MarmitonApplication) getActivity().getApplication();

			// An earlier request still in flight is cancelled so that its result cannot overwrite
			// this one.
			if (shoppingListRequestTask != null) {
				shoppingListRequestTask.cancel(true);
				shoppingListRequestTask = null;
			}

			URL url = UrlGenerator.getShoppingList(app.getUser_2().getPseudo(), app.getUser_2().getPassword());
			shoppingListRequestTask = new ShoppingListRequestTask(getActivity(), this, url, app.getUser_2().getGuid(), forceLoad);
			shoppingListRequestTask.execute(null, null, null);
		}
		else {
			loadErrorView();
		}
	}

	@Override
	public void onShoppingListLoadTaskEnd(ArrayList<Ingredient> accountIngredients, ArrayList<Ingredient> phoneIngredients, Smart smart) {
		// Both lists are replaced by the task's results, and the phone list may be null here.
		this.accountIngredients = accountIngredients;
		this.phoneIngredients = phoneIngredients;
		smartInfo = smart;

		loadContentView(accountIngredients);
		// The smart info is marked as master before being given to the host, which must be a
		// NetMetrixActivity, to load the ad.
		smartInfo.setMaster(true);
		((NetMetrixActivity) getActivity()).setGoogleAnalyticsListener(this);
		((NetMetrixActivity) getActivity()).setSmartInfo(smartInfo);
		((NetMetrixActivity) getActivity()).loadSmartAd();
	}

	public void showAddIngredientDialog() {
		if (getActivity() != null) {
			LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View v = inflator.inflate(R.layout.alert_add_local_ingredient, null);

			final EditText ingredientNameText = (EditText) v.findViewById(R.id.add_local_ingredient_edittext);

			if (ingredientNameText != null) {
				ingredientNameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						boolean handled = false;
						// IME_NULL is the action sent for the Enter key; the keyboard is hidden
						// and the event is consumed.
						if (actionId == EditorInfo.IME_NULL) {
							if (getActivity() != null) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(ingredientNameText.getWindowToken(), 0);
							}
							handled = true;
						}
						return handled;
					}
				});
			}

			builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					// Empty text adds nothing; otherwise the ingredient goes into the phone list,
					// which is created if a load left it null.
					if (ingredientNameText != null && !ingredientNameText.getText().toString().equalsIgnoreCase("")) {
						Ingredient ingredientPerso = new Ingredient(ingredientNameText.getText().toString());

						if (phoneIngredients == null) {
							phoneIngredients = new ArrayList<Ingredient>();
						}

						phoneIngredients.add(ingredientPerso);

						Appirater_V4.checkAppirater(getActivity(), "appirater_add_local_ingredient", BuildConfig.BUILD_STORE);

						// Rebuilds the merged list so the new ingredient appears immediately.
						loadContentView(null);

						dialog.dismiss();
					}

				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.setView(v)
					.setTitle(getString(com.calvifen.common.R.string.app_name))
					.setIcon(R.drawable.icon)
					.setCancelable(true);

			final AlertDialog alert = builder.create();
			alert.show();
		}

	}

	public ArrayList<Ingredient> getAllIngredients() {
		// Returns the adapter's list whenever the adapter exists, and the field only before
		// onCreateView has built the adapter.
		return adapter != null ? adapter.getAllIngredients() : allIngredients;
	}

	public void removeSelectedIngredients() {
		if (allIngredients != null) {
			// Selected items are first gathered into separate lists so that the lists being looped
			// over are not changed during iteration.
			final ArrayList<Ingredient> accountIngredientsToRemove = new ArrayList<Ingredient>();

			ArrayList<Ingredient> phoneIngredientsToRemove = new ArrayList<Ingredient>();

			for (Ingredient ingredient : accountIngredients) {
				if (ingredient.isSelected()) {
					accountIngredientsToRemove.add(ingredient);
				}
			}

			if (phoneIngredients != null) {
				for (Ingredient ingredient : phoneIngredients) {
					if (ingredient.isSelected()) {
						phoneIngredientsToRemove.add(ingredient);
					}
				}
			}

			if (!phoneIngredientsToRemove.isEmpty() || !accountIngredientsToRemove.isEmpty()) {

				if (phoneIngredients != null) {
					// Phone entries are removed right away, since they exist only on the device.
					phoneIngredients.removeAll(phoneIngredientsToRemove);
				}

				final MarmitonApplication app = (MarmitonApplication) getActivity().getApplication();

				// Account entries are removed locally only in onSuccess; on error the local list
				// is left unchanged.
				if (app != null && app.isAuthenticate() && !accountIngredientsToRemove.isEmpty()) {
					String pseudo = app.getUser_2().getPseudo();
					String password = app.getUser_2().getPassword();

					BooleanRequestTask request = new BooleanRequestTask(
							getActivity(),
							new BooleanRequestTaskListener() {

								@Override
								public void onSuccess(RequestTask requestTask) {
									accountIngredients.removeAll(accountIngredientsToRemove);
									loadContentView(null);
								}

								@Override
								public void onError(RequestTask requestTask) {

								}
							},
							UrlGenerator.getRemoveSelectedIngredients(pseudo, password, accountIngredientsToRemove),
							getString(R.string.success_deleting_ingredients),
							getString(R.string.error_deleting_ingredients));
					request.execute();
				}
				else {
					// Runs when only phone entries were removed, or when the user is not
					// authenticated and no server request is made.
					loadContentView(null);
				}
			}
		}
	}

	public void removeAllIngredients() {
		final MarmitonApplication app = (MarmitonApplication) getActivity().getApplication();

		if (app != null && app.isAuthenticate()) {
			String pseudo = app.getUser_2().getPseudo();
			String password = app.getUser_2().getPassword();

			// On success both lists are cleared together; when the user is not authenticated,
			// nothing happens.
			BooleanRequestTask request = new BooleanRequestTask(getActivity(), new BooleanRequestTaskListener() {

				@Override
				public void onSuccess(RequestTask requestTask) {
					accountIngredients.clear();
					phoneIngredients.clear();
					loadContentView(null);
				}

				@Override
				public void onError(RequestTask requestTask) {
				}
			}, UrlGenerator.getRemoveAllIngredients(pseudo, password), getString(R.string.success_deleting_ingredients), getString(R.string.error_deleting_ingredients));
			request.execute();
		}
	}

	@Override
	protected Smart getSmartInfo() {
		return smartInfo;
	}

	@Override
	public HashMap<Integer, String> getCustomDimensions() {
		return null;
	}

	@Override
	public String getScreen() {
		// Fixed analytics screen name for this fragment.
		return "shopping-list";
	}
}
