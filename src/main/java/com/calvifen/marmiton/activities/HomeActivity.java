/*
 * Drives the home screen, or a first-launch tutorial shown in its place, chosen by a boolean in
 * the app's private preferences. onCreate either builds the tutorial pager or calls initHome.
 * initHome queues Volley requests for the home data, the deals and the great classics, and wires
 * the search field, the shortcut links and the carousel. closeTutorial clears the flag and then
 * runs initHome too. Network responses arrive in listener callbacks that fill the offers pager,
 * the carousel and the search hint, and the home response starts the banner ad load through
 * callSmartAd. State shared across these paths includes showTuto, smartInfo, the great-classics
 * list and the carousel move direction.
 */
package com.calvifen.marmiton.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartAdCallListener;
import com.calvifen.common.smart.SmartAdResponseHandler;
import com.calvifen.common.task.AppSettingsTask;
import com.calvifen.cookingApps.common.MSaver;
import com.calvifen.cookingApps.common.MThreadExecutor;
import com.calvifen.cookingApps.common.RecipeCacheManager;
import com.calvifen.marmiton.activities.BuildConfig;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.R;
import com.calvifen.marmiton.adapter.HomeDealPagerAdapter;
import com.calvifen.marmiton.adapter.TutorialPagerAdapter;
import com.calvifen.marmiton.object.Deal;
import com.calvifen.marmiton.object.GreatClassic;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.old.background_task.CarouselPictureListTask;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.component.Carousel;
import com.calvifen.marmiton.old.component.CarouselAdapter;
import com.calvifen.marmiton.old.utils.MarmitonRessourceIdentifiers;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.task.DealJsonRequest;
import com.calvifen.marmiton.task.GreatClassicJsonRequest;
import com.calvifen.marmiton.task.HomeJsonRequest;
import com.calvifen.marmiton.util.SmartHelper;
import com.calvifen.marmiton.util.TypeFaceHelper;
import com.calvifen.marmiton.util.UrlGenerator;
import com.databerries.DataBerries;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen activity that acts as its own listener for the deal request
 * (onResponse/onErrorResponse), for carousel selection changes, for ad calls, for analytics screen
 * naming and for clicks on the home shortcut views.
 */
public class HomeActivity extends DrawerActivity implements Carousel.CarouselDelegate, SmartAdCallListener, Response.Listener<ArrayList<Deal>>, Response.ErrorListener, GoogleAnalyticsListener, View.OnClickListener {

    // Smart Ad Financial Module
    protected SASBannerView bannerCenter;
    /**
     * Created in initBannerView only when the banner view exists in the layout; callSmartAd passes
     * it to every banner load.
     */
    protected SmartAdResponseHandler centerResponseHandler;

    // Great Classics List
    protected ArrayList<GreatClassic> greatClassics;

    // Recipes number in search EditText.Home
    protected EditText searchEditText;
    /**
     * Assigned in initHome before it is queued, so listenerSmart can read its total item count
     * when the response arrives.
     */
    private HomeJsonRequest requestHome;

    /**
     * Rebuilt on every deal response; the page-change listener reads its count to decide whether
     * the next arrow is shown.
     */
    private HomeDealPagerAdapter adapter;
    private ViewPager viewPagerOffer;

    /**
     * Handles the home response. It stores the returned ad settings as master, registers this
     * activity as the ad listener and starts the ad load, which reaches callSmartAd. It then shows
     * the recipe total in the search hint, e.g. 70000 formatted into the number_recipe_text
     * pattern. A total of 0 leaves the hint unchanged.
     */
    private Response.Listener<Smart> listenerSmart = new Response.Listener<Smart>() {
        @Override
        public void onResponse(Smart smart) {
            smartInfo = smart;
            smartInfo.setMaster(true);

            setSmartAdCallListener(HomeActivity.this);
            loadSmartAd();

            int totalItems = requestHome.getTotalItems();
            if(searchEditText != null && totalItems != 0){
                searchEditText.setHint(String.format(getString(R.string.number_recipe_text), totalItems));
            }
        }
    };

    /**
     * Tutorial pager created in initTutorial and removed in closeTutorial; null when the tutorial
     * was never shown.
     */
    private ViewPager vp;
    /**
     * True only when onCreate chose the tutorial; initHome reads it once and resets it.
     */
    private boolean wasInTuto = false;

    /**
     * Enum for handling the carousel move
     */
    public enum CarouselMove {
        /**
         * Tap outcome recorded by the carousel touch listener: NONE for a tap near the centre,
         * LEFT or RIGHT for a tap on either side.
         */
        NONE,
        LEFT,
        RIGHT
    }

