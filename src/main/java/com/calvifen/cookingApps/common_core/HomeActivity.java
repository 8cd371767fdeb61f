/*
 * Builds the home screen as a list: a search field as header, the home recipes from the shared
 * MCommon store as rows, and "last recipes" and "random recipe" rows as footers, all styled
 * through a RessourceIdentifiers supplied by the subclass. On creation it also handles a launch
 * coming from a push notification, forwarding to a recipe or news screen and reporting the message
 * back through MConfig. On resume it may start a HomeRecipeTask, and endOperation rebuilds the
 * adapter from the refreshed data. The manageAdvertisementIn* hooks are called from the matching
 * lifecycle methods for subclasses to fill in. Destruction frees the shared singletons.
 */
package com.calvifen.cookingApps.common_core;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.marmiton.old.SoundManager;
import com.calvifen.cookingApps.adapter.HomeListAdapter;
import com.calvifen.cookingApps.background_task.HomeRecipeTask;
import com.calvifen.cookingApps.background_task.RequestTask;
import com.calvifen.cookingApps.common.AuthentificationHelper;
import com.calvifen.cookingApps.common.AuthentificationHelperDelegate;
import com.calvifen.cookingApps.common.MCommon;
import com.calvifen.cookingApps.common.MConfig;
import com.calvifen.cookingApps.common.MIntent;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common.MThreadExecutor;
import com.calvifen.cookingApps.common.RecipeCacheManager;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.cookingApps.common_core.utils.NotificationDialogManager;
import com.calvifen.cookingApps.common_core.utils.RessourceIdentifiers;
import com.calvifen.cookingApps.common_core.utils.ShakeListener;
import com.calvifen.cookingApps.datas.Recipe;
import com.markupartist.android.widget.ActionBar;

import java.net.URL;

public abstract class HomeActivity extends ShakingListActivity implements AuthentificationHelperDelegate, RequestTask.RequestTaskDelegate {

    public static boolean launchFromSplashScreen = false;

    /**
     * Starts from the static shared instance; onCreate replaces it with the subclass's own
     * identifiers before anything reads it.
     */
    protected RessourceIdentifiers internationalIdentifier = RessourceIdentifiers.getMyResourceIdentifiers();
    protected View footerUp = null;
    protected View footerDown = null;
    protected View header = null;
    protected EditText editText = null;
    protected Handler handler = null;
    /**
     * True once the search field's initial text has been cleared on first focus; onCreate and
     * onResume set it back to false so the next focus clears it again.
     */
    protected boolean hasClearText = false;
    protected HomeListAdapter adapter = null;
    /**
     * Stays null until a HomeRecipeTask finishes; endOperation then fills it from the task and
     * hands it to the new adapter.
     */
    protected String[] smartIdentifiers = null;
    protected boolean wakeUpInterstitialPreviouslyLoaded = false;
    /**
     * Only reset here, through reinitClickOnSmart, before a list row or an action-bar intent is
     * used.
     */
    protected boolean clickOnSmartAdvertisement = false;

    protected RelativeLayout mainLayout = null;
    protected LinearLayout bottomAdLayout = null;
    protected LinearLayout topAdLayout = null;
    protected RelativeLayout homeTopAdContainer = null;

    protected boolean comeFromNotif = false;

    /**
     * Non-null only while a home refresh is running; onResume starts a task only when this is
     * null, and endOperation clears it, so at most one task runs at a time.
     */
    protected HomeRecipeTask h_task = null;
    protected NotificationDialogManager nManager = null;
    /**
     * Set in onDestroy so that a task finishing later does not rebuild the list of a dead
     * activity.
     */
    private boolean destroyed = false;

    abstract protected RessourceIdentifiers getMyResourceIdentifiers();

	/**
	 * Builds the intent once, at action-bar setup time, and resets the advertisement-click flag as
	 * a side effect.
	 */
	private Intent pushExtraMenu() {
        reinitClickOnSmart();
        return MIntent.goToExtraMenu(this);
	}

