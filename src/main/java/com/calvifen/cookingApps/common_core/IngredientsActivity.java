/*
 * Shows the signed-in user's ingredients as one sectioned list. There is a section for each
 * cookbook category fetched through the authentication helper, followed by a personal section
 * loaded locally, or a single "add" row when that section is empty. Tapping an ingredient toggles
 * its selection and records it in localIngredients (personal objects) or cookbookIngredientsId
 * (cookbook keys). The footer delete button then removes the checked items or everything. Remote
 * work is asynchronous: the code sets `state` before calling the helper, and
 * authentificationSucceeded switches on that value to decide what follows, usually a rebuild
 * through updateIngredientList. Two static flags let other code ask for a rebuild on the next
 * onResume.
 */
package com.calvifen.cookingApps.common_core;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvifen.cookingApps.adapter.IngredientListAdapter;
import com.calvifen.cookingApps.adapter.SectionListSeparer;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.AuthentificationHelperDelegate;
import com.calvifen.cookingApps.common.AuthentificationHelperState;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.datas.Ingredient;
import com.calvifen.cookingApps.datas.IngredientCategory;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses must implement getMyResourceIdentifiers. onCreate calls it before anything else, and
 * most text, colours and drawables below come from its result.
 */
public abstract class IngredientsActivity extends ListActivity implements
		AuthentificationHelperDelegate {

	/**
	 * Records which remote operation is pending, so that the single success callback from the
	 * helper knows whether to load, reload after a partial delete, or reset after a full delete.
	 * NONE has no case in the switch, so a callback in that state does nothing.
	 */
	public enum IngredientsActivityState {
		NONE, AUTHENTIFICATION, RETRIEVE_INGREDIENTS, REMOVE_INGREDIENTS, REMOVE_ALL_INGREDIENTS
	}

	/**
	 * Static, so it is shared by every instance. onCreate and refreshIngredientsList set it.
	 * onResume and the RETRIEVE_INGREDIENTS callback clear it, so the list is rebuilt at most once
	 * per request.
	 */
	private static boolean refreshList = false;
	/**
	 * When true, the next updateIngredientList asks the helper for a forced retrieval and returns
	 * without building anything, then clears the flag.
	 */
	private static boolean forceRefresh = false;
	protected AuthentificationHelper authentification = null;

	protected LinearLayout connectionLayout = null;
	protected LinearLayout listviewLayout = null;
	protected ProgressBar pBar = null;

	protected TextView conectionTextView = null;
	protected Button connectionButton = null;

	/**
	 * Null until onCreate sets NONE or AUTHENTIFICATION. Each remote request below sets it before
	 * the call is made.
	 */
	protected IngredientsActivityState state = null;
	/**
	 * Cookbook categories. The index of a category here is the section number given to its
	 * adapter, and onListItemClick uses that number to find the tapped ingredient again.
	 */
	protected ArrayList<IngredientCategory> iCat = null;

	/**
	 * Personal ingredients. After every change the whole category is written as JSON to
	 * MY_LOCAL_INGREDIENTS_FILENAME.
	 */
	protected IngredientCategory pICat = null;
	protected SectionListSeparer adapter = null;
	protected View header = null;
	protected ArrayAdapter<String> simpleAdapter = null;
	/**
	 * Section number of the personal section, equal to the number of cookbook sections built
	 * before it. For example, three categories get sections 0, 1 and 2, and the personal section
	 * gets 3. When no categories come back it is set to 1.
	 */
	protected int personalIndexSection = 0;
	protected AlertDialog addIngredientsDialog = null;

	protected View footer = null;

	protected Button deleteButton = null;

	/**
	 * Selected personal ingredients, held as objects so that they can be taken out of pICat and
	 * its adapter directly.
	 */
	protected ArrayList<Ingredient> localIngredients = null;
	/**
	 * Keys of the selected cookbook ingredients. They are turned into a String array for the
	 * helper's removeIngredients call.
	 */
	protected ArrayList<String> cookbookIngredientsId = null;

	protected TextView connectionTextView = null;

	protected IngredientListAdapter myLocalIngredientListAdapter = null;

	/**
	 * Fetched once per instance. The first fetch triggers the advertisement hook in
	 * updateIngredientList, and a non-null value is one of the conditions for the hook in
	 * onRestart.
	 */
	protected String[] smartIdentifiers = null;

	protected LinearLayout noIngredientsListLayout = null;

	/**
	 * The initializer uses the static lookup. onCreate replaces it with the subclass's own
	 * identifiers before anything reads it.
	 */
	protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();

	// **********************************************************

	private Intent pushExtraMenu() {
		// The action bar builds this intent once in onCreate, so the flag is reset when the bar is
		// set up, not when the action is tapped.
		clickOnSmartAdvertisement = false;
		return (MIntent.goToExtraMenu(this));
	}

	// **********************************************************

	private Intent pushDetailSearch() {
		clickOnSmartAdvertisement = false;
		return (MIntent.goToDetailSearch(this));
	}

	/**
	 * When true, onRestart skips the advertisement hook.
	 */
	protected boolean clickOnSmartAdvertisement = false;

	protected boolean wakeUpInterstitialPreviouslyLoaded = false;

	protected LinearLayout recipeListHeaderMasterLayout = null;

	protected RelativeLayout interstitialLayout = null;

	protected LinearLayout masterLayout = null;

	/**
	 * Supplies every string, drawable and colour identifier this screen uses, plus the switches
	 * for the action bar and advertisements.
	 */
	protected abstract RessourceIdentifiers getMyResourceIdentifiers();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate and the layout, because every block below reads this
		// field.
		this.internationalIdentifier = this.getMyResourceIdentifiers();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ingredients_layout);

		this.masterLayout = (LinearLayout) this.findViewById(R.id.ingredients_list_master_layout);

		this.interstitialLayout = (RelativeLayout) this.findViewById(R.id.ingredientsListInterstitialLayout);

		this.localIngredients = new ArrayList<Ingredient>();
		this.cookbookIngredientsId = new ArrayList<String>();

		// The bar is only built when the identifiers ask for it. Otherwise the layout's own bar
		// view is left as it is.
		if (this.internationalIdentifier != null && this.internationalIdentifier.shouldUseCommonCoreActionBar()) {
			final ActionBar actionBar = (ActionBar) this.findViewById(R.id.MyIngredientsActionbar);

			final Resources res = this.getResources();

			final Drawable myImage = res.getDrawable(this.internationalIdentifier != null
					? this.internationalIdentifier.getActionBarDrawableBackground()
					: 0);

			// The logo is added as a plain ImageView whose tap opens the home screen. The
			// background is set only when the drawable lookup gives a value.
			ImageView imgV = new ImageView(this);
			if (myImage != null) {
				imgV.setBackgroundDrawable(myImage);
			}

			imgV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					IngredientsActivity.this.startActivity(MIntent.goToHome(IngredientsActivity.this));
				}
			});

			actionBar.addView(imgV);

			if (this.internationalIdentifier != null) {
				// The extra-menu and search actions carry intents created here, one each, and
				// reuse them on every tap.
				actionBar.addAction(new ActionBar.IntentAction(this, this.pushExtraMenu(),
						this.internationalIdentifier.getExtraMenuIconIdentifier()));
				actionBar.addAction(new ActionBar.IntentAction(this, this.pushDetailSearch(),
						this.internationalIdentifier.getSearchIconIdentifier()));
			}
		}

		this.connectionLayout = (LinearLayout) this.findViewById(R.id.login_view_my_ingredients_list);
		this.listviewLayout = (LinearLayout) this.findViewById(R.id.homeMainContentLayout);
		// The helper gets this activity both as its context and as its delegate, so its results
		// come back through authentificationSucceeded, authentificationFailed and the other
		// callbacks at the end of the class.
		this.authentification = new AuthentificationHelper(IngredientsActivity.this, IngredientsActivity.this, true);

		this.connectionButton = (Button) this.findViewById(R.id.my_ingredients_connection_button);
		this.connectionTextView = (TextView) this.findViewById(R.id.my_ingredients_textview_connection);
		if (this.connectionButton != null && this.internationalIdentifier != null) {
			this.connectionButton.setText(this.internationalIdentifier.getConnectionButtonTextIdentifier());
			this.connectionButton.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			this.connectionButton.setTextColor(Color.WHITE);

			this.connectionButton
					.setBackgroundResource(this.internationalIdentifier.getSearchButtonBackgroundIdentifier());
		}

		if (this.connectionTextView != null && this.internationalIdentifier != null) {
			this.connectionTextView.setText(this.internationalIdentifier.getConnectionDescriptionIdentifier());
		}

		// The login button puts the helper into its logging-in state and then opens its dialog. A
		// successful login arrives in authentificationSucceeded while state is still
		// AUTHENTIFICATION, and that case loads the ingredients.
		this.connectionButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				IngredientsActivity.this.authentification
						.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);
				IngredientsActivity.this.authentification.showLoginDialog();
			}
		});

		// When authentificate() returns true, the list area is shown and nothing is pending.
		// Otherwise the login panel is shown and state is set to AUTHENTIFICATION, so that the
		// later success callback knows to load the list.
		if (this.authentification.authentificate()) {
			this.state = IngredientsActivityState.NONE;

			this.connectionLayout.setVisibility(View.GONE);
			this.listviewLayout.setVisibility(View.VISIBLE);

		} else {
			this.state = IngredientsActivityState.AUTHENTIFICATION;

			this.connectionLayout.setVisibility(View.VISIBLE);
			this.listviewLayout.setVisibility(View.GONE);
		}

		// Makes the first onResume build the list whenever the user is signed in.
		IngredientsActivity.refreshList = true;

		// The progress bar starts hidden. Each build or delete below shows it and hides it again.
		this.pBar = (ProgressBar) this.findViewById(R.id.my_ingredients_progress_bar);
		if (this.pBar != null) {
			this.pBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Only rows tagged with an IngredientListViewHolder respond. Other views fall through after
	 * the superclass call.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Object vTag = v.getTag();

		if (vTag != null && vTag instanceof IngredientListAdapter.IngredientListViewHolder) {

			Ingredient ing = null;
			boolean ingredientFromLocal = false;

			// The holder's section number picks the source. A match with personalIndexSection
			// reads from pICat, and any other value indexes iCat. For example, with two
			// categories, a tap at section 1, position 4 reads iCat.get(1).getIngredient(4).
			if (((IngredientListAdapter.IngredientListViewHolder) vTag).hSection == this.personalIndexSection) {

				ingredientFromLocal = true;

				ing = this.pICat
						.getIngredient(((IngredientListAdapter.IngredientListViewHolder) vTag).position);
			} else {
				ing = this.iCat.get(((IngredientListAdapter.IngredientListViewHolder) vTag).hSection)
						.getIngredient(((IngredientListAdapter.IngredientListViewHolder) vTag).position);
			}

			if (ing != null) {
				// The new state is the inverse of what the holder last displayed. The list is then
				// told to redraw, so the row shows the change.
				ing.setSelected(!((IngredientListAdapter.IngredientListViewHolder) vTag).isSelected);
				this.adapter.notifyDataSetChanged();

				// Selecting adds to the matching pending-delete list and deselecting removes from
				// it, so two taps on the same row leave both lists as they were.
				if (ing.getSelected()) {
					if (ingredientFromLocal) {
						this.localIngredients.add(ing);
					} else {
						this.cookbookIngredientsId.add(ing.getKey());
					}
				} else {
					if (ingredientFromLocal) {
						this.localIngredients.remove(ing);
					} else {
						this.cookbookIngredientsId.remove(ing.getKey());
					}
				}
			}
		}
	}

	/**
	 * Hook for subclasses. updateIngredientList calls it only on the build that first fetches
	 * smartIdentifiers.
	 */
	protected void manageAdvertisementOnUpdateIngredientList() {

	}

	/**
	 * Has two modes. A forced refresh only starts a remote retrieval and waits for the callback. A
	 * normal build creates the sectioned adapter from iCat and pICat, adds the header and footer
	 * once, and sets the visibility of the empty notice and the delete button.
	 */
	protected void updateIngredientList() {
		boolean subHeaderVisible = false;
		boolean hasICat = false;
		boolean hasPCat = false;

		// The old adapter is detached first, so the list shows nothing stale while it is rebuilt
		// or while a forced retrieval is running.
		this.setListAdapter(null);

		// onResume sets state to RETRIEVE_INGREDIENTS before calling here. The helper's success
		// callback therefore comes back into this method, and because the flag is cleared here it
		// takes the normal branch that time.
		if (IngredientsActivity.forceRefresh) {

			if (this.pBar != null) {
				this.pBar.setVisibility(View.VISIBLE);
			}
			this.getListView().setVisibility(View.GONE);

			this.authentification.getRetrieveMyIngredients(this, true);

			IngredientsActivity.forceRefresh = false;

		} else {

			if (this.pBar != null) {
				this.pBar.setVisibility(View.VISIBLE);
			}
			// Set so that any success callback from the retrieval below triggers another rebuild
			// through the RETRIEVE_INGREDIENTS case.
			this.state = IngredientsActivityState.RETRIEVE_INGREDIENTS;

			// The non-forced call returns a result right away, which may be null. Null and empty
			// are handled the same way below.
			this.iCat = this.authentification.getRetrieveMyIngredients(this, false);

			this.adapter = new SectionListSeparer(IngredientsActivity.this, R.layout.ingredient_section_list_header,
					R.id.list_header_title);

			if (this.iCat != null) {

				if (this.iCat != null && this.iCat.size() > 0) {
					hasICat = true;
					if (this.noIngredientsListLayout != null) {
						this.noIngredientsListLayout.setVisibility(View.GONE);
					}
					final Iterator<IngredientCategory> itCat = this.iCat.iterator();
					// Numbering restarts at 0 on each build. After the loop, personalIndexSection
					// equals the number of categories, which is the section number of the personal
					// section added next.
					this.personalIndexSection = 0;
					while (itCat.hasNext()) {
						final IngredientCategory tmpCat = itCat.next();
						IngredientListAdapter listA = new IngredientListAdapter(this,
								tmpCat.getIngredients(), false);
						listA.setSection(this.personalIndexSection++);
						this.adapter.addSection(tmpCat.getName(), listA);
					}
				} else {
					// With no cookbook categories, the "no ingredients" notice is shown and the
					// personal section is numbered 1.
					subHeaderVisible = true;

					this.personalIndexSection = 1;
				}
			} else {
				subHeaderVisible = true;
				this.personalIndexSection = 1;
			}

			// ************************** Listview for local ingredients *****************
			// *****************

			this.pICat = MCommon.getInstance(this.getApplicationContext())
					.getPersonalIngredients(this.getApplicationContext());
			// A null result adds no personal section at all, so the list holds only cookbook
			// sections, if any.
			if (this.pICat != null) {
				final ArrayList<Ingredient> ings = this.pICat.getIngredients();

				// A non-empty personal list gets a selectable adapter. An empty one gets a single
				// "add" row instead, and myLocalIngredientListAdapter is set to null to match.
				if (ings.size() > 0) {
					hasPCat = true;

					this.myLocalIngredientListAdapter = new IngredientListAdapter(this, ings, true);
					this.myLocalIngredientListAdapter
							.setSection(this.personalIndexSection);
					this.adapter.addSection(this.getString(this.internationalIdentifier
							.getMyPersonnalIngredientsStringId()), this.myLocalIngredientListAdapter);
				} else {

					this.myLocalIngredientListAdapter = null;

					// A one-item adapter whose row text is styled black, bold, 14 and centred. It
					// holds no view-holder tag, so onListItemClick ignores taps on it.
					this.simpleAdapter = new ArrayAdapter<String>(IngredientsActivity.this,
							android.R.layout.simple_list_item_1, new String[] { this.getString(this.internationalIdentifier
									.getAddLocalIngredientStringIdentifier()) }) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							final View view = super.getView(position, convertView, parent);

							final TextView textView = (TextView) view.findViewById(android.R.id.text1);
							textView.setTextColor(Color.BLACK);
							textView.setTypeface(null, Typeface.BOLD);
							textView.setTextSize(14);
							textView.setGravity(Gravity.CENTER);

							return view;
						}
					};

					this.adapter.addSection(this.getString(this.internationalIdentifier
							.getMyPersonnalIngredientsStringId()), this.simpleAdapter);
				}
			}

			// ***************************

			if (this.smartIdentifiers == null) {
				// Runs only while the field is null, so both the fetch and the advertisement hook
				// happen once per instance.
				this.smartIdentifiers = MCommon.getInstance(this.getApplicationContext())
						.getMyIngredientsSmartIdentifier();

				this.manageAdvertisementOnUpdateIngredientList();
			}

			final ListView lView = this.getListView();

			// The header is inflated once per instance. It is attached only when its title view
			// exists, and it also carries the "no ingredients" notice.
			if (lView != null && this.header == null) {
				this.header = this.getLayoutInflater().inflate(R.layout.recipe_list_header, null);

				if (this.header != null) {
					
					this.recipeListHeaderMasterLayout = (LinearLayout) this.header
							.findViewById(R.id.recipe_list_header_main_layout);

					this.header
							.setBackgroundColor(this.internationalIdentifier != null
									? this.internationalIdentifier.getRecipeListHeaderBackgroundColorIdentifier()
									: 0);

					final TextView listViewTextView = (TextView) this.header.findViewById(R.id.ListRecipeHeaderTextView);
					if (listViewTextView != null) {

						listViewTextView.setText(this.internationalIdentifier
								.getMyIngredientsStringIdentifier());
						this.getListView().addHeaderView(this.header);
					}

					// The notice is looked up only after the header exists. On the first build the
					// earlier hide call found it null, which is why its visibility is set again
					// from subHeaderVisible after this block.
					this.noIngredientsListLayout = (LinearLayout) this.header
							.findViewById(R.id.simple_text_view_layout);

					final TextView t = (TextView) this.noIngredientsListLayout
							.findViewById(R.id.simple_layout_textview);

					if (t != null && this.internationalIdentifier != null) {
						t.setText(this.internationalIdentifier
								.getNoIngredientsInListStringIdentifier());
						t.setTextSize(14.0f);
						t.setTypeface(null, Typeface.BOLD);
					}
				}
			}

			if (this.noIngredientsListLayout != null) {
				this.noIngredientsListLayout.setVisibility(subHeaderVisible ? View.VISIBLE
						: View.GONE);
			}

			// The footer is inflated once. Its delete button is wired before the footer is added
			// to the list.
			if (lView != null && this.footer == null) {
				this.footer = this.getLayoutInflater().inflate(R.layout.my_ingredients_delete_view, null);

				if (this.footer != null) {

					this.initDeletionButton();
					this.getListView().addFooterView(this.footer);
				}
			}

			lView.setAdapter(this.adapter);
			lView.setVisibility(View.VISIBLE);

			if (this.pBar != null) {
				this.pBar.setVisibility(View.GONE);
			}

			// INVISIBLE rather than GONE keeps the footer's height while neither cookbook
			// categories nor personal ingredients exist.
			if (this.deleteButton != null) {
				this.deleteButton.setVisibility(!hasICat && !hasPCat ? View.INVISIBLE
						: View.VISIBLE);
			}
		}
	}

	protected void manageAdvertisementInOnResume() {

	}

	/**
	 * Runs the advertisement hook and reports the screen before the sign-in check. The list is
	 * rebuilt only when refreshList was set, so returning to the screen alone does not reload it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		this.manageAdvertisementInOnResume();

		// ------------------------------------------

		AnalyticsTracker.sendScreen(this, "shopping-list");

		if (this.authentification.authentificate()) {

			this.connectionLayout.setVisibility(View.GONE);
			this.listviewLayout.setVisibility(View.VISIBLE);

			if (IngredientsActivity.refreshList) {

				// The flag is cleared before the rebuild. Any later refreshIngredientsList call
				// then makes a fresh request instead of being wiped out by this one.
				IngredientsActivity.refreshList = false;
				this.state = IngredientsActivityState.RETRIEVE_INGREDIENTS;

				this.updateIngredientList();

			}
		} else {
			this.connectionLayout.setVisibility(View.VISIBLE);
			this.listviewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a dialog for naming a new personal ingredient. OK adds it to pICat, saves the whole
	 * personal category and rebuilds the list locally without a remote retrieval. Nothing happens
	 * when the identifiers are null.
	 */
	public void addNewLocalIngredient(View view) {

		if (this.internationalIdentifier != null) {

			final LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View v = inflator.inflate(R.layout.add_local_ingredient, null);

			final EditText eT = (EditText) v.findViewById(R.id.add_local_ingredient_edittext);

			if (eT != null) {
				// The Enter key arrives as IME_NULL. It hides the keyboard and consumes the event,
				// and other actions return false so the default handling still runs.
				eT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						boolean ret = false;

						if (actionId == EditorInfo.IME_NULL) {

							final InputMethodManager imm = (InputMethodManager) IngredientsActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(eT.getWindowToken(), 0);

							ret = true;
						}
						return ret;
					}
				});
			}

			final Button okButton = (Button) v.findViewById(R.id.add_local_ingredient_ok);
			okButton.setText(this.internationalIdentifier.getOkStringIdentifier());

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Empty text is ignored and the dialog stays open.
					if (!eT.getText().toString().equalsIgnoreCase("") && eT != null) {

						String s = eT.getText().toString();

						// The ingredient is added to pICat and the whole category is written as
						// JSON to the private file before the list is rebuilt.
						Ingredient ing = new Ingredient(s);
						IngredientsActivity.this.pICat
								.addIngredient(ing);

						final MSaver mSaver = MSaver.getInstance(IngredientsActivity.this
								.getApplicationContext());
						mSaver.createExternalStoragePrivateFile(IngredientsActivity.this
								.getApplicationContext(), MConfig.MY_LOCAL_INGREDIENTS_FILENAME, IngredientsActivity.this.pICat
								.toJSONObject());

						IngredientsActivity.this.setListAdapter(null);
						IngredientsActivity.this.getListView().setVisibility(View.INVISIBLE);

						if (IngredientsActivity.this.pBar != null) {
							IngredientsActivity.this.pBar.setVisibility(View.VISIBLE);
						}
						// A fresh sectioned adapter is rebuilt from the iCat kept from the last
						// build, numbering cookbook sections from 0 as updateIngredientList does.
						IngredientsActivity.this.adapter = new SectionListSeparer(IngredientsActivity.this,
								R.layout.ingredient_section_list_header, R.id.list_header_title);

						// Uses iCat from an earlier list build. A null iCat gives no cookbook sections.
						final Iterator<IngredientCategory> itCat = IngredientsActivity.this.iCat != null
								? IngredientsActivity.this.iCat.iterator() : new ArrayList<IngredientCategory>().iterator();
						IngredientsActivity.this.personalIndexSection = 0;
						while (itCat.hasNext()) {
							final IngredientCategory tmpCat = itCat.next();

							final IngredientListAdapter listA = new IngredientListAdapter(
									IngredientsActivity.this, tmpCat.getIngredients(), false);
							listA.setSection(IngredientsActivity.this.personalIndexSection++);
							IngredientsActivity.this.adapter
									.addSection(tmpCat.getName(), listA);
						}

						// pICat is reloaded from MCommon after saving. The personal section is
						// then built as a selectable list rather than the "add" row, because it
						// now has the new entry.
						IngredientsActivity.this.pICat = MCommon.getInstance(IngredientsActivity.this
								.getApplicationContext()).getPersonalIngredients(IngredientsActivity.this
										.getApplicationContext());

						final ArrayList<Ingredient> ings = IngredientsActivity.this.pICat.getIngredients();

						IngredientsActivity.this.myLocalIngredientListAdapter = new IngredientListAdapter(
								IngredientsActivity.this, ings, true);
						IngredientsActivity.this.myLocalIngredientListAdapter
								.setSection(IngredientsActivity.this.personalIndexSection);
						IngredientsActivity.this.adapter.addSection(IngredientsActivity.this
								.getString(IngredientsActivity.this.internationalIdentifier
										.getMyPersonnalIngredientsStringId()), IngredientsActivity.this.myLocalIngredientListAdapter);

						IngredientsActivity.this.getListView().setAdapter(IngredientsActivity.this.adapter);
						IngredientsActivity.this.getListView().setVisibility(View.VISIBLE);

						if (IngredientsActivity.this.pBar != null) {
							IngredientsActivity.this.pBar.setVisibility(View.GONE);
						}

						// The dialog is closed, and the list then scrolls to the last adapter
						// position, which lies in the personal section because that section is
						// added last.
						IngredientsActivity.this.addIngredientsDialog.dismiss();
						IngredientsActivity.this.getListView()
								.setSelection(IngredientsActivity.this.adapter.getCount() - 1);

						if (IngredientsActivity.this.deleteButton != null) {
							IngredientsActivity.this.deleteButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			final Button cancelButton = (Button) v.findViewById(R.id.add_local_ingredient_cancel);
			cancelButton.setText(this.internationalIdentifier.getCancelStringIdentifier());
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IngredientsActivity.this.addIngredientsDialog.dismiss();
				}
			});

			final TextView textMsg = (TextView) v.findViewById(R.id.add_local_ingredient_textview);
			textMsg.setText(this.getString(this.internationalIdentifier
					.getTextViewDialogStringIdentifier()));

			// The title and icon come from the static identifier lookup, not from the subclass's
			// instance.
			builder.setView(v)
					.setTitle(this.getString(RessourceIdentifiers.getMyResourceIdentifiers()
							.getAppNameStringIdentifier()))
					.setIcon(RessourceIdentifiers.getMyResourceIdentifiers().getIconIdentifier())
					.setCancelable(true);

			// Kept in a field so that the OK and Cancel listeners can dismiss it.
			this.addIngredientsDialog = builder.create();
			this.addIngredientsDialog.show();
		}
	}

	// --------------------------------------------------------------------------------
	// -------------------------------------------
	//
	protected void manageAdvertisementInOnPause() {

	}

	/**
	 * Runs the advertisement hook, then tells MCommon that the application may be closing.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		this.manageAdvertisementInOnPause();

		MCommon.handleApplicationClosing(this.getApplicationContext());
	}

	// --------------------------------------------------------------------------------
	// -------------------------------------------
	//

	@Override
	protected void onStart() {

		// ... The activity is about to become visible.

		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// ... The activity is no longer visible (it is now "stopped")
	}

	protected void manageAdvertisementInOnDestroy() {

	}

	/**
	 * The advertisement hook runs before System.gc and super.onDestroy.
	 */
	@Override
	protected void onDestroy() {

		this.manageAdvertisementInOnDestroy();

		// ... The activity is about to be destroyed.

		System.gc();

		super.onDestroy();

	}

	protected void manageAdvertisementInOnRestart() {

	}

	/**
	 * The advertisement hook runs only when advertisements are enabled, smartIdentifiers has been
	 * fetched, the last exit was not an advertisement click, and the helper reports a signed-in
	 * user.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.internationalIdentifier != null && this.internationalIdentifier.displayAdvertisement()) {
			if (this.smartIdentifiers != null && !this.clickOnSmartAdvertisement) {
				if (this.authentification.authentificate()) {
					this.manageAdvertisementInOnRestart();
				}
			}
		}

		// When MCommon marked the application as backgrounded, the foreground notification is sent
		// through the identifiers and the flag is then cleared.
		if (MCommon.applicationOnBackground && this.internationalIdentifier != null) {
			this.internationalIdentifier.agofSendApplicationOnForeground(this.getApplicationContext());
		}
		MCommon.applicationOnBackground = false;

		if (MCommon.applicationOnBackground && this.internationalIdentifier != null) {
			this.internationalIdentifier.agofSendApplicationOnForeground(this.getApplicationContext());
		}

		MCommon.applicationOnBackground = false;

	}

	/**
	 * Public delegate-style method with an empty body.
	 */
	public void allIngredientsNoDeleted() {

	}

	/**
	 * Static, so any code can mark the list stale. The next onResume of a signed-in instance
	 * rebuilds it, and with true that rebuild starts as a forced remote retrieval.
	 */
	public static void refreshIngredientsList(boolean b_forceRefresh) {
		IngredientsActivity.refreshList = true;
		IngredientsActivity.forceRefresh = b_forceRefresh;
	}

	/**
	 * Dispatches on the pending operation recorded in state, and every case moves on to a list
	 * rebuild or reset. The helper argument is not read.
	 */
	@Override
	public void authentificationSucceeded(AuthentificationHelper aH) {
		switch (this.state) {
			case AUTHENTIFICATION:
				this.state = IngredientsActivityState.RETRIEVE_INGREDIENTS;
				this.setListAdapter(null);
				this.connectionLayout.setVisibility(View.GONE);
				this.listviewLayout.setVisibility(View.VISIBLE);

				if (this.pBar != null) {
					this.pBar.setVisibility(View.VISIBLE);
				}

				// After login, a non-null non-forced retrieval means data is already there, so the
				// method calls itself with null, which runs the RETRIEVE_INGREDIENTS case at once.
				// Otherwise the next success callback finds state set to RETRIEVE_INGREDIENTS.
				if (this.authentification.getRetrieveMyIngredients(this, false) != null) {
					this.authentificationSucceeded(null);
				}
				break;

			// Clears refreshList, so a following onResume does not rebuild the list a second time.
			case RETRIEVE_INGREDIENTS:
				this.state = IngredientsActivityState.NONE;

				IngredientsActivity.refreshList = false;
				this.updateIngredientList();
				break;

			// After a remote delete of checked cookbook items, the sent keys are cleared and the
			// list is retrieved again to show what remains.
			case REMOVE_INGREDIENTS:
				if (this.cookbookIngredientsId != null) {
					this.cookbookIngredientsId.clear();
				}
				this.state = IngredientsActivityState.RETRIEVE_INGREDIENTS;
				this.updateIngredientList();
				break;

			// After a full delete, both selections are cleared, the notice is shown, and the
			// adapter gets only the personal "add" row. iCat is reloaded from MCommon for later
			// rebuilds but is not shown here.
			case REMOVE_ALL_INGREDIENTS:
				if (this.localIngredients != null) {
					this.localIngredients.clear();
				}
				if (this.cookbookIngredientsId != null) {
					this.cookbookIngredientsId.clear();
				}
				this.setListAdapter(null);
				if (this.noIngredientsListLayout != null) {
					this.noIngredientsListLayout.setVisibility(View.VISIBLE);
				}

				this.iCat = MCommon.getInstance(this).getMyIngredients(this);
				this.adapter = new SectionListSeparer(IngredientsActivity.this, R.layout.ingredient_section_list_header,
						R.id.list_header_title);

				// ************************** Listview for local ingredients ******
				// *****************

				this.pICat = MCommon.getInstance(this.getApplicationContext())
						.getPersonalIngredients(this.getApplicationContext());

				this.myLocalIngredientListAdapter = null;

				this.simpleAdapter = new ArrayAdapter<String>(IngredientsActivity.this,
						android.R.layout.simple_list_item_1, new String[] { this.getString(this.internationalIdentifier
								.getAddLocalIngredientStringIdentifier()) }) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						final View view = super.getView(position, convertView, parent);

						final TextView textView = (TextView) view.findViewById(android.R.id.text1);
						textView.setTextSize(14);
						textView.setTypeface(null, Typeface.BOLD);
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER);

						return view;
					}
				};

				this.adapter.addSection(this.getString(this.internationalIdentifier
						.getMyPersonnalIngredientsStringId()), this.simpleAdapter);
				this.getListView().setAdapter(this.adapter);
				this.getListView().setVisibility(View.VISIBLE);

				if (this.pBar != null) {
					this.pBar.setVisibility(View.GONE);
				}

				if (this.deleteButton != null) {
					this.deleteButton.setVisibility(View.INVISIBLE);
				}
				break;
		}

	}

	/**
	 * Needs footer to be inflated already. updateIngredientList calls it right after inflating the
	 * footer and before adding it to the list.
	 */
	private void initDeletionButton() {

		this.deleteButton = (Button) this.footer.findViewById(R.id.my_ingredients_delete_button);

		if (this.deleteButton != null) {
			if (this.internationalIdentifier != null) {
				this.deleteButton.setBackgroundDrawable(this.getResources()
						.getDrawable(this.internationalIdentifier.getIngredientsDeleteDrawableIdentifier()));

				this.deleteButton
						.setText(this.internationalIdentifier.getIngredientsDeleteTextIdentifier());
				this.deleteButton.setTextColor(this.internationalIdentifier.getIngredientsDeleteTextColor());
			}

			this.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (IngredientsActivity.this.internationalIdentifier != null) {
						final CharSequence[] items = {
								IngredientsActivity.this.getString(IngredientsActivity.this.internationalIdentifier
										.getDeleteCheckedIngredientsStringIdentifier()),
								IngredientsActivity.this.getString(IngredientsActivity.this.internationalIdentifier
										.getDeleteAllIngredientsStringIdentifier()) };

						final AlertDialog.Builder builder = new AlertDialog.Builder(IngredientsActivity.this);
						builder.setTitle("");
						// Item 0 deletes the checked ingredients and item 1 deletes all of them,
						// matching the order of the two strings in items.
						builder.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									IngredientsActivity.this.state = IngredientsActivityState.REMOVE_INGREDIENTS;

									// hasICat reflects the categories currently shown, checked
									// before any remote removal. hasPCat becomes true only if
									// personal ingredients remain after the local removal.
									boolean hasPCat = false, hasICat = IngredientsActivity.this.iCat != null
											&& IngredientsActivity.this.iCat.size() > 0;

									// Checked personal ingredients are removed from both pICat and
									// its adapter, the selection is cleared, and the personal
									// category is saved right away. This happens without the
									// helper.
									if (IngredientsActivity.this.localIngredients != null) {
										final Iterator<Ingredient> itIng = IngredientsActivity.this.localIngredients.iterator();
										while (itIng.hasNext()) {
											final Ingredient ing = itIng.next();
											IngredientsActivity.this.pICat.removeIngredient(ing);
											IngredientsActivity.this.myLocalIngredientListAdapter.remove(ing);
										}
										IngredientsActivity.this.localIngredients.clear();

										if (IngredientsActivity.this.myLocalIngredientListAdapter != null) {
											IngredientsActivity.this.myLocalIngredientListAdapter.notifyDataSetChanged();
											IngredientsActivity.this.adapter.notifyDataSetChanged();
										}
										final MSaver mSaver = MSaver.getInstance(IngredientsActivity.this);
										mSaver.createExternalStoragePrivateFile(IngredientsActivity.this,
												MConfig.MY_LOCAL_INGREDIENTS_FILENAME, IngredientsActivity.this.pICat
												.toJSONObject());

										// When the personal list has become empty, the adapter is
										// rebuilt with the cookbook sections followed by the "add"
										// row in place of the empty personal section.
										if (IngredientsActivity.this.pICat.getIngredients().size() <= 0) {
											IngredientsActivity.this.myLocalIngredientListAdapter = null;
											IngredientsActivity.this.setListAdapter(null);
											IngredientsActivity.this.getListView().setVisibility(View.INVISIBLE);

											if (IngredientsActivity.this.pBar != null) {
												IngredientsActivity.this.pBar.setVisibility(View.VISIBLE);
											}
											IngredientsActivity.this.adapter = new SectionListSeparer(
													IngredientsActivity.this, R.layout.ingredient_section_list_header,
													R.id.list_header_title);

											final Iterator<IngredientCategory> itCat = IngredientsActivity.this.iCat != null
													? IngredientsActivity.this.iCat.iterator() : new ArrayList<IngredientCategory>().iterator();
											IngredientsActivity.this.personalIndexSection = 0;
											while (itCat.hasNext()) {
												final IngredientCategory tmpCat = itCat.next();

												final IngredientListAdapter listA = new IngredientListAdapter(
														IngredientsActivity.this, tmpCat.getIngredients(), false);
												listA.setSection(IngredientsActivity.this.personalIndexSection++);
												IngredientsActivity.this.adapter
														.addSection(tmpCat.getName(), listA);
											}

											IngredientsActivity.this.simpleAdapter = new ArrayAdapter<String>(
													IngredientsActivity.this, android.R.layout.simple_list_item_1,
													new String[] {
															IngredientsActivity.this
															.getString(IngredientsActivity.this.internationalIdentifier
																	.getAddLocalIngredientStringIdentifier()) }) {

												@Override
												public View getView(int position, View convertView, ViewGroup parent) {
													final View view = super.getView(position, convertView, parent);

													final TextView textView = (TextView) view
															.findViewById(android.R.id.text1);
													textView.setTextColor(Color.BLACK);
													textView.setTypeface(null, Typeface.BOLD);
													textView.setTextSize(14);
													textView.setGravity(Gravity.CENTER);

													return view;
												}
											};

											IngredientsActivity.this.adapter.addSection(
													IngredientsActivity.this.getString(IngredientsActivity.this.internationalIdentifier
															.getMyPersonnalIngredientsStringId()),
													IngredientsActivity.this.simpleAdapter);
											IngredientsActivity.this.getListView()
													.setAdapter(IngredientsActivity.this.adapter);
											IngredientsActivity.this.getListView().setVisibility(View.VISIBLE);

											if (IngredientsActivity.this.pBar != null) {
												IngredientsActivity.this.pBar.setVisibility(View.GONE);
											}

										} else {
											hasPCat = true;
										}
									}

									// Checked cookbook keys go to the helper in one call. Its
									// success callback arrives with state REMOVE_INGREDIENTS,
									// which clears the keys and retrieves the list again.
									if (IngredientsActivity.this.cookbookIngredientsId.size() > 0) {
										final String[] array = new String[IngredientsActivity.this.cookbookIngredientsId
										                                 	.size()];
										IngredientsActivity.this.cookbookIngredientsId.toArray(array);

										IngredientsActivity.this.authentification.removeIngredients(array);
									}

									if (IngredientsActivity.this.deleteButton != null) {
										// Visibility depends on whether cookbook or personal
										// ingredients remain.
										IngredientsActivity.this.deleteButton.setVisibility(!hasPCat && !hasICat ? View.INVISIBLE
												: View.VISIBLE);
									}

								} else if (item == 1) {

									// State is set before the request, so the helper's success
									// callback takes the REMOVE_ALL_INGREDIENTS branch and resets
									// the list.
									if (IngredientsActivity.this.pBar != null) {
										IngredientsActivity.this.pBar.setVisibility(View.VISIBLE);
									}

									IngredientsActivity.this.state = IngredientsActivityState.REMOVE_ALL_INGREDIENTS;

									IngredientsActivity.this.authentification.removeAllIngredients();
								}
							}
						});
						final AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		}
	}

	/**
	 * Disconnection and cancellation leave the screen as it is.
	 */
	@Override
	public void disconnectionSucceeded(AuthentificationHelper aH) {

	}

	/**
	 * Puts the helper back into its logging-in state, so the login button can retry, and leaves
	 * state unchanged. An error dialog appears only when a message is given.
	 */
	@Override
	public void authentificationFailed(AuthentificationHelper aH, String msgException) {
		this.authentification.setState(AuthentificationHelperState.AUTHENTIFICATIONHELPERSTATE_LOGGING_IN);

		if (msgException != null) {
			AuthentificationHelper.showExceptionDialog(this, msgException);
		}
	}

	@Override
	public void authentificationCancel(AuthentificationHelper aH) {

	}

}