    protected TextView selectedCarouselText = null;

    /**
     * X position of the last ACTION_DOWN on the carousel, compared on ACTION_UP to tell a tap from
     * a drag.
     */
    protected float previousX = 0;
    /**
     * Written by the carousel touch listener and read by its item click listener. It keeps its
     * last value when a gesture moves 20 pixels or more.
     */
    protected CarouselMove move = CarouselMove.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle(R.string.app_name);

        // initializes the resources identifiers for the application
        MarmitonRessourceIdentifiers.getMyResourceIdentifiers();

        // Set GoogleAnalyticsTracker listener
        setGoogleAnalyticsListener(this);

        // Missing key defaults to true, so a fresh install starts in the tutorial until
        // closeTutorial stores false.
        showTuto = getSharedPreferences("com.calvifen.marmiton",
                MODE_PRIVATE).getBoolean("tutorial_qrcode", true);

        if (showTuto) {
            wasInTuto = true;
            initTutorial();
        } else {
            initHome();
        }

        // DataBerries
        DataBerries.initialize(this);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume runs, so the value is already true during the base class's
        // resume.
        netMetrixActivated = true;
        super.onResume();

        // Clears any query left over from a search that opened another screen.
        if (searchEditText != null) {
            searchEditText.setText("");
        }

        Intent intent = getIntent();