    private Intent pushSearch() {
        reinitClickOnSmart();
        return MIntent.goToDetailSearch(this);
    }

    protected void reinitClickOnSmart() {
        clickOnSmartAdvertisement = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so anything the superclass does with it during creation
        // already sees true.
        incrementeAppiRater = true;

        // Taken from the subclass before super.onCreate, so every later step in this method and in
        // the superclass uses the subclass's identifiers.
        internationalIdentifier = getMyResourceIdentifiers();
        super.onCreate(savedInstanceState);
        MCommon.homeHasBeenLoaded = true;
        SoundManager.initSoundManager(getApplicationContext());

        handler = new Handler();

        // Read before the layout is set; these recipes become the initial adapter content at the
        // end of this method.
        Recipe[] recipes = MCommon.getInstance(this).getHomeRecipesArray(this);

        isShakeable = MCommon.isShakeable(this);
        MCommon.setThumbnailDefaultPicture(this);

        this.setContentView(R.layout.home);
        mainLayout = (RelativeLayout)findViewById(R.id.homeMainLayout);
        bottomAdLayout = (LinearLayout)findViewById(R.id.homeMainContentLayout);
        homeTopAdContainer = (RelativeLayout)findViewById(R.id.homeTopBannerLayout);
        topAdLayout = (LinearLayout)findViewById(R.id.home_top_banner);

        ActionBar actionBar = (ActionBar)findViewById(R.id.HomeActionbar);

        // The custom action bar is filled only when the identifiers ask for it; otherwise the bar
        // is hidden.
        if (internationalIdentifier != null && internationalIdentifier.shouldUseCommonCoreActionBar()) {
            if (actionBar != null) {
                Resources res = getResources();

                int myImageIdentifier = 0;
                if (internationalIdentifier != null)
                    myImageIdentifier = internationalIdentifier.getActionBarDrawableBackground();

                Drawable drawable = null;
                // Resource id 0 is never valid, so no drawable is loaded and nothing is added to
                // the action bar when no background is configured.
                if (myImageIdentifier != 0)
                    drawable = res.getDrawable(myImageIdentifier);

                    if (drawable != null) {

                        ImageView imgV = new ImageView(this);

                        imgV.setBackgroundDrawable(drawable);
                        actionBar.addView(imgV);

                        // The extra-menu and search actions are added only when a background image
                        // was found and added first, so the image sits at the start of the bar.
                        if (internationalIdentifier != null) {
                            ActionBar.IntentAction extraMenuAction = new ActionBar.IntentAction(this,
                                    pushExtraMenu(), internationalIdentifier.getExtraMenuIconIdentifier());
                            actionBar.addAction(extraMenuAction);

                            ActionBar.IntentAction searchAction = new ActionBar.IntentAction(this,
                                    pushSearch(), internationalIdentifier.getSearchIconIdentifier());
                            actionBar.addAction(searchAction);
                        }
                    }

            }
        } else {
            actionBar.setVisibility(View.GONE);
        }

        manageAdvertisementInOnCreate();

        hasClearText = false;
        // The header, footers and adapter are created here and attached before setListAdapter,
        // which older platform versions require for header and footer views.
        header = getLayoutInflater().inflate(R.layout.home_search_cell, null);
        if (header != null) {
            header.setBackgroundDrawable(getResources().getDrawable((internationalIdentifier != null) ? internationalIdentifier.getHomeSearchCellBackgroundDrawableIdentifier() : 0));
            editText = (EditText)header.findViewById(R.id.HomeEditTextViewCell);
            if (editText != null) {

                if (internationalIdentifier != null)
                    editText.setBackgroundResource(internationalIdentifier.getEditTextBackgroundIdentifier());

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Clears the field only on the first focus after creation or resume,
                            // so text the user typed is kept on later focus changes.
                            if (!hasClearText) {
                                hasClearText = true;
                                editText.setText("");

                            }
                        }
                    }
                });

                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean ret = false;
                        // Accepts the usual keyboard submit actions, including UNSPECIFIED, which
                        // hardware Enter typically sends.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId == EditorInfo.IME_ACTION_NEXT ||
                                actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

                            // An empty field falls through and returns false, leaving the event to
                            // the default handling.
                            if (!editText.getText().toString().equalsIgnoreCase("") && internationalIdentifier != null) {
                                ret = true;

                                String content = editText.getText().toString();

                                URL urlString = MConfig.getInstance(HomeActivity.this).getQuickSearchRecipeURL(content);

                                Intent intent = new Intent(HomeActivity.this, internationalIdentifier.getRecipeListActivityClass());
                                // Passes the quick-search URL, the raw query and the flag "true";
                                // typing "tarte" gives {quick-search URL for "tarte", "tarte",
                                // "true"}. The last-recipe and photo-recipe lists get only the
                                // first two entries.
                                intent.putExtra("datas", new String[] { urlString.toString(), content , "true"});

                                startActivity(intent);

                            }
                        }
                        // True only when a search was launched, which marks the action as
                        // consumed.
                        return ret;
                    }
                });

                editText.setHint(internationalIdentifier != null ? internationalIdentifier.getHomeSearchCellHintStringIdentifier() : 0);
            }
        }

        footerUp = getLayoutInflater().inflate(R.layout.home_last_recipes_cell, null);
        if (footerUp != null) {

            ImageView img = (ImageView)footerUp.findViewById(R.id.LastRecipeCellImageView01);
            ImageView rightPicto = (ImageView)footerUp.findViewById(R.id.LastRecipeCellArrowImageView);
            TextView textLastRecipe = (TextView)footerUp.findViewById(R.id.LastRecipeCellTextView);

            if (img != null) {
                img.setImageDrawable(getResources().getDrawable(internationalIdentifier != null ? internationalIdentifier.getLastRecipeCellBackgroundDrawableIdentifier() : 0));
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            if (rightPicto != null && internationalIdentifier != null)
                rightPicto.setImageDrawable(getResources().getDrawable(internationalIdentifier.getLastRecipeCellBackgroundDrawableArrowIdentifier()));

            if (textLastRecipe != null) {
                textLastRecipe.setText(internationalIdentifier != null ? internationalIdentifier.getLastRecipeStringIdentifier() : 0);
                textLastRecipe.setTextColor(internationalIdentifier != null ? internationalIdentifier.getLastRecipeStringColor() : 0);

                int lastRecipeStringShadowColor = 0 ;
                if (internationalIdentifier != null) {
                    lastRecipeStringShadowColor = internationalIdentifier.getLastRecipeStringShadowColor();
                }

                // Color 0 is fully transparent, so it is treated as no shadow and setShadowLayer
                // is skipped.
                if (lastRecipeStringShadowColor != 0)
                    textLastRecipe.setShadowLayer(1,1,1, lastRecipeStringShadowColor);
            }

            footerUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When MConfig has no last-recipe URL the click does nothing.
                    URL url = MConfig.getInstance(HomeActivity.this).getLastRecipeURL();
                    if (url != null) {
                        Intent intent = new Intent(HomeActivity.this, internationalIdentifier != null ? internationalIdentifier.getRecipeListActivityClass() : null);
                        intent.putExtra("datas", new String[] { MConfig.getInstance(HomeActivity.this).getLastRecipeURL().toString() , getString(internationalIdentifier != null ? internationalIdentifier.getLastRecipeStringIdentifier() : 0) });
                        startActivity(intent);
                    }

                }
            });
        }

        footerDown = getLayoutInflater().inflate(R.layout.random_home_recipe_cell, null);
        if (footerDown != null) {

            int backgroundIdentifier = internationalIdentifier.getRandomCellBackgroundDrawableIdentifier();
            // Only a non-zero identifier is resolved, so a missing background leaves the layout's
            // default.
            if (backgroundIdentifier != 0)
                footerDown.setBackgroundDrawable(getResources().getDrawable(backgroundIdentifier));

            ImageView randomImageView = (ImageView)footerDown.findViewById(R.id.RandomRecipeCellImageView);
            if (randomImageView != null) {
                randomImageView.setImageDrawable(getResources().getDrawable(internationalIdentifier.getRandomPictureDrawableIdentifier()));
            }

            TextView mainRandomTextView = (TextView)footerDown.findViewById(R.id.RandomRecipeMainTextView);
            TextView subRandomTextView = (TextView)footerDown.findViewById(R.id.RandomRecipeSubTextView);
            if (mainRandomTextView != null) {
                mainRandomTextView.setText(internationalIdentifier != null ? internationalIdentifier.getShakeYourIphoneStringIdentifier() : 0);
                mainRandomTextView.setTextColor(internationalIdentifier.getMainRandomTextColor());
            }
            if (subRandomTextView != null) {
                subRandomTextView.setText(internationalIdentifier != null ? internationalIdentifier.getDiscoverRandomRecipeStringIdentifier() : 0);
                subRandomTextView.setTextColor(internationalIdentifier.getSubRandomTextColor());
            }

            footerDown.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {

                    // Same action as shaking the device; see reactionOnShake.
                    MCommon.getInstance(HomeActivity.this).loadRandomRecipeFromContext(HomeActivity.this);
                }
            });
        }

        // footerUp is added first, so the last-recipe row sits above the random-recipe row at the
        // bottom of the list.
        if (footerUp != null)
            getListView().addFooterView(footerUp);

        if (footerDown != null)
            getListView().addFooterView(footerDown);
        if (header != null)
            getListView().addHeaderView(header);


        // smartIdentifiers is still null on a fresh creation; a later endOperation supplies real
        // values.
        adapter = new HomeListAdapter(HomeActivity.this, recipes, smartIdentifiers);
        setListAdapter(adapter);

        //
        // Gestion de la requete
        //
        Intent launchIntent = this.getIntent();
        // Notification launches carry a boolean flag; comeFromNotif then makes onResume refresh
        // the home data.
        if (null != launchIntent && launchIntent.getBooleanExtra(CommonGCMIntentService.EXTRA_STRING, false)) {
            comeFromNotif = true;
            String messageID = launchIntent.getStringExtra(CommonGCMIntentService.MESSAGE_ID_KEY);
            // A recipe id wins over a news entry; the consumed keys are removed from the launch
            // intent so later reads of getIntent() in this activity no longer see them.
            if (launchIntent.hasExtra(CommonGCMIntentService.RECIPE_ID_KEY)) {
                Intent intent = new Intent(HomeActivity.this, internationalIdentifier.getRecipeClass());
                String recipeId = launchIntent.getStringExtra(CommonGCMIntentService.RECIPE_ID_KEY);
                intent.putExtra(CommonGCMIntentService.RECIPE_ID_KEY, recipeId);
                launchIntent.removeExtra(CommonGCMIntentService.RECIPE_ID_KEY);
                launchIntent.removeExtra(CommonGCMIntentService.PAYLOAD_KEY);
                launchIntent.removeExtra(CommonGCMIntentService.NEWS_KEY);
                startActivity(intent);
            } else if (launchIntent.hasExtra(CommonGCMIntentService.NEWS_KEY)) {
                Intent intent = new Intent(HomeActivity.this, internationalIdentifier.getMessageReceiverClass());
                String payload = launchIntent.getStringExtra(CommonGCMIntentService.PAYLOAD_KEY);
                String content = launchIntent.getStringExtra(CommonGCMIntentService.NEWS_KEY);
                intent.putExtra(CommonGCMIntentService.PAYLOAD_KEY, payload);
                intent.putExtra(CommonGCMIntentService.NEWS_KEY, content);
                launchIntent.removeExtra(CommonGCMIntentService.PAYLOAD_KEY);
                launchIntent.removeExtra(CommonGCMIntentService.NEWS_KEY);
                launchIntent.removeExtra(CommonGCMIntentService.RECIPE_ID_KEY);
                startActivity(intent);

            }

            // Reports the message id back whichever branch ran, and also when neither key was
            // present.
            MConfig.getInstance(HomeActivity.this).sendCallBackNotificationURL(messageID);

        } else {
            comeFromNotif = false;
        }
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean ret = false;

            // Search and volume keys are consumed here by returning true; any other key goes to
            // the superclass.
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                startActivity(MIntent.goToDetailSearch(HomeActivity.this));
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    SoundManager.lowMultimediaSound();
                } else {
                    SoundManager.raiseMultimediaSound();
                }
                return true;
            } else {
                ret = super.onKeyUp(keyCode, event);
            }

            return ret;
	}


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        reinitClickOnSmart();
        // The header takes position 0, so position 1 is the first recipe and maps to adapter index
        // 0; every other position opens the photo-recipe list, when a URL and identifiers exist.
        if (position == 1) {
            Intent intent = MIntent.goToRecipe(HomeActivity.this, adapter.getItem(position - 1), false);
            startActivity(intent);
        } else {
            URL url = MConfig.getInstance(this).getPhotoRecipeURL();
            if (url != null && internationalIdentifier != null)  {
                Intent intent = new Intent(this, internationalIdentifier.getRecipeListActivityClass());
                intent.putExtra("datas", new String[] { url.toString() , getString(internationalIdentifier.getPicturesOfRecipesStringIdentifier()) });
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem shakeItem = menu.findItem(internationalIdentifier.getHomeShakeMenuButtonIdentifier());
        if (shakeItem != null)
            shakeItem.setTitle(isShakeable ? internationalIdentifier.getShakeOffStringIdentifier() : internationalIdentifier.getShakeOnStringIdentifier());

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            boolean ret = false;
            super.onCreateOptionsMenu(menu);
            try {
                // Without identifiers no menu is inflated and false is returned, so no options
                // menu is shown.
                if (internationalIdentifier != null) {
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(internationalIdentifier.getHomeMenuIdentifier(), menu);

                    MenuItem item = menu.findItem(internationalIdentifier.getShutOrOpenIdentifier());
                    ShakeListener.setMenuIconWithSoundStatus(item);

                    MenuItem shakeItem = menu.findItem(internationalIdentifier.getHomeShakeMenuButtonIdentifier());
                    shakeItem.setTitle(isShakeable ? internationalIdentifier.getShakeOffStringIdentifier() : internationalIdentifier.getShakeOnStringIdentifier());

                    ret = true;
                }
            } catch(InflateException ie) {
                    Toast.makeText(this, ie.toString(), Toast.LENGTH_SHORT).show();
            }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasClearText = false;
        // Picture cells are refreshed 750 ms after resuming, by which time the list has been laid
        // out; the adapter check covers a resume after the adapter was cleared.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (adapter != null)
                    adapter.updatePictureCell(getListView());
            }
        }, 750);

        // comeFromNotif is cleared even when a task is already running, so one notification
        // triggers at most one refresh request.
        if (comeFromNotif || MConfig.getInstance(this).shouldRefreshHome()) {
            comeFromNotif = false;
        	if (h_task == null) {
                h_task = new HomeRecipeTask(this, this, MConfig.getInstance(getApplicationContext()).getHomeRecipeURL());
            	h_task.execute();
        	}
        }
        manageAdvertisementInOnResume();
        AnalyticsTracker.sendScreen(this, "home");
    }

    @Override
    protected void onStart() {
        super.onStart();
        MCommon.getInstance(this).setLevelNamesAndCostNamesWithContext(this);

        // Registers this activity again as the shake callback each time it becomes visible.
        if (sListener != null) {
            sListener.setShakeListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reread because the shake setting may have been changed while this activity was stopped.
        isShakeable = MCommon.isShakeable(this);

        if (mReceiver != null)
            mReceiver.setUnlock(true);

        manageAdvertisementInOnRestart();

		// The foreground event is sent only when the shared flag says the app went to the
		// background, and the flag is then reset so it is reported once.
		if (MCommon.applicationOnBackground && internationalIdentifier != null) {
			internationalIdentifier.agofSendApplicationOnForeground(getApplicationContext());
		}

		MCommon.applicationOnBackground = false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        manageAdvertisementInOnPause();
    }

    /**
     * Creates the dialog manager lazily on first call and reuses it afterwards.
     */
    public void setNotificationDialog() {
        if (nManager == null) {
            nManager = new NotificationDialogManager(HomeActivity.this, internationalIdentifier);
        }
        nManager.setNotificationDialog();
    }

    @Override
    protected void onDestroy() {

        destroyed = true;
        // Sent through the static instance before RessourceIdentifiers.freeInstance below releases
        // it.
        RessourceIdentifiers.getMyResourceIdentifiers().agofSendApplicationClosed(getApplicationContext());

        footerUp = null;
        footerDown = null;
        header = null;
        editText = null;

        adapter = null;

        // The advertisement teardown hook runs only when the identifiers say advertisements are
        // displayed, unlike the other hooks, which always run.
        if (internationalIdentifier != null && internationalIdentifier.displayAdvertisement())
            manageAdvertisementInOnDestroy();

        // Frees all shared singletons, so the next creation of the home screen rebuilds them from
        // scratch.
        MCommon.homeHasBeenLoaded = false;
        MSaver.freeInstance();
        MCommon.freeInstance();
        RecipeCacheManager.freeInstance();
        MConfig.freeInstance();
        ShakeListener.releaseSoundResource();
        MThreadExecutor.freeInstance();
        RessourceIdentifiers.freeInstance();

        super.onDestroy();
    }

    @Override
    protected void reactionOnShake() {
        MCommon.getInstance(HomeActivity.this).loadRandomRecipeFromContext(HomeActivity.this);
    }

    /**
     * Required by AuthentificationHelperDelegate; the home screen takes no action on
     * authentication events.
     */
    @Override
    public void authentificationSucceeded(AuthentificationHelper helper) {
    }

    @Override
    public void authentificationFailed(AuthentificationHelper helper, String msgException) {
    }

    @Override
    public void authentificationCancel(AuthentificationHelper helper) {
    }

    @Override
    public void disconnectionSucceeded(AuthentificationHelper helper) {
    }

    /**
     * Empty hooks for subclasses; each is called from the lifecycle method of the same name.
     */
    protected void manageAdvertisementInOnPause() {}
    protected void manageAdvertisementInOnCreate() {}
    protected void manageAdvertisementInOnRestart() {}
    protected void manageAdvertisementInOnResume() {}
    protected void manageAdvertisementInOnDestroy() {}

    @Override
    public void endOperation(RequestTask task) {
        // Cleared before the destroyed check so the task slot is freed in every case.
        h_task = null;
        if (destroyed)
            return;
        // Stores the task's result in MCommon, then reads the recipes back from it so the list
        // shows the same data the store holds.
        MCommon.getInstance(HomeActivity.this).setHomeData(this, task);
        Recipe[] recipes = MCommon.getInstance(HomeActivity.this).getHomeRecipesArray(this);
        // The old adapter is detached first, then replaced by one built with the new recipes and
        // the task's smart ad information.
        setListAdapter(null);
        smartIdentifiers = task.getSmartAdInformation();
        adapter = new HomeListAdapter(HomeActivity.this, recipes, smartIdentifiers);
        setListAdapter(adapter);
    }

}
