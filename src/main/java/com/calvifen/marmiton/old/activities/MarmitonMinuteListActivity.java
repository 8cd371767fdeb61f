/*
 * Shows a list of short video categories fetched by a background request, and surrounds it with a
 * header banner ad, two full-screen ads and an audience-measure call. On creation it starts the
 * request. endOperation receives the categories and ad placement identifiers, fills the list,
 * rebuilds every ad view, and schedules a refresh unlock ten seconds later. The lifecycle methods
 * use shared flags (fromBackground, useWakeUpId, goToNextPage, callNetMetrix) to choose which ad
 * to load on each return to the screen. Tapping a non-scrolling gallery cell opens the video
 * screen with the cell's URL and an ad descriptor built from the identifiers.
 */
package com.calvifen.marmiton.old.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvifen.android.world.converter.AufConverter;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.object.Smart;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.datas.BannerView;
import com.calvifen.cookingApps.datas.InterstitialView;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.VideoActivity;
import com.calvifen.marmiton.old.adapter.MarmitonMinuteAdapter;
import com.calvifen.marmiton.old.adapter.MarmitonMinuteVideoAdapter;
import com.calvifen.marmiton.old.background_task.MarmitonMinuteTask;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.component.MarmitonListActivity;
import com.calvifen.marmiton.old.component.MarmitonMinuteGallery;
import com.calvifen.marmiton.old.datas.MinuteMarmitonCategory;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.NetMetrix;
import com.calvifen.marmiton.util.SmartHelper;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;

/**
 * Receives request results through endOperation and can act as the list's click listener, although
 * onCreate and endOperation install their own listeners.
 */
