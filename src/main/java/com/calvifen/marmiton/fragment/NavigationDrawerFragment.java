/*
 * Builds the left navigation drawer and turns a tapped row into navigation. onCreateView inflates
 * the layout, hands the ListView to setDrawerAdapter, and installs a click listener that runs
 * onDrawerClick and then closes the drawer. setDrawerAdapter picks the highlighted entry from the
 * host activity's type and shows four sections of fixed entries at once. It then asks
 * DrawerItemHelper for remotely configured AppSettingsItem rows and rebuilds the same list in
 * place when they arrive. onDrawerClick maps the chosen item to an Intent plus optional
 * animations, and the host, cast to DrawerActivity, launches it.
 */
package com.calvifen.marmiton.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.marmiton.activities.CookbookActivity;
import com.calvifen.marmiton.activities.DealActivity;
import com.calvifen.marmiton.activities.DrawerActivity;
import com.calvifen.marmiton.activities.EquivalencyGuideActivity;
import com.calvifen.marmiton.activities.HistoricalActivity;
import com.calvifen.marmiton.activities.HomeActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.MustListActivity;
import com.calvifen.marmiton.activities.ParameterActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.activities.RecipesListActivity;
import com.calvifen.marmiton.activities.ShoppingListActivity;
import com.calvifen.marmiton.activities.WebViewActivity;
import com.calvifen.marmiton.adapter.DrawerBaseAdapter;
import com.calvifen.marmiton.enums.DrawerEntryEnum;
import com.calvifen.marmiton.enums.DrawerVirtualEnum;
import com.calvifen.marmiton.enums.SignInForEnum;
import com.calvifen.marmiton.object.AppSettingsItem;
import com.calvifen.marmiton.object.DrawerEntryItem;
import com.calvifen.marmiton.object.DrawerSectionItem;
import com.calvifen.marmiton.object.Item;
import com.calvifen.marmiton.old.activities.MarmitonAccountActivity;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.old.activities.MarmitonMinuteListActivity;
import com.calvifen.marmiton.old.activities.MarmitonTopRecipesListActivity;
import com.calvifen.marmiton.old.activities.MarmitonVideoTechniquesListActivity;
import com.calvifen.marmiton.util.DrawerItemHelper;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * Entry the adapter marks as current; it keeps its default null when the host matches none of
	 * the instanceof checks in setDrawerAdapter.
	 */
	private DrawerEntryEnum currentViewType;

	/**
	 * Kept in a field so the asynchronous settings callback can call notifyDataSetChanged after it
	 * refills the list.
	 */
	private DrawerBaseAdapter adapterDrawer;
	
	private ListView mDrawerList;

	/**
	 * The layout is inflated with attachToRoot false because the fragment returns the view and
	 * does not add it to the container itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		RelativeLayout contentView = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation_drawer_left, container, false);
		if (contentView != null) {
			mDrawerList = (ListView) contentView.findViewById(R.id.left_drawer);
			setDrawerAdapter();
			// onDrawerClick runs before closeDrawer, so the target Intent is already pushed by the
			// time the drawer starts closing.
			mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onDrawerClick(position);
					((DrawerActivity) getActivity()).closeDrawer(Gravity.START);
				}
			});
		}

		return contentView;
	}


	/**
	 * Only acts once mDrawerList exists, which is why onCreateView calls it after findViewById.
	 */
	private void setDrawerAdapter() {
		if (mDrawerList != null) {
			Activity activity = getActivity();
			if (activity != null) {
				// The first matching instanceof wins, so if one of these activities extends
				// another, the subclass must be tested first or it gets the parent's entry.
				if (activity instanceof HomeActivity) {
					currentViewType = DrawerEntryEnum.HOME;
				} else if (activity instanceof DealActivity) {
					currentViewType = DrawerEntryEnum.DAILY_PEPITES;
				} else if (activity instanceof MarmitonTopRecipesListActivity) {
					currentViewType = DrawerEntryEnum.TOP_RECIPES;
				} else if (activity instanceof MustListActivity) {
					currentViewType = DrawerEntryEnum.CLASSICS_RECIPES;
				} else if (activity instanceof RecipesListActivity) {
					// RecipesListActivity is launched for both PHOTOS_RECIPES and LAST_RECIPES, so
					// it reports its own entry instead of a fixed one.
					currentViewType = ((RecipesListActivity) activity).getViewType();
				} else if (activity instanceof ShoppingListActivity) {
					currentViewType = DrawerEntryEnum.MY_INGREDIENTS;
				} else if (activity instanceof HistoricalActivity) {
					currentViewType = DrawerEntryEnum.HISTORICAL;
				} else if (activity instanceof ParameterActivity) {
					currentViewType = DrawerEntryEnum.PARAMETERS;
				} else if (activity instanceof MarmitonAccountActivity) {
					currentViewType = DrawerEntryEnum.MY_ACCOUNT;
				} else if (activity instanceof MarmitonVideoTechniquesListActivity) {
					currentViewType = DrawerEntryEnum.VIDEO_TECHNICS;
				} else if (activity instanceof MarmitonMinuteListActivity) {
					currentViewType = DrawerEntryEnum.MARMITON_MINUTE;
				} else if (activity instanceof EquivalencyGuideActivity) {
					currentViewType = DrawerEntryEnum.EQUIVALENCY_GUIDE;
				}
			}
			
			// Each section is kept as its own list so remote items can later be inserted by an
			// index relative to that section.
			final ArrayList<Item> itemsMain = new ArrayList<Item>();
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_home), R.drawable.accueil, DrawerEntryEnum.HOME));
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_daily_pepites), R.drawable.daily_deals_icon_android, DrawerEntryEnum.DAILY_PEPITES));
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_daily_recipes), R.drawable.daily_recipes_icon_android, DrawerEntryEnum.DAILY_RECIPES));
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_top_recipes), R.drawable.top_des_recettes, DrawerEntryEnum.TOP_RECIPES));
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_classics_recipes), R.drawable.grands_classiques, DrawerEntryEnum.CLASSICS_RECIPES));
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_photos_recipes), R.drawable.photo, DrawerEntryEnum.PHOTOS_RECIPES));
			itemsMain.add(new DrawerEntryItem(getString(R.string.drawer_last_recipes), R.drawable.dernieres_recettes, DrawerEntryEnum.LAST_RECIPES));
			
			
			// Sections other than the main one start with a DrawerSectionItem header, so index 0
			// in these lists is the header slot.
			final ArrayList<Item> itemsAccount = new ArrayList<Item>();
			itemsAccount.add(new DrawerSectionItem(getString(R.string.drawer_account)));
			itemsAccount.add(new DrawerEntryItem(getString(R.string.drawer_my_recipes), R.drawable.icon_menu_mes_recettes, DrawerEntryEnum.MY_RECIPES));
			itemsAccount.add(new DrawerEntryItem(getString(R.string.drawer_my_ingredients), R.drawable.liste_de_courses, DrawerEntryEnum.MY_INGREDIENTS));
			itemsAccount.add(new DrawerEntryItem(getString(R.string.drawer_historical), R.drawable.historique, DrawerEntryEnum.HISTORICAL));
			itemsAccount.add(new DrawerEntryItem(getString(R.string.drawer_parameters), R.drawable.notification, DrawerEntryEnum.PARAMETERS));
			itemsAccount.add(new DrawerEntryItem(getString(R.string.drawer_my_account), R.drawable.connecter, DrawerEntryEnum.MY_ACCOUNT));
			
			final ArrayList<Item> itemsVideo = new ArrayList<Item>();
			itemsVideo.add(new DrawerSectionItem(getString(R.string.drawer_video)));
			itemsVideo.add(new DrawerEntryItem(getString(R.string.drawer_video_technics), R.drawable.techniques, DrawerEntryEnum.VIDEO_TECHNICS));
			itemsVideo.add(new DrawerEntryItem(getString(R.string.drawer_marmiton_minute), R.drawable.minute, DrawerEntryEnum.MARMITON_MINUTE));
			itemsVideo.add(new DrawerEntryItem(getString(R.string.drawer_marmiton_youtube), R.drawable.youtube, DrawerEntryEnum.MARMITON_YOUTUBE));
			
			final ArrayList<Item> itemsServices = new ArrayList<Item>();
			itemsServices.add(new DrawerSectionItem(getString(R.string.drawer_services)));
			itemsServices.add(new DrawerEntryItem(getString(R.string.drawer_equivalency_guide), R.drawable.equivalence, DrawerEntryEnum.EQUIVALENCY_GUIDE));
			itemsServices.add(new DrawerEntryItem(getString(R.string.drawer_contact_us), R.drawable.contacter, DrawerEntryEnum.CONTACT_US));
			
			// Combined order is main, account, video, services: 7 + 6 + 4 + 3 = 20 rows before any
			// remote items are added.
			final ArrayList<Item> items = new ArrayList<Item>();
			items.addAll(itemsMain);
			items.addAll(itemsAccount);
			items.addAll(itemsVideo);
			items.addAll(itemsServices);
			
			// The callback below clears and refills this same list object, so the refresh depends
			// on the adapter reading from the list it was given.
			adapterDrawer = new DrawerBaseAdapter(getActivity(), items, currentViewType);
			mDrawerList.setAdapter(adapterDrawer);
			
			// The four section lists are captured by the callback, which edits them directly and
			// then rebuilds items from them.
			DrawerItemHelper.getInstance().loadAppSettingsItems(new DrawerItemHelper.AppSettingsLoadTaskListener() {

				@Override
				public void onAppSettingsItemsLoadFinish(ArrayList<AppSettingsItem> drawerWebItems) {
					// Cleared first so that re-adding the sections does not leave the fixed
					// entries in the list twice.
					items.clear();
					// With a null result the list is rebuilt from the unchanged sections, giving
					// the same 20 rows as before.
					if (drawerWebItems != null) {
						final Calendar today = Calendar.getInstance(Locale.getDefault());
						for (final AppSettingsItem itemVirtual : drawerWebItems) {
							// Only items whose date range includes today are inserted
							if (!today.before(itemVirtual.getStartDate()) && !today.after(itemVirtual.getEndDate())) {
								// A section value with no case here leaves the item out of every
								// list.
								switch (itemVirtual.getDrawerSection()) {
								case ACCOUNT:
									addAppSettingsItem(itemsAccount, itemVirtual);
									break;
								case MAIN:
									addAppSettingsItem(itemsMain, itemVirtual);
									break;
								case SERVICES:
									addAppSettingsItem(itemsServices, itemVirtual);
									break;
								case VIDEO:
									addAppSettingsItem(itemsVideo, itemVirtual);
									break;
								}
							}
						}
					}
					// Re-added in the same section order as the initial build, so remote items
					// only add rows and never reorder sections.
					items.addAll(itemsMain);
					items.addAll(itemsAccount);
					items.addAll(itemsVideo);
					items.addAll(itemsServices);
					// adapterDrawer was set before the request was made, so this guards only
					// against a callback arriving with the field cleared.
					if (adapterDrawer != null) {
						adapterDrawer.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	/**
	 * Index counts positions within one section list, header included. With a six-row account
	 * list, index 1 puts the item directly after the header, shifting the others down, while index
	 * 10 appends it at the end. Items are handled in arrival order, so a later insert at a lower
	 * index pushes earlier ones further down.
	 */
	private void addAppSettingsItem(final ArrayList<Item> items, final AppSettingsItem itemVirtual) {
		if (itemVirtual.getIndex() < items.size()) {
			items.add(itemVirtual.getIndex(), itemVirtual);
		} else {
			items.add(itemVirtual);
		}
	}

	/**
	 * Resolves the row at position, builds at most one Intent plus enter and exit animations, and
	 * pushes it through the host at the end. Animations stay 0 unless a branch sets the
	 * slide-from-bottom pair.
	 */
	private void onDrawerClick(int position) {
		Item selectedItem = (Item) mDrawerList.getAdapter().getItem(position);
		int inAnimation = 0;
		int outAnimation = 0;	
		Intent launchIntent = null;
		if (selectedItem != null && selectedItem instanceof DrawerEntryItem) {
			switch (((DrawerEntryItem) selectedItem).getDrawerEntry()) {
				case SEARCH:
					launchIntent = new Intent(getActivity(), MarmitonAdvancedSearchActivity.class);
					break;
				case HOME:
					AnalyticsTracker.sendEvent(getActivity(), 
								          "menu-action", 
								          "home-item-tapped", 
								          "home");
					// Tapping the entry for the current screen builds no Intent, so nothing is
					// pushed and the drawer just closes. FLAG_ACTIVITY_CLEAR_TOP makes an existing
					// HomeActivity in the task come forward with the activities above it finished.
					if (!(getActivity() instanceof HomeActivity)) {
						launchIntent = new Intent(getActivity(), HomeActivity.class); 
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					break; 
				case DAILY_PEPITES:
					AnalyticsTracker.sendEvent(getActivity(), 
									          "menu-action", 
									          "daily-deal-list-tapped", 
									          "daily-deal");
					launchIntent = new Intent(getActivity(), DealActivity.class);
					break;
				case DAILY_RECIPES:
					AnalyticsTracker.sendEvent(getActivity(), 
									          "menu-action", 
									          "daily-recipe-list-tapped", 
									          "last-recipes");
					// The daily-recipe screen receives a URL pattern, an empty id list and the
					// host's swipe info; the cast requires the host to be a SmartActivity.
					launchIntent = new Intent(getActivity(), RecipeActivity.class);
					final Bundle bundle = new Bundle();
					ArrayList<Integer> recipesId = new ArrayList<Integer>();
					bundle.putString("recipe_url_pattern", UrlGenerator.getDailyRecipesURL().toString());
					bundle.putBoolean("recipe_daily_recipe", true);
					bundle.putParcelable("recipe_smart_swipe_info", ((SmartActivity)getActivity()).getSmartInfo());
					bundle.putIntegerArrayList("recipes_id", recipesId);
					launchIntent.putExtras(bundle);
					break;
				case TOP_RECIPES:
					AnalyticsTracker.sendEvent(getActivity(), 
    										  "menu-action", 
    										  "all-top-tapped", 
    										  "top-recipes");
					if (!(getActivity() instanceof MarmitonTopRecipesListActivity)) {
						launchIntent = new Intent(getActivity(), MarmitonTopRecipesListActivity.class);
					}
					break;
				case CLASSICS_RECIPES:
					AnalyticsTracker.sendEvent(getActivity(), 
											          "menu-action", 
											          "all-must-tapped", 
											          "all-must-list");
					if (!(getActivity() instanceof MustListActivity)) {
						launchIntent = new Intent(getActivity(), MustListActivity.class);
					}
					break;
				case PHOTOS_RECIPES:
					AnalyticsTracker.sendEvent(getActivity(), 
											          "menu-action", 
											          "recipe-w-photos-tapped", 
											          "recipes-w-photos");
					// When no URL is produced the analytics event has still been sent, but
					// launchIntent stays null and nothing opens.
					final URL url = UrlGenerator.getPhotosRecipes();
					if (url != null) {
						launchIntent = new Intent(getActivity(), RecipesListActivity.class);
						final Bundle bundleIntent = new Bundle();
						bundleIntent.putString("recipes_list_url", url.toString());
						bundleIntent.putString("recipes_list_title", getString(R.string.activity_photos_recipes_title));
						launchIntent.putExtras(bundleIntent);
					}	
					break;
				case LAST_RECIPES:
					AnalyticsTracker.sendEvent(getActivity(), 
											          "menu-action", 
											          "last-recipes-tapped", 
											          "last-recipes");
					final URL urlListerecette = UrlGenerator.getLastRecipes();
					if (urlListerecette != null) {
						launchIntent = new Intent(getActivity(), RecipesListActivity.class);
						final Bundle bundleIntent = new Bundle();
						bundleIntent.putString("recipes_list_url", urlListerecette.toString());
						bundleIntent.putString("recipes_list_title", getString(R.string.activity_last_recipes_title));
						launchIntent.putExtras(bundleIntent);
					}	
					break;
				case MY_RECIPES:
					// Animations are set before the sign-in check, but on the unauthenticated path
					// launchIntent stays null, so they go unused. The host records
					// SignInForEnum.COOKBOOK so it knows what was requested when sign-in starts.
					if (!(getActivity() instanceof CookbookActivity)) {
						inAnimation = R.anim.push_from_bottom_in;
						outAnimation = R.anim.push_from_bottom_out;
						if (MarmitonApplication.getInstance().isAuthenticate()) {				
							launchIntent = new Intent(getActivity(), CookbookActivity.class);
							final Bundle mBundle = new Bundle();
							mBundle.putString("recipes_list_title", getString(R.string.activity_cookbook_title));
							launchIntent.putExtras(mBundle);
						} else {
							((DrawerActivity)getActivity()).setSignInForState(SignInForEnum.COOKBOOK);
							MarmitonApplication.getInstance().startSignInActivity(getActivity(), (DrawerActivity) getActivity());
						}
					}
					break;
				case MY_INGREDIENTS:
					if (!(getActivity() instanceof ShoppingListActivity)) {
						inAnimation = R.anim.push_from_bottom_in;
						outAnimation = R.anim.push_from_bottom_out;
						// Same pattern as MY_RECIPES, recording SHOPPING_LIST as the reason for
						// signing in.
						if (MarmitonApplication.getInstance().isAuthenticate()) {
							launchIntent = new Intent(getActivity(), ShoppingListActivity.class);
						} else {
							((DrawerActivity)getActivity()).setSignInForState(SignInForEnum.SHOPPING_LIST);
							MarmitonApplication.getInstance().startSignInActivity(getActivity(), (DrawerActivity) getActivity());
						}

					}
					break;
				case HISTORICAL:
					if (!(getActivity() instanceof HistoricalActivity)) {
						launchIntent = new Intent(getActivity(), HistoricalActivity.class);
					}
					break;
				case PARAMETERS:
					if (!(getActivity() instanceof ParameterActivity)) {
						inAnimation = R.anim.push_from_bottom_in;
						outAnimation = R.anim.push_from_bottom_out;
						launchIntent = new Intent(getActivity(), ParameterActivity.class);
					}
					break;
				case MY_ACCOUNT:
					// The host starts the account screen itself, so launchIntent stays null and
					// the final push is skipped.
					if (!(getActivity() instanceof MarmitonAccountActivity)) {
						((DrawerActivity) getActivity()).startMyAccountActivity();
					}
					break;
				case VIDEO_TECHNICS:
					if (!(getActivity() instanceof MarmitonVideoTechniquesListActivity)) {
						launchIntent = new Intent(getActivity(), MarmitonVideoTechniquesListActivity.class);
					}
					break;
				case MARMITON_MINUTE:
					if (!(getActivity() instanceof MarmitonMinuteListActivity)) {
						launchIntent = new Intent(getActivity(), MarmitonMinuteListActivity.class);
					}
					break;
				case MARMITON_YOUTUBE:
					final String redirectUrl = "https://video.example/channel/demo";
					AnalyticsTracker.sendEvent(getActivity(), 
									          "menu-action", 
									          "youtube-redirect", 
									          "menu");
					// ACTION_VIEW with an https URI lets the system pick an app able to open the
					// address. The host is then flagged with setStartActivityForResult(true).
					launchIntent = new Intent(Intent.ACTION_VIEW);
					launchIntent.setData(Uri.parse(redirectUrl));
					((DrawerActivity) getActivity()).setStartActivityForResult(true);
					break;
				case EQUIVALENCY_GUIDE:
					if (!(getActivity() instanceof EquivalencyGuideActivity)) {
						launchIntent = new Intent(getActivity(), EquivalencyGuideActivity.class);
					}
					break;
				case MORE_APPS:
					final String redirectUrlMoreApp = UrlGenerator.getMoreApp();
						launchIntent = new Intent(getActivity(), WebViewActivity.class);
						launchIntent.putExtra("webview_url", redirectUrlMoreApp);
						launchIntent.putExtra("webview_title", getString(R.string.more_applications));
						// The webview mode travels as an enum ordinal, so WebViewActivity must map
						// it back with the same DrawerVirtualEnum ordering.
						launchIntent.putExtra("webview_type", DrawerVirtualEnum.LIGHT_WEBVIEW.ordinal());
					break;
				case CONTACT_US:
					// Without an authenticated user, or when the user has no pseudo, the anonymous
					// label from resources is put in the message.
					String pseudo = null;
					if (MarmitonApplication.getInstance().isAuthenticate()) {
						pseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
					}
					if (pseudo == null) {
						pseudo = getString(R.string.activity_contact_us_user_anonymous);	
					}			 
					final Intent email = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type narrows the share targets to email-capable apps.
					email.setType("message/rfc822");

					final String[] emails = { getString(R.string.activity_contact_us_marmiton_email) };
					email.putExtra(Intent.EXTRA_EMAIL, emails);

					email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.activity_contact_us_email_title));

					final String regid = MarmitonApplication.getInstance().getRegistrationId();
					final String versionName = MarmitonApplication.getInstance().getVersionName();
					// The format string resource must hold four placeholders, in this order:
					// device model with OS release such as "Pixel (13)", pseudo, registration id
					// and version name.
					email.putExtra(Intent.EXTRA_TEXT,
								   String.format(getString(R.string.marmiton_email_msg),
												 Build.MODEL + " (" + Build.VERSION.RELEASE + ")",
												 pseudo,
												 regid, 
												 versionName));

					AnalyticsTracker.sendScreen(getActivity(), "contact-us");
					// This Intent is started directly through a chooser rather than the final
					// push, so launchIntent stays null for this branch.
					startActivity(Intent.createChooser(email, getString(R.string.contact_us)));
					((DrawerActivity) getActivity()).setStartActivityForResult(true);
					break;
				default:
					break;
			}
		} else if (selectedItem instanceof AppSettingsItem) {
			switch (((AppSettingsItem) selectedItem).getDrawerVirtual()) {
			case EXTERNAL:
				final String redirectUrl = ((AppSettingsItem) selectedItem).getExtra();
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(redirectUrl));
				break;
			case DEEPLINK:
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(((AppSettingsItem) selectedItem).getExtra()));
				break;
			case ACTIVITY:
				final String className = ((AppSettingsItem) selectedItem).getExtra();
				try {
					// Class.forName needs a fully qualified class name. If none is found the stack
					// trace is printed, launchIntent stays null and no screen opens.
					Class<?> clazz = Class.forName(className);
					launchIntent = new Intent(getActivity(), clazz);
				} catch (final ClassNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case LIGHT_WEBVIEW:
				final String redirectUrlLightWebview = ((AppSettingsItem) selectedItem).getExtra();
				launchIntent = new Intent(getActivity(), WebViewActivity.class);
				launchIntent.putExtra("webview_ga_screen", ((AppSettingsItem) selectedItem).getTag());
				launchIntent.putExtra("webview_url", redirectUrlLightWebview);
				launchIntent.putExtra("webview_title", getString(com.calvifen.common.R.string.app_name));
				// LIGHT_WEBVIEW and FULL_WEBVIEW build the same extras and differ only in this
				// ordinal.
				launchIntent.putExtra("webview_type", ((AppSettingsItem) selectedItem).getDrawerVirtual().ordinal());
				break;
			case FULL_WEBVIEW:
				final String redirectUrlFullWebview = ((AppSettingsItem) selectedItem).getExtra();
				launchIntent = new Intent(getActivity(), WebViewActivity.class);
				launchIntent.putExtra("webview_url", redirectUrlFullWebview);
				launchIntent.putExtra("webview_ga_screen", ((AppSettingsItem) selectedItem).getTag());
				launchIntent.putExtra("webview_title", getString(com.calvifen.common.R.string.app_name));
				launchIntent.putExtra("webview_type", ((AppSettingsItem) selectedItem).getDrawerVirtual().ordinal());
				break;
			default:
				break;
			}
			// The tag doubles as the analytics action, so a row with an empty tag opens its target
			// without sending an event.
			if (!TextUtils.isEmpty(((AppSettingsItem) selectedItem).getTag())) {
				AnalyticsTracker.sendEvent(getActivity(), 
						          "menu-action", 
						          ((AppSettingsItem) selectedItem).getTag(), 
						          "menu");
			}
		} else {	
    		// Reached for any row that is neither kind of entry, such as a DrawerSectionItem
    		// header.
    		AnalyticsTracker.sendEvent(getActivity(), 
    								  "menu-action", 
    								  "swipe-back", 
    								  "menu");
		}
		// Every branch that leaves launchIntent null, whether already on the screen, waiting for
		// sign-in, a missing URL or class, or a direct start, ends here without pushing.
		if (launchIntent != null) {
			((DrawerActivity) getActivity()).pushIntentWithAnimation(launchIntent, inAnimation, outAnimation);
		}
	}
}