        //for autoNotifications
        if (intent.hasExtra("messageID") ||
                (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
            // onNewIntent installs the latest intent with setIntent, so a push that reaches an
            // existing instance is also detected here.
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(),
                    getString(R.string.auf_notification_home), null);
            // Reported once per notification launch.
            intent.removeExtra("messageID");
            // Removing the markers means a later onResume with the same intent does not report the
            // launch again.
            intent.removeExtra("batchPushPayload");
            intent.removeExtra("fromPush");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared singletons and the home-loaded flag before the base teardown, so the
        // next launch rebuilds them.
        MCommon.homeHasBeenLoaded = false;
        MCommon.freeInstance();
        MSaver.freeInstance();
        RecipeCacheManager.freeInstance();
        MConfig.freeInstance();
        MThreadExecutor.freeInstance();

        super.onDestroy();
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded only to the imported initializer's handler.
        DataBerries.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the home content. It runs once from onCreate when no tutorial is due, or from
     * closeTutorial after the tutorial ends.
     */
    private void initHome() {

        netMetrixActivated = true;
        if (wasInTuto) {
            // When reached from the tutorial, the metric flag is switched off for this pass, and
            // wasInTuto is reset so a later call keeps it on.
            netMetrixActivated = false;
            wasInTuto = false;
        }

        initBannerView();

        // No error listener is given for the home request, so a failure leaves the ad unloaded and
        // the default hint in place.
        requestHome = new HomeJsonRequest(Request.Method.GET, UrlGenerator.getHome(), null, listenerSmart, null);
        MarmitonApplication.getInstance().addToRequestQueue(requestHome);

        // Launch deal request
        DealJsonRequest request = new DealJsonRequest(Request.Method.GET, UrlGenerator.getDeals(1), null, this, this);
        MarmitonApplication.getInstance().addToRequestQueue(request);

        // Check appirater
        Appirater_V4.checkAppirater(this, "appirater_launch", BuildConfig.BUILD_STORE);

        AppSettingsTask appSettingsTask = new AppSettingsTask(HomeActivity.this, UrlGenerator.getAppSettingsUrl());
        appSettingsTask.execute(null, null, null);

        viewPagerOffer = (ViewPager) findViewById(R.id.pager_offer);

        // Avoid to recompute screen size each time
        SharedPreferences pref = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
        // 0 means no width has been stored yet; the measured width is then saved so later launches
        // skip the display query.
        int width = pref.getInt("screen_width", 0);
        if (width == 0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("screen_width", width);
            editor.apply();
        }

        // Offer area height is derived from the width, e.g. 1080 / 1.7391 ≈ 621.01, rounded up to
        // 622.
        findViewById(R.id.layout_offer).getLayoutParams().height = (int) Math.ceil(width / 1.7391F);

        // Personnalization of the titles of the Home.
        TypeFaceHelper.setCustomFont(this, findViewById(R.id.text_great_classics_title));

        // search recipes
        searchEditText = (EditText) findViewById(R.id.edittext_search);
        if (searchEditText != null) {
            // Starts a quick search on search, done, next or a plain Enter key, but only for
            // non-empty text. Other actions and empty text return false, so the default editor
            // handling still runs.
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    String searchString = searchEditText.getText().toString();
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT ||
                            actionId == EditorInfo.IME_NULL) &&
                            !TextUtils.isEmpty(searchString)) {
                        // Analytics
                        AnalyticsTracker.sendEvent(HomeActivity.this, "home-action", "perform-search", "search-results");
                        URL urlString = UrlGenerator.getQuickSearchRecipes(searchString);

                        Intent intent = new Intent(getBaseContext(), RecipesListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("recipes_list_title", searchString);
                        bundle.putString("recipes_list_url", urlString.toString());
                        intent.putExtras(bundle);

                        pushIntentWithAnimation(intent,
                                R.anim.push_left_in,
                                R.anim.push_left_out);
                        handled = true;
                    }

                    return handled;
                }
            });

            // Tapping the right drawable clears the search field
            searchEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 of the compound drawables is the right-hand drawable; an
                        // ACTION_UP whose raw x falls within that drawable's width from the view's
                        // right edge clears the text.
                        if (event.getRawX() >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[2].getBounds().width())) {
                            searchEditText.setText("");
                            handled = true;
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            });
        }

        // Last Recipes
        TextView lastRecipesTextView = (TextView) findViewById(R.id.MarmitonHomeLastRecipeView);
        // Each shortcut view is optional in the layout; onClick dispatches on the view id for the
        // three views registered here.
        if (lastRecipesTextView != null) {
            lastRecipesTextView.setOnClickListener(this);
        }

        // Recipes with photos
        TextView recipePicturesTextView = (TextView) findViewById(R.id.MarmitonHomeRecipePictures);
        if (recipePicturesTextView != null) {
            recipePicturesTextView.setOnClickListener(this);
        }

        // set AllClassicsButton if layout exists
        View subCarouselLayout = findViewById(R.id.text_all_great_classics);
        if (subCarouselLayout != null) {
            subCarouselLayout.setOnClickListener(this);
        }

        // set thumbnailPremium default picture
        MCommon.setThumbnailDefaultPicture(getApplicationContext());

        selectedCarouselText = (TextView) findViewById(R.id.text_item_selected);

        final Carousel carousel = (Carousel) findViewById(R.id.carousel);
        if (carousel != null) {
            // Makes this activity receive currentSelectedItemChanged, which refreshes the caption
            // under the carousel.
            carousel.delegate = this;

            GreatClassicJsonRequest requestGreatClassic = new GreatClassicJsonRequest(Request.Method.GET, UrlGenerator.getGreatClassics(false).toString(), null, new Response.Listener<ArrayList<GreatClassic>>() {

                @Override
                public void onResponse(ArrayList<GreatClassic> greatClassics) {
                    // The list is kept on the activity, so the click handler below can build the
                    // detail extras from the same items the carousel shows.
                    HomeActivity.this.greatClassics = greatClassics;

                    carousel.initCarousel(greatClassics);
                    // Shows the first item's title at once, before any selection change is
                    // reported.
                    updateCarouselItemTitle(0);

                    //Empty request. Just to load image in background
                    new CarouselPictureListTask(getApplicationContext(), null, MConfig.getInstance(HomeActivity.this).getCategoryRecipeURL(), true)
                            .execute();

                }
            }, null);
            MarmitonApplication.getInstance().addToRequestQueue(requestGreatClassic, true);

            carousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(CarouselAdapter<?> parent, View view,
                                        int position, long id) {

                    // A side tap moves the carousel one item instead of opening it, with
                    // wraparound. With 5 items, LEFT from position 0 goes to 4 and RIGHT from
                    // position 4 goes to 0.
                    if (move != CarouselMove.NONE) {
                        int nbChild = carousel.getCount();

                        if (move == CarouselMove.LEFT) {
                            carousel.scrollToChild((position - 1) >= 0 ? position - 1 : nbChild - 1);
                        } else if (move == CarouselMove.RIGHT) {
                            carousel.scrollToChild((position + 1) >= nbChild ? 0 : position + 1);
                        }

                    } else {
                         if (greatClassics != null && !greatClassics.isEmpty()) {

                             // Analytics
                              AnalyticsTracker.sendEvent(HomeActivity.this, "home-action", "all-must-tapped", "all-must-list");

                              Intent intent = new Intent(getBaseContext(), MustDetailActivity.class);
                              Bundle bundle = new Bundle();

                              // Ids and titles are filled in the same loop, so index i in both
                              // lists refers to the same classic, and position selects the tapped
                              // one.
                              ArrayList<Integer> greatClassicsId = new ArrayList<>();
                              ArrayList<String> greatClassicsTitle = new ArrayList<>();

                              for(GreatClassic gc : greatClassics){
                                  greatClassicsId.add(gc.getId());
                                  greatClassicsTitle.add(gc.getTitle());
                              }

                              intent.putIntegerArrayListExtra("great_classic_detail_objects", greatClassicsId);
                              intent.putStringArrayListExtra("great_classic_detail_titles", greatClassicsTitle);

                              bundle.putInt("great_classic_detail_position", position);
                              // Passes the current ad settings, which may be null if the home
                              // response has not arrived yet.
                              bundle.putParcelable("great_classic_detail_smart_info", smartInfo);

                              intent.putExtras(bundle);

                              pushIntentWithAnimation(intent, 0, 0);
                        }
                    }
                }
            });

            // Detects whether the user moved the item while tapping.
            carousel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A gesture counts as a tap when it moved less than 20 pixels between down and
                    // up. It is then classed by its offset from the view's centre, e.g. width 400
                    // gives centre 200, and a release at x 260 (diff 60) gives RIGHT.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (Math.abs(previousX - event.getX()) < 20) {
                            Rect r = new Rect();
                            v.getDrawingRect(r);
                            float diff = event.getX() - r.centerX();

                            if (diff == 0
                                    || (diff != 0 && Math.abs(diff) <= 20)) {
                                move = CarouselMove.NONE;
                            } else {
                                move = diff > 0 ? CarouselMove.RIGHT
                                        : CarouselMove.LEFT;
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        previousX = event.getX();
                    }

                    // Returning false lets the carousel still process the touch for scrolling and
                    // item clicks.
                    return false;
                }
            });
        }
    }

    /**
     * Allow creation of tutorial view and part of implements in Drawer Menu
     */
    private void initTutorial() {
        // Tutorial setup: the metric flag is off, the action bar is hidden and the drawer is
        // locked closed, all undone in closeTutorial.
        netMetrixActivated = false;
        getSupportActionBar().hide();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.layout_tutorial);
        vp = new ViewPager(this);
        vp.setVisibility(View.VISIBLE);
        vp.setAdapter(new TutorialPagerAdapter(this));
        // The tutorial uses default ad settings built from a fixed id; closeTutorial drops them so
        // the home response can supply new ones.
        smartInfo = SmartHelper.createDefaultSmart("384652");

        tutorialLayout.addView(vp);
    }

    /**
     * Close the tutorial and launch all that you need on home
     */
    public void closeTutorial() {
        // Order matters: showTuto must be false before initHome runs, or callSmartAd would skip
        // the banner and getScreen would still report the tutorial.
        showTuto = false;
        smartInfo = null;
        if (vp != null) {
            vp.setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.layout_tutorial);
        tutorialLayout.removeView(vp);

        getSupportActionBar().show();

        SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Persisting false makes every later onCreate go straight to initHome.
        editor.putBoolean("tutorial_qrcode", false);
        editor.apply();

        initHome();
        openDrawer();
    }

    @Override
    public void onBackPressed() {
        // During the tutorial, Back closes it instead of leaving the activity.
        if (showTuto) {
            closeTutorial();
        } else {
            super.onBackPressed();
            // Marks the application as no longer launched after the base back handling.
            MarmitonApplication.getInstance().setApplicationLaunched(false);
        }
    }

    @Override
    public void onResponse(ArrayList<Deal> deals) {

        if (viewPagerOffer != null) {

            adapter = new HomeDealPagerAdapter(this, deals);
            viewPagerOffer.setAdapter(adapter);
            viewPagerOffer.setVisibility(View.VISIBLE);


            findViewById(R.id.image_parameters).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this, ParameterActivity.class);
                    startActivity(intent);
                }
            });

            findViewById(R.id.image_prev_offer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewPager clamps the target index, so pressing previous on the first page
                    // stays on page 0.
                    viewPagerOffer.setCurrentItem(viewPagerOffer.getCurrentItem() - 1, true);
                }
            });

            // The next arrow is shown on load; onPageSelected then hides it on the last page. The
            // previous arrow's visibility is only changed there.
            findViewById(R.id.image_next_offer).setVisibility(View.VISIBLE);

            findViewById(R.id.image_next_offer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPagerOffer.setCurrentItem(viewPagerOffer.getCurrentItem() + 1, true);
                }
            });

            viewPagerOffer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With 3 deals, page 0 hides the previous arrow and page 2 hides the next
                    // arrow; page 1 shows both.
                    findViewById(R.id.image_prev_offer).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    findViewById(R.id.image_next_offer).setVisibility(position == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // Hides the whole offer area so no empty pager is shown when deals fail to load.
        findViewById(R.id.layout_offer).setVisibility(View.GONE);
        Toast.makeText(this, R.string.error_loading_deals, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when an Intent is received while the activity already exists;
     * the received Intent replaces the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one search item with id 0, the id that onOptionsItemSelected matches.
        MenuItem searchItem = menu.add(0, 0, 0, "");
        searchItem.setIcon(R.drawable.icon_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Item 0 opens advanced search. Every item, this one included, still reaches the base
            // handler and its result is returned.
            case 0:

                Intent intentSearch = new Intent(this, MarmitonAdvancedSearchActivity.class);
                pushIntentWithAnimation(intentSearch, 0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_all_great_classics:
                MCommon.pushIntentWithAnimation(this, new Intent(this, MustListActivity.class),
                        R.anim.push_left_in,
                        R.anim.push_left_out);
                break;

            case R.id.MarmitonHomeLastRecipeView:

                // Analytics
                AnalyticsTracker.sendEvent(this, "home-action", "last-recipes-tapped", "last-recipes");

                // A null URL leaves the tap without navigation, though the analytics event has
                // already been sent.
                URL url = UrlGenerator.getLastRecipes();
                if(url != null){
                    Intent intent = new Intent(this, RecipesListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("recipes_list_url", url.toString());
                    bundle.putString("recipes_list_title", getString(R.string.activity_last_recipes_title));
                    intent.putExtras(bundle);
                    pushIntentWithAnimation(intent, R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.MarmitonHomeRecipePictures:

                // Analytics
                AnalyticsTracker.sendEvent(this, "home-action", "recipes-w-photos-tapped", "recipes-w-photos");

                URL photosUrl = UrlGenerator.getPhotosRecipes();
                if(photosUrl != null){
                    Intent intent = new Intent(this, RecipesListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("recipes_list_url", photosUrl.toString());
                    bundle.putString("recipes_list_title", getString(R.string.activity_photos_recipes_title));
                    intent.putExtras(bundle);
                    pushIntentWithAnimation(intent, R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Method for refreshing the text under the carousel content.
     *
     * @param index Carousel index of the item.
     */
    private void updateCarouselItemTitle(int index) {
        // Skips the update when the caption view or the list is missing, or when the index is not
        // below the list size.
        if (selectedCarouselText != null && greatClassics != null && greatClassics.size() > index) {
            GreatClassic greatClassic = greatClassics.get(index);

            if (greatClassic != null) {
                selectedCarouselText.setText(greatClassic.getTitle());
            }
        }
    }

    @Override
    public void currentSelectedItemChanged(int selectedItemIndex) {
        updateCarouselItemTitle(selectedItemIndex);
    }

    @Override
    protected void reactionOnShake() {

        // Analytics
        AnalyticsTracker.sendEvent(this, "home-action", "shake", "recipe-sheet");

        super.reactionOnShake();
    }

    private void initBannerView() {
        bannerCenter = (SASBannerView) findViewById(R.id.banner_center);
        if (bannerCenter != null) {
            // The banner uses the application's current location and expands into the
            // layout_banner container.
            bannerCenter.setLocation(MarmitonApplication.getInstance().getLocation());

            bannerCenter.setExpandParentContainer((FrameLayout) findViewById(R.id.layout_banner));
            centerResponseHandler = new SmartAdResponseHandler(bannerCenter, this) {
                @Override
                public void adLoadingCompleted(SASAdElement sasAdElement) {
                    super.adLoadingCompleted(sasAdElement);
                }
            };
        }
    }

    @Override
    public void callSmartAd(@NonNull Smart smartInfo) {
        // Loads nothing while the tutorial is showing or when the layout has no banner.
        if(bannerCenter != null && !showTuto) {
            bannerCenter.loadAd(smartInfo.getSiteId(),
                    smartInfo.getPageId(),
                    smartInfo.getFormatCenter(),
                    smartInfo.isMaster(),
                    smartInfo.getTarget(),
                    centerResponseHandler);
            // Clearing the master flag after the first load means later calls with the same object
            // request the banner as non-master.
            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // No custom analytics dimensions are supplied for this screen.
        return null;
    }

    @Override
    public String getScreen() {
        // Screen name for analytics follows showTuto, so it switches to "home" once closeTutorial
        // runs.
        return showTuto ? "tutorial" : "home";
    }

    /**
     * Exposes the offers pager, which is null until initHome has run.
     */
    public ViewPager getViewPager() {
        return viewPagerOffer;
    }
}