public class MarmitonMinuteListActivity extends MarmitonListActivity implements
		RequestTask.RequestTaskDelegate, AdapterView.OnItemClickListener {
	/**
	 * Spinner shown while a request runs; the code checks it for null before each use.
	 */
	protected ProgressBar pBar = null;
	/**
	 * Latest request; onDestroy sets it to null so that a result arriving afterwards is ignored by
	 * endOperation.
	 */
	protected RequestTask task = null;

	/**
	 * Gates the refresh menu item; false during a load and for ten seconds after its result.
	 */
	protected boolean canRefresh = true;
	protected Handler handler = null;
	/**
	 * Pending unlock of canRefresh, kept so onDestroy can cancel it on the handler.
	 */
	protected Runnable currentRunnable = null;

	/**
	 * Set once a category list has been shown, so a failed refresh can bring the previous list
	 * back instead of leaving it hidden.
	 */
	protected boolean listHasBeenSuccessFullyInit = false;

	/**
	 * Ad placement values from the request: entries 2, 4 and 6 are parsed as integers, while 5 and
	 * 7 are passed as strings. Null until a result with ad information arrives.
	 */
	protected String[] smartIdentifiers = null;
	protected boolean clickOnSmartAdvertisement = false;
	protected boolean wakeUpInterstitialPreviouslyLoaded = false;
	protected LinearLayout expandLayoutContainer = null;
	protected LinearLayout marmitonMinuteListHeaderMasterLayout = null;

	protected BannerView mBannerView = null;
	protected InterstitialView mInterstitialView = null;

	protected SASAdView.AdResponseHandler topBannerResponseHandler = null;
	protected SASAdView.AdResponseHandler interstitialResponseHandler = null;

	/**
	 * When set, an opened ad does not skip the reload in manageAdvertisementInOnResume; the flag
	 * is cleared there.
	 */
	protected boolean goToNextPage = false;
	// Permet de savoir si l'on est passe en arriere plan et si la publicit
	// n'a pas encore ete lance
	protected boolean fromBackground = false;
	/**
	 * Both flags are reset to false before each interstitial load; the ad callbacks also change
	 * interstitielLoaded.
	 */
	protected boolean expandLoaded = false;
	protected boolean interstitielLoaded = false;
	protected InterstitialView wakeUpInterstitialView = null;
	protected SASAdView.OnStateChangeListener interstitialStateChangeListener = null;
	// Net metrix
	private NetMetrix netMetrix;

	/**
	 * Recomputed on each resume; false when the screen returns from a started-for-result activity,
	 * which skips the NetMetrix call.
	 */
	private boolean callNetMetrix = true;

	// WakeUp Intersticiel
	private boolean useWakeUpId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Refresh stays locked until the first load's ten-second delay has passed.
		super.onCreate(savedInstanceState);
		handler = new Handler();
		canRefresh = false;
		setContentView(R.layout.marmiton_minute_layout);

		// Same video-opening logic as endOperation and onItemClick; only taps on a gallery that is
		// not mid-scroll open a video.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {

				if (adapterView instanceof MarmitonMinuteGallery
						&& !((MarmitonMinuteGallery) adapterView)
								.getIsScrolling()) {
					MarmitonMinuteVideoAdapter.MarmitonMinuteVideoHolder mMVH = (MarmitonMinuteVideoAdapter.MarmitonMinuteVideoHolder) v
							.getTag();

					String videoURL = mMVH.getVideoURL();

					if (videoURL != null) {
						Intent i = new Intent(MarmitonMinuteListActivity.this,
								VideoActivity.class);
						// Index 5 gives the default ad descriptor and index 7 its target; this
						// assumes the request has already filled smartIdentifiers.
						Smart smart = SmartHelper
								.createDefaultSmart(smartIdentifiers[5]);
						smart.setTarget(smartIdentifiers[7]);
						Bundle bundle = new Bundle();
						bundle.putString("video_url", videoURL);
						bundle.putParcelable("video_smart", smart);
						i.putExtras(bundle);
						pushIntentWithAnimation(i, 0, 0);
					}
				}
			}
		});

		expandLayoutContainer = (LinearLayout) findViewById(R.id.marmiton_minute_expand_layout);
		// An empty header is added before any adapter is set; the banner is attached to it later,
		// so the ad scrolls with the list.
		marmitonMinuteListHeaderMasterLayout = new LinearLayout(this);
		marmitonMinuteListHeaderMasterLayout
				.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// L'en-tête accueille la bannière publicitaire
		getListView().addHeaderView(marmitonMinuteListHeaderMasterLayout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.marmiton_minute_short));

		pBar = (ProgressBar) findViewById(R.id.MinuteMarmitonProgressBar);
		// Footer view
		LinearLayout l = new LinearLayout(this);
		l.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				AufConverter.dpToPx(this, 20.0F)));
		getListView().addFooterView(l);
		// The list stays hidden until endOperation has something to show.
		getListView().setVisibility(View.GONE);
		task = new MarmitonMinuteTask(this, this, MConfig.getInstance(this)
				.getMarmitonMinuteURL());
		task.execute();
		netMetrix = new NetMetrix(getApplicationContext());
	}

	/**
	 * Each existing ad view sees the key first. Back then closes the screen with no transition
	 * animation and counts as handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {

		if (mBannerView != null) {
			mBannerView.handleKeyUpEvent(keyCode, event);
		}

		if (mInterstitialView != null) {
			mInterstitialView.handleKeyUpEvent(keyCode, event);
		}

		if (wakeUpInterstitialView != null) {
			wakeUpInterstitialView.handleKeyUpEvent(keyCode, event);
		}

		boolean handled;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			handled = true;

		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is refresh and id 0 is search; both use order 0 and have an icon but no title.
		MenuItem refreshItem = menu.add(0, 1, 0, "");
		refreshItem.setIcon(R.drawable.icon_refresch);
		MenuItemCompat.setShowAsAction(refreshItem,
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem searchItem = menu.add(0, 0, 0, "");
		searchItem.setIcon(R.drawable.icon_search);
		MenuItemCompat.setShowAsAction(searchItem,
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			MCommon.pushIntentWithAnimation(this, new Intent(this,
					MarmitonAdvancedSearchActivity.class), R.anim.push_left_in,
					com.calvifen.common.sharing.R.anim.push_left_out);
			break;
		case 1:
			// Ignores taps during a load or within ten seconds of its result. The spinner is
			// shown, the expand area and list are hidden, and a new request replaces task.
			if (canRefresh) {
				canRefresh = false;
				if (pBar != null) {
					pBar.setVisibility(View.VISIBLE);
				}
				expandLayoutContainer.setVisibility(View.GONE);
				getListView().setVisibility(View.INVISIBLE);

				task = new MarmitonMinuteTask(this, this, MConfig.getInstance(
						this).getMarmitonMinuteURL());
				task.execute();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Permet de gerer tout ce qui concerne l'application lancé et
		// l'application en arrere plan
		callNetMetrix = true;
		// startActivityForResult is inherited state; when set, this resume skips the NetMetrix
		// call.
		if (startActivityForResult) {
			callNetMetrix = false;
		}
		MarmitonApplication app = (MarmitonApplication) getApplicationContext();
		boolean wakeUpIntersticial = app != null
				&& app.isApplicationInBackground();
		boolean launchIntersticial = app != null
				&& app.isApplicationLaunched();
		// useWakeUpId is false only when the app reports itself launched and not in background.
		// For example launched=true, background=false gives false, and every other pair gives
		// true, so the fixed placement string is used.
		useWakeUpId = true;

		if (launchIntersticial && !wakeUpIntersticial) {
			useWakeUpId = false;
		}

		app.setApplicationInBackground(false);
		// The ad step runs after the superclass resume, which for a restart follows onRestart,
		// where fromBackground has already been set.
		super.onResume();
		AnalyticsTracker.sendScreen(this, "minute-marmiton");
		manageAdvertisementInOnResume();
		Intent intent = getIntent();

		// A launch from a notification is reported once. Removing messageID and fromPush means
		// later resumes with the same intent no longer match.
		if (intent.hasExtra("messageID")
				|| (intent.hasExtra("batchPushPayload") && intent
						.hasExtra("fromPush"))) {

			AnalyticsManager.getInstance().onLaunchFromNotification(
					getApplicationContext(),
					getString(R.string.auf_notification_marmitonminutelist),
					null);
			intent.removeExtra("messageID");
			intent.removeExtra("fromPush");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On each pause, MCommon is told the application may be closing.
		MCommon.handleApplicationClosing(getApplicationContext());
		manageAdvertisementInOnPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// fromBackground is computed before the shared background flag is cleared, because that
		// computation reads it.
		manageAdvertisementInOnRestartAdvertisement();
		MCommon.applicationOnBackground = false;
	}

	@Override
	public void onDestroy() {
		// Clearing task makes any late endOperation call return at once.
		task = null;
		if (currentRunnable != null) {
			handler.removeCallbacks(currentRunnable);
		}
		getListView().setAdapter(null);

		if (mBannerView != null) {
			mBannerView.onDestroy();
		}
		if (mInterstitialView != null) {
			mInterstitialView.onDestroy();
		}
		if (wakeUpInterstitialView != null) {
			wakeUpInterstitialView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Runs from the handler ten seconds after a result, re-enabling the refresh item.
	 */
	protected void reinitCanRefresh() {
		canRefresh = true;
		currentRunnable = null;
	}

	/**
	 * Only restores the view if an earlier load succeeded; otherwise the list stays hidden after a
	 * failed first load.
	 */
	protected void showPreviousContent() {
		if (listHasBeenSuccessFullyInit) {
			if (pBar != null) {
				pBar.setVisibility(View.GONE);
			}
			getListView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void endOperation(RequestTask task) {
		// A null field means the activity was destroyed, so the result is dropped.
		if (this.task == null) {
			return;
		}
		if (task != null) {
			// récupérer les infos
			ArrayList<MinuteMarmitonCategory> cats = (ArrayList<MinuteMarmitonCategory>) task
					.getContent();
			// Ads are rebuilt from the new identifiers even when the category list is null.
			smartIdentifiers = task.getSmartAdInformation();
			manageAdvertisementInEndTaskOperation();
			if (cats != null) {
				listHasBeenSuccessFullyInit = true;
				ListView l = getListView();
				// The adapter is reset to null before the new one is set, so a refresh replaces
				// rather than reuses the old adapter.
				l.setAdapter(null);
				l.setAdapter(new MarmitonMinuteAdapter(this, 0, cats));
				l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View v,
							int position, long id) {

						if (adapterView instanceof MarmitonMinuteGallery
								&& !((MarmitonMinuteGallery) adapterView)
										.getIsScrolling()) {
							MarmitonMinuteVideoAdapter.MarmitonMinuteVideoHolder mMVH = (MarmitonMinuteVideoAdapter.MarmitonMinuteVideoHolder) v
									.getTag();

							String videoURL = mMVH.getVideoURL();

							if (videoURL != null) {
								Intent i = new Intent(
										MarmitonMinuteListActivity.this,
										VideoActivity.class);
								Smart smart = SmartHelper
										.createDefaultSmart(smartIdentifiers[5]);
								smart.setTarget(smartIdentifiers[7]);
								Bundle bundle = new Bundle();
								bundle.putString("video_url", videoURL);
								bundle.putParcelable("video_smart", smart);
								i.putExtras(bundle);
								pushIntentWithAnimation(i, 0, 0);
							}
						}
					}
				});
				l.setVisibility(View.VISIBLE);
			} else {
				showPreviousContent();
				Toast.makeText(this, task.getMsgException(), Toast.LENGTH_LONG)
						.show();
			}

		} else {
			showPreviousContent();
			Toast.makeText(this, getString(R.string.internal_error),
					Toast.LENGTH_LONG).show();
		}
		// The spinner is hidden and the refresh unlock is scheduled on every path, success or
		// failure.
		if (pBar != null) {
			pBar.setVisibility(View.GONE);
		}
		currentRunnable = new Runnable() {

			@Override
			public void run() {
				reinitCanRefresh();
			}
		};
		// The delay is 10000 ms, so refresh becomes available ten seconds after this result.
		handler.postDelayed(currentRunnable, 10000);

	}

	/**
	 * Same behaviour as the listeners set in onCreate and endOperation.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		if (adapterView instanceof MarmitonMinuteGallery
				&& !((MarmitonMinuteGallery) adapterView).getIsScrolling()) {
			MarmitonMinuteVideoAdapter.MarmitonMinuteVideoHolder mMVH = (MarmitonMinuteVideoAdapter.MarmitonMinuteVideoHolder) v
					.getTag();

			String videoURL = mMVH.getVideoURL();

			if (videoURL != null) {
				Intent i = new Intent(this, VideoActivity.class);
				Smart smart = SmartHelper
						.createDefaultSmart(smartIdentifiers[5]);
				smart.setTarget(smartIdentifiers[7]);
				Bundle bundle = new Bundle();
				bundle.putString("video_url", videoURL);
				bundle.putParcelable("video_smart", smart);
				i.putExtras(bundle);
				pushIntentWithAnimation(i, 0, 0);
			}
		}
	}

	/**
	 * Does nothing when the result carried no ad identifiers. Otherwise it destroys the three
	 * previous ad views, creates new ones, wires their listeners, adds the banner to the list
	 * header, loads the interstitial and the banner, and calls NetMetrix.
	 */
	protected void manageAdvertisementInEndTaskOperation() {
		// Condition afin d'être certain que les identifiants de Smart soient
		// valides

		if (smartIdentifiers != null) {

			// initialisation des bannières et interstitiel
			if (mBannerView != null) {
				// The old banner is detached from the header before a new one is added, so only
				// one banner sits in the header.
				marmitonMinuteListHeaderMasterLayout.removeView(mBannerView);
				mBannerView.onDestroy();
			}
			if (mInterstitialView != null) {
				mInterstitialView.onDestroy();
			}
			if (wakeUpInterstitialView != null) {
				wakeUpInterstitialView.onDestroy();
			}
			mBannerView = new BannerView(this);
			mInterstitialView = new InterstitialView(this);
			wakeUpInterstitialView = new InterstitialView(this);

			// One listener is shared by both full-screen ads; an event of type 2 marks the
			// interstitial as not loaded.
			interstitialStateChangeListener = new SASAdView.OnStateChangeListener() {

				@Override
				public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
					switch (stateChangeEvent.getType()) {
					case 2:
						interstitielLoaded = false;
						break;

					default:
						break;
					}

				}

			};

			mInterstitialView
					.addStateChangeListener(interstitialStateChangeListener);

			mInterstitialView.setLoaderView(null);

			wakeUpInterstitialView
					.addStateChangeListener(interstitialStateChangeListener);

			wakeUpInterstitialView.setLoaderView(null);

			/**
			 * Cette action sera lancé quand la publicité se lance
			 */
			interstitialResponseHandler = new SASAdView.AdResponseHandler() {

				@Override
				public void adLoadingCompleted(SASAdElement adElement) {

				}

				// A failed load sets interstitielLoaded to true.
				@Override
				public void adLoadingFailed(Exception e) {
					interstitielLoaded = true;
				}
			};

			topBannerResponseHandler = new SASAdView.AdResponseHandler() {

				@Override
				public void adLoadingCompleted(SASAdElement adElement) {

					// Visibility changes are posted to the UI thread, whatever thread the ad
					// library calls back on. A null check guards against a banner released in the
					// meantime.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mBannerView != null) {
								marmitonMinuteListHeaderMasterLayout
										.setVisibility(View.VISIBLE);
								mBannerView.setVisibility(View.VISIBLE);
							}

						}
					});

				}

				@Override
				public void adLoadingFailed(Exception e) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mBannerView != null) {
								marmitonMinuteListHeaderMasterLayout
										.setVisibility(View.GONE);

								mBannerView.setVisibility(View.GONE);
							}
						}
					});

				}
			};

			/**
			 * Ajout de la bannière Smart Advertisement
			 */

			int dpHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
							.getDisplayMetrics());

			// dp to px
			int dpPadding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());

			mBannerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));

			// The banner listener returns for every event type.
			mBannerView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

				@Override
				public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {

					switch (stateChangeEvent.getType()) {
					default:
						return;
					}

				}
			});
			// BannerView faisant partie de l'HeaderView, ainsi, à partir de
			// maintenant cet adView sera bien positionné au sein de la
			// ListView.
			marmitonMinuteListHeaderMasterLayout.addView(mBannerView);

			/**
			 * Chargement de la pub Interstiels
			 * 
			 */
			try {

				// The interstitial uses entry 6 as an integer, either the fixed string or entry 5,
				// entry 2 as an integer, and entry 7. Parsing needs those entries to be integer
				// text.
				if (mInterstitialView != null && smartIdentifiers != null
						&& MCommon.smartHackCondition(smartIdentifiers)) {

					interstitielLoaded = false;
					expandLoaded = false;
					mInterstitialView.loadAd(Integer
							.parseInt(smartIdentifiers[6]),
							(useWakeUpId) ? "322632" : smartIdentifiers[5],
							Integer.parseInt(smartIdentifiers[2]), true,
							smartIdentifiers[7], interstitialResponseHandler);
				}
			} catch (NullPointerException err) {

			}

			/**
			 * Chargement de la pub Smart Advertisement
			 */
			try {

				// The banner is hidden before loading and shown again only by adLoadingCompleted;
				// loading happens only while the inherited running flag is true.
				if (mBannerView != null && running) {
					marmitonMinuteListHeaderMasterLayout
							.setVisibility(View.GONE);
					mBannerView.setVisibility(View.GONE);
				}
				if (mBannerView != null && smartIdentifiers != null
						&& MCommon.smartHackCondition(smartIdentifiers)
						&& running) {
					// The banner load uses entry 4 where the interstitial uses entry 2, and passes
					// false where the interstitial passes true.
					mBannerView.loadAd(
							Integer.parseInt(smartIdentifiers[6]),
							smartIdentifiers[5],
							Integer.parseInt(smartIdentifiers[4]), false,
							smartIdentifiers[7], topBannerResponseHandler);
				}
			} catch (NullPointerException err) {

			}
			// Net metrix
			if (callNetMetrix && smartIdentifiers != null && netMetrix != null) {
				netMetrix.onResume(Integer.parseInt(smartIdentifiers[6]),
						smartIdentifiers[5], smartIdentifiers[7]);
			}
		}

	}

	/**
	 * fromBackground is true only when the app was flagged as backgrounded and no ad view reports
	 * being opened, so returning from an ad does not count as a wake-up.
	 */
	protected void manageAdvertisementInOnRestartAdvertisement() {
		// Permet de savoir si l'on est passé dans l'arriere plan ou non
		if (MCommon.applicationOnBackground && !advertisementHasBeenOpened()) {
			fromBackground = true;
		} else {
			fromBackground = false;
		}
		clickOnSmartAdvertisement = false;
	}

	/**
	 * False whenever any of the three ad views is still null, for example before the first request
	 * result.
	 */
	protected boolean advertisementHasBeenOpened() {
		return mInterstitialView != null
				&& mBannerView != null
				&& wakeUpInterstitialView != null
				&& ((mInterstitialView.isAdWasOpened())
						|| (mBannerView.isAdWasOpened()) || (wakeUpInterstitialView
							.isAdWasOpened()));
	}

	/**
	 * The choice depends on the flags. If an ad was just opened without goToNextPage, no ad loads.
	 * Otherwise, when the screen did not come from background or screen-off, the interstitial and
	 * banner reload. When it came from background, only the wake-up interstitial loads. On the
	 * first resume the ad views are still null, so ad loading is left to endOperation.
	 */
	protected void manageAdvertisementInOnResume() {
		clickOnSmartAdvertisement = advertisementHasBeenOpened();

		// Nothing reloads here, so returning from a tapped ad does not show another one.
		if (clickOnSmartAdvertisement && !goToNextPage) {
			// Nothing to do -> the advertisement has been opened just before
		} else {
			if (!fromBackground) {
				// On doit tester l'eventualitée ou le screen est allumé
				if (!isComeFromScreenOff()) {
					try {
						if (mInterstitialView != null
								&& smartIdentifiers != null
								&& MCommon
										.smartHackCondition(smartIdentifiers)) {

							interstitielLoaded = false;
							expandLoaded = false;
							mInterstitialView.loadAd(
									Integer.parseInt(smartIdentifiers[6]),
									(useWakeUpId) ? "322632"
											: smartIdentifiers[5], Integer
											.parseInt(smartIdentifiers[2]),
									true, smartIdentifiers[7],
									interstitialResponseHandler);

						}
					} catch (NullPointerException e) {

					}
					try {

						if (mBannerView != null) {
							marmitonMinuteListHeaderMasterLayout
									.setVisibility(View.GONE);
							mBannerView.setVisibility(View.GONE);
						}
						if (mBannerView != null && smartIdentifiers != null
								&& MCommon.smartHackCondition(smartIdentifiers)
								&& running) {
							mBannerView.loadAd(Integer
									.parseInt(smartIdentifiers[6]),
									smartIdentifiers[5], Integer
											.parseInt(smartIdentifiers[4]),
									false, smartIdentifiers[7],
									topBannerResponseHandler);
						}
					} catch (NullPointerException e) {

					}
				}

			} else {

				// This branch reads smartIdentifiers without a null check and relies on the
				// wake-up view existing only after identifiers were received.
				if (wakeUpInterstitialView != null) {
					wakeUpInterstitialView.loadAd(
							Integer.parseInt(smartIdentifiers[6]),
							(useWakeUpId) ? "322632" : smartIdentifiers[5],
							Integer.parseInt(smartIdentifiers[2]), true,
							smartIdentifiers[7], interstitialResponseHandler);
				}
			}
			if (goToNextPage) {
				goToNextPage = false;
			}
		}

		// Net metrix
		if (callNetMetrix && smartIdentifiers != null && netMetrix != null) {
			netMetrix.onResume(Integer.parseInt(smartIdentifiers[6]),
					smartIdentifiers[5], smartIdentifiers[7]);
		}

		// Clear each view's opened status so the next resume does not read a stale click.
		if (wakeUpInterstitialView != null) {
			wakeUpInterstitialView.resetStatusOnClic();
		}
		if (mInterstitialView != null) {
			mInterstitialView.resetStatusOnClic();
		}
		if (mBannerView != null) {
			mBannerView.resetStatusOnClic();
		}
		// These resets run on every path, so each flag describes only the current resume.
		fromBackground = false;
		clickOnSmartAdvertisement = false;
		resetComeFromScreenOff();
	}

	protected void manageAdvertisementInOnPause() {
	}

}
