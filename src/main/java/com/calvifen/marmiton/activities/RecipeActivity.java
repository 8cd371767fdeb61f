/*
 * Shows one or more recipes in a swipeable pager, one RecipeFragment per page, under a toolbar
 * whose buttons add the current recipe to the user's cookbook or shopping list, share it, add a
 * photo or open its comments. Most toolbar actions act on the page returned by getCurrentRecipe.
 * An action that needs an account first records itself in recipeState, opens sign-in, and is
 * replayed by onAuthentificationSucceeded. Adding a photo is a chain of activity results: camera
 * or gallery, then a validation screen, then an optional Facebook upload, with the picture's URI
 * and file name kept in fields between steps. Incoming deeplinks and web links become a recipe id
 * or are routed to another screen, and the current recipe, when loaded, is reported to App
 * Indexing between onStart and onStop.
 */
package com.calvifen.marmiton.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.marmiton.old.SoundManager;
import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.swipe.ActivitySmartViewPagerRegister;
import com.calvifen.common.smart.swipe.OnSmartPageChangeListener;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.marmiton.activities.BuildConfig;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.R;
import com.calvifen.marmiton.adapter.RecipeFragmentPagerAdapter;
import com.calvifen.marmiton.enums.RecipeEnum;
import com.calvifen.marmiton.fragment.RecipeFragment;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.RecipeCategory;
import com.calvifen.marmiton.old.activities.MarmitonMinuteListActivity;
import com.calvifen.marmiton.old.activities.MarmitonTopRecipesListActivity;
import com.calvifen.marmiton.old.activities.MarmitonValidatePictureActivity;
import com.calvifen.marmiton.old.activities.MarmitonVideoTechniquesListActivity;
import com.calvifen.marmiton.old.activities.ShakingActivity;
import com.calvifen.marmiton.old.common.MConfig;
import com.calvifen.marmiton.old.datas.FacebookAction;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.task.CookbookManager;
import com.calvifen.marmiton.task.RecipeCategoryLoadTask;
import com.calvifen.marmiton.util.AuthentificationSuccessListener;
import com.calvifen.marmiton.util.CacheUtil;
import com.calvifen.marmiton.util.Constant;
import com.calvifen.marmiton.util.UrlGenerator;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Vue contenant les recettes de Marmiton 2 dans un ViewPager, et la barre d'action de navigation.
 * Passer en paramètre l'id de la recette à afficher
 *
 */
public class RecipeActivity extends ShakingActivity implements View.OnClickListener,
        AuthentificationSuccessListener, ActivitySmartViewPagerRegister,
        RecipeCategoryLoadTask.RecipeCategoryLoadTaskListener, DeeplinkListener {

    //Elements Activity

    static final String APP_URI = "android-app://com.calvifen.marmiton.activities/marmiton/recipe?id=";
    static final Uri WEB_URL = Uri.parse("http://appindexingdemo.google.com/restaurant1/");
    // Client de l'API App Indexing.
    private GoogleApiClient mClient;
    /**
     * True only between a successful start in connectAppIndexApi and the matching onStop, so a
     * second call in the same start cycle neither reconnects the client nor starts a duplicate
     * view action.
     */
    private boolean appindexingConnected;

    /**
     * ViewPager qui gère les recettes
     */
    private SmartViewPager pagerRecipe;

    /**
     * Adaptateur du ViewPager
     */
    private RecipeFragmentPagerAdapter adapterPager;

    /**
     * ProgressDialog utilisé pendant les chargements (catégories, ajout d'une photo sur Facebook).
     */
    private ProgressDialog progressDialog;

    /**
     * Option d'affichage pour l'image de la recette.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.no_image_recette)
            .showImageForEmptyUri(R.drawable.no_image_recette)
            .showImageOnFail(R.drawable.no_image_recette)
            .displayer(new FadeInBitmapDisplayer(1000, true, false, false))
            .build();

    // Code retour pour le partage
    private boolean shareCancel = false;
    // Utilisé pour ne rien faire le temps de l'authentification
    private boolean waitingAuthentification = false;

    /**
     * Alert box pour ajouter une recette à son carnet de recette
     */
    private AlertDialog addRecipeToCookbookDialog;
    /**
     * Action en attente d'authentification ou de sélection de photo.
     */
    private RecipeEnum recipeState;
    /**
     * URL de la photo sélectionnée ou prise.
     */
    private Uri imageCaptureUri;
    /**
     * Nom de l'image
     */
    private String imageName;
    /**
     * Catégorie choisie pour l'ajout au carnet de recette.
     */
    private RecipeCategory addRecipeToCookbookSelectedRecipeCategory;

    /**
     * Set from outside through setBackFromGallery; loadNetMetrix clears it and skips that one
     * statistics call.
     */
    private boolean backFromGallery=false;

    /**
     * Raised by likeRecipe just before the like is posted, so the next loadNetMetrix call after
     * coming back is skipped and the flag cleared.
     */
    private boolean backFromLike=false;

    /**
     * Also raised in onCreate when the inherited message id is non-empty and at least one recipe
     * id arrived; readable and writable through isFromNotif and setFromNotif.
     */
    private boolean fromNotif = false; // si true, on arrive sur le screen depuis une PUSH

    /**
     * When true, updateActivity replaces the title with a date counted back from today by the
     * pager index; set from the launch extras or from a daily-recipes deeplink.
     */
    private boolean dailyRecipes = false; // true si c'est une recette du jour

    /**
     * SHARE_PHOTO while a Facebook photo upload is pending, NONE once it succeeds or handleError
     * runs; handleError also reads it to choose the message for a BAD_REQUEST error.
     */
    private FacebookAction action; // Action en attente
    /**
     * Raised whenever the camera or gallery is launched, and through
     * setStartActivityForResultNetMetrix; onResume consumes it once, and a camera result other
     * than cancel lowers it early.
     */
    private boolean startActivityForResultNetMetrix = false; // S'il ne faut pas envoyer de stats

    /**
     * Pattern handed to the pager adapter for loading further recipes; a non-null pattern alone is
     * enough for initViewPager to build an adapter, even with no ids.
     */
    private String urlPattern = null;
    /**
     * Zero means no id is known yet; set from a notification launch or a deeplink, and used as the
     * gate in connectAppIndexApi and as the label of the push analytics event.
     */
    private int recipeId = 0;

    /**
     * Kept from the moment indexing starts so onStop ends the very same action, even if the user
     * has swiped to another page since.
     */
    private Recipe recipeAppIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is only built here; connectAppIndexApi connects it and onStop disconnects it.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        setContentView(R.layout.activity_recipe);
        super.setTitle(getString(R.string.activity_recipe_title));

        // Inherited flag, lowered every time this screen is created.
        fromNotification = false;
        // Charge la toolbar de l'activité.
        loadToolbarLayout();

        // Given the application context, which outlives this activity, rather than the activity
        // itself.
        SoundManager.initSoundManager(getApplicationContext());

        // At start no action is waiting for sign-in or for a photo result.
        this.recipeState = RecipeEnum.NONE;

        int position = 0;
        Intent intent = getIntent();
        ArrayList<Integer> recipesId = null;
        Smart smartSwipeInfo = null;
        // Récupère la liste des ids des recettes à afficher.
        if (intent != null && !fromDeeplink) {
            // A deeplink launch skips this block; the id then comes from recipeId, which
            // onDeeplinkReceive fills. For a normal launch the extras are the only source of what
            // to show.
            Bundle bundle = intent.getExtras();
            // Without extras there is nothing to display, so the screen shows a toast and closes,
            // and the return skips the rest of onCreate.
            if (bundle == null) {
                Toast.makeText(this, getString(R.string.error_loading_recipe), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // These keys form the launch contract: start index, id list, url pattern, swipe info
            // and the daily flag. A missing key leaves position at 0, the boolean false and the
            // rest null.
            position = bundle.getInt("recipe_position", 0);
            recipesId = bundle.getIntegerArrayList("recipes_id");
            urlPattern = bundle.getString("recipe_url_pattern");
            smartSwipeInfo = bundle.getParcelable("recipe_smart_swipe_info");
            dailyRecipes = bundle.getBoolean("recipe_daily_recipe");
        }
        // With an inherited message id present, the first id of the list becomes recipeId; for
        // example ids [812, 40] give recipeId 812 and fromNotif true.
        if (!TextUtils.isEmpty(messageId) && (recipesId != null && !recipesId.isEmpty())) {
            fromNotif = true;
            recipeId = recipesId.get(0);
        }
        // An id from a deeplink becomes a one-item list, so the pager is built the same way as for
        // an extras launch.
        if (fromDeeplink && recipeId != 0) {
            recipesId = new ArrayList<>();
            recipesId.add(recipeId);
        }

        // Called even with a null list and null pattern; the pager then gets no adapter, and
        // getCurrentRecipe returns null with a toast.
        initViewPager(recipesId, urlPattern, smartSwipeInfo, position);

        // Affiche le tutoriel si besoin
        loadTutorialLayout();

        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /*
    * Méthodes de la super classe
    * */

    @Override
    protected void onResume() {
        // After a return from a launched camera, gallery or similar screen, the inherited
        // netMetrixActivated flag is off while the superclass onResume runs and is turned back on
        // right after. The one-shot flag is consumed so the following resume behaves normally.
        if (startActivityForResultNetMetrix) {
            netMetrixActivated = false;
            startActivityForResultNetMetrix = false;
        }
        super.onResume();
        netMetrixActivated = true;
        // Empêche la mise en veille.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cleared only after the superclass resume, so whatever that resume does on the way back
        // from sign-in still sees the wait flag set by the action that opened sign-in.
        waitingAuthentification = false;
        Intent intent = getIntent();
        // A push launch is recognised by a message id, or by a push payload together with the
        // fromPush marker; the event is labelled with recipeId, which may still be 0.
        if (intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent
                .hasExtra("fromPush"))) {
            AnalyticsManager.getInstance()
                    .onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_recipe),
                            String.valueOf(recipeId));
            // Removing these extras makes the event fire once: later resumes see no messageID and
            // no fromPush, and the payload alone no longer matches.
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }

    @Override
    protected void onPause() {
        // Pairs with onResume: the keep-screen-on flag is held only while this screen is in front.
        super.onPause();
        // Autorise la mise en veille.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog still showing from a category load or a Facebook upload is
        // not left attached to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing recipeId itself always satisfies the id check in connectAppIndexApi, so only the
        // connected flag and whether a recipe has loaded decide if indexing starts.
        connectAppIndexApi(recipeId);
    }

    public void connectAppIndexApi(Integer recipeToConnect) {
        // Proceeds only when not yet connected and the caller's id equals recipeId. The Integer
        // argument is unboxed for the comparison, so a null argument throws instead of failing the
        // check.
        if(!appindexingConnected && recipeId == recipeToConnect) {
            recipeAppIndex = null;
            if (pagerRecipe != null && adapterPager != null) {
                // The indexed recipe comes from the fragment on the current page, not from
                // recipeId. If that page has not loaded its recipe yet, nothing starts and the
                // flag stays false, so a later call can try again.
                RecipeFragment fragment = adapterPager.getFragment(pagerRecipe.getCurrentItem());
                if (fragment != null) {
                    recipeAppIndex = fragment.getRecipe();
                }
            }
            if (recipeAppIndex != null) {
                // Raised before the client connects, so a repeated call before onStop stops at the
                // gate above.
                appindexingConnected = true;
                mClient.connect();

                String title = recipeAppIndex.getTitle();
                // The action pairs the recipe's web page with an app URI made of APP_URI followed
                // by the id; for example id 42 gives APP_URI plus 42.
                Action viewAction = Action.newAction(Action.TYPE_VIEW, title,  Uri.parse(recipeAppIndex.getPageURL()),  Uri.parse(APP_URI+recipeAppIndex.getId()));
                AppIndex.AppIndexApi.start(mClient, viewAction);
            }
        }
    }

    @Override
    public void onStop() {
        // Ends exactly the action built at start, from the stored recipe, then disconnects.
        // Lowering the flag lets the next onStart index again.
        if (appindexingConnected && recipeAppIndex != null) {
            appindexingConnected = false;
            String title = recipeAppIndex.getTitle();
            Action viewAction = Action.newAction(Action.TYPE_VIEW, title,  Uri.parse(recipeAppIndex.getPageURL()),  Uri.parse(APP_URI+recipeAppIndex.getId()));
            AppIndex.AppIndexApi.end(mClient, viewAction);
            mClient.disconnect();
        }
        super.onStop();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation simply closes this screen rather than starting a parent activity.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onDeeplinkReceive(@NonNull String deeplink) {
        // Links in the app's own scheme are dispatched by host. Any other string is treated as a
        // web page URL in the final else branch.
        if (deeplink.startsWith(getString(R.string.deeplink_scheme) + "://")) {
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
            // Hosts are matched with contains, in this order, so a link whose text matches several
            // host strings takes the first branch.
            if (deeplink.contains(getString(R.string.deeplink_host_add_to_cookbook))) {
                try {
                    // A missing id makes Integer.valueOf(null) throw NumberFormatException, which
                    // is caught, so nothing is added. addRecipe itself works on the pager's
                    // current recipe, not on this id.
                    recipeId = Integer.valueOf(Uri.parse(deeplink).getQueryParameter("id"));
                    addRecipe();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (deeplink.contains(getString(R.string.deeplink_host_add_to_shopping_list))) {
                try {
                    recipeId = Integer.valueOf(Uri.parse(deeplink).getQueryParameter("id"));
                    // The parsed id is sent directly. If sign-in is needed first, the retry in
                    // onAuthentificationSucceeded uses the current page's recipe instead.
                    addShoppingList(recipeId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (deeplink.contains(getString(R.string.deeplink_host_daily_recipes))) {
                // Only the flag and the pattern are set here; onCreate's call to initViewPager and
                // later calls to updateActivity read them.
                dailyRecipes = true;
                urlPattern = UrlGenerator.getDailyRecipes();
            } else if (deeplink.contains(getString(R.string.deeplink_host_recipe))) {
                // A plain numeric id is used as is; otherwise the id has to be taken from the
                // target_url parameter.
                String recipeIdString = Uri.parse(deeplink).getQueryParameter("id");
                if(!TextUtils.isEmpty(recipeIdString) && TextUtils.isDigitsOnly(recipeIdString)) {
                    recipeId = Integer.valueOf(recipeIdString);
                }else{
                    String url = Uri.parse(deeplink).getQueryParameter("target_url");
                    // Short links hide the recipe id behind a redirect, so they are resolved over
                    // the network before parsing.
                    if(url != null && (url.contains("bit.ly") || url.contains("goo.gl"))){
                        String link = Uri.parse(deeplink).getQueryParameter("target_url");
                        try {
                            final URL urlOrigin = new URL(link);
                            // Résout le lien court pour retrouver l'id de la recette
                            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                // Written on the background thread and read in onPostExecute on
                                // the main thread, after doInBackground has returned; stays null
                                // if the request fails.
                                private String location;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    HttpURLConnection urlConnection = null;
                                    try {
                                        urlConnection = (HttpURLConnection) urlOrigin.openConnection();
                                        // Redirects are not followed, so the Location header of
                                        // the first response can be read; getHeaderField performs
                                        // the request.
                                        urlConnection.setInstanceFollowRedirects(false);
                                        location = urlConnection.getHeaderField("location");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (urlConnection != null) {
                                            urlConnection.disconnect();
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    try {
                                        // Same parsing as for direct links: a location ending in
                                        // dish_1234.aspx is cut to dish_1234 and then to 1234. A
                                        // null location, or one without .aspx, throws here and
                                        // ends in the error toast.
                                        String firstSplit = location.substring(0, location.lastIndexOf(".aspx"));
                                        String recipeIdString = firstSplit.substring(firstSplit.lastIndexOf("_") + 1, firstSplit.length());
                                        recipeId = Integer.parseInt(recipeIdString);
                                        ArrayList<Integer> recipesId = new ArrayList<>();
                                        recipesId.add(recipeId);
                                        // The pager is rebuilt from scratch with the one resolved
                                        // id, because the earlier setup may have run without any
                                        // id.
                                        initViewPager(recipesId, null,null,0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(RecipeActivity.this, getString(R.string.error_loading_recipe), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            // Runs asynchronously, so for short links this method returns before
                            // recipeId is known.
                            task.execute(null, null, null);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            // A null target_url, or one without .aspx, throws here (substring with
                            // end index -1), and the original deeplink goes to redirectUrl. For
                            // example a URL ending in tart_77.aspx yields 77.
                            String firstSplit = url.substring(0, url.lastIndexOf(".aspx"));
                            recipeIdString = firstSplit.substring(firstSplit.lastIndexOf("_") + 1, firstSplit.length());
                            if (!TextUtils.isEmpty(recipeIdString) && TextUtils.isDigitsOnly(recipeIdString)) {
                                recipeId = Integer.valueOf(recipeIdString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            redirectUrl(deeplink);
                        }
                    }
                }
            }
        } else {
            // Web URLs are reported as deeplinks too, then read as recipe pages whose id sits
            // between the last underscore and .aspx.
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
            try {
                // For example a page ending in cake_5021.aspx gives 5021. Any URL without that
                // shape throws, and redirectUrl then looks for another screen to open.
                String firstSplit = deeplink.substring(0, deeplink.lastIndexOf(".aspx"));
                recipeId = Integer.valueOf(firstSplit.substring(firstSplit.lastIndexOf("_") + 1, firstSplit.length()));
            } catch (Exception e) {
                e.printStackTrace();
                redirectUrl(deeplink);
            }
        }
    }

    /*
     * Méthodes utilitaires de l'activité.
     * */

    /**
     * Charge la toolbar et ajout les listeners.
     */
    private void loadToolbarLayout() {

        // All five toolbar buttons share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.push_add_recipe).setOnClickListener(this); // Ajout dans carnet de recette
        findViewById(R.id.push_add_ingredients).setOnClickListener(this); // Ajout dans liste de course
        findViewById(R.id.push_share).setOnClickListener(this); // Partage de la recette
        findViewById(R.id.push_add_photo).setOnClickListener(this); // Ajout photo
        findViewById(R.id.push_add_comment).setOnClickListener(this); // Ajout d'un commentaire
    }

    /**
     * Initialise le viewpager avec les pages des recettes.
     *
     * @param recipesId       Les ids des recettes à afficher dans le ViewPager.
     * @param urlPattern      Le pattern d'url à utiliser pour charger les autres recettes.
     * @param smartSwipeInfo  Les informations Smart pour la swipe génération.
     * @param position        La position à laquelle le viewpager doit se positionner.
     */
    private void initViewPager(ArrayList<Integer> recipesId, String urlPattern,
                               Smart smartSwipeInfo, int position) {
        // The page listener is set before the adapter, so the first selection and smart-page
        // changes are already observed.
        pagerRecipe = (SmartViewPager) findViewById(R.id.pager_recipe);
        pagerRecipe.setOnPageChangeListener(new OnSmartPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads getCurrentItem rather than the position argument. It starts the ad on the
                // new page and stops video on both neighbours, so only the visible page plays.
                if (adapterPager != null && pagerRecipe != null) {
                    RecipeFragment fragment = adapterPager.getFragment(pagerRecipe.getCurrentItem());
                    if (fragment != null) {
                        fragment.loadSmartAd();
                    }

                    Fragment fragmentPrev = adapterPager.getFragment(pagerRecipe.getCurrentItem() - 1);
                    if (fragmentPrev != null) {
                        ((RecipeFragment) fragmentPrev).stopContentVideo();
                    }
                    Fragment fragmentNext = adapterPager.getFragment(pagerRecipe.getCurrentItem() + 1);
                    if (fragmentNext != null) {
                        ((RecipeFragment) fragmentNext).stopContentVideo();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void isSmartPage(boolean smartPage) {
                // Smart pages hide the toolbar and regular pages show it again, through the flag
                // convention of animatePanel.
                animatePanel((LinearLayout) findViewById(R.id.layout_toolbar), smartPage);
            }
        });

        // Needs at least one id or a pattern. With neither, the pager gets no adapter and
        // adapterPager keeps its previous value, which is null on the first call.
        if ((recipesId != null && recipesId.size() > 0) || urlPattern != null) {
            adapterPager = new RecipeFragmentPagerAdapter(getSupportFragmentManager(), recipesId, this, urlPattern, pagerRecipe);
            adapterPager.setSmartInfo(smartSwipeInfo);

            pagerRecipe.setAdapter(adapterPager);
            // position is an index into the id list; for example position 2 with ids [10, 11, 12]
            // opens recipe 12.
            pagerRecipe.setCurrentItem(position, true);
        }
    }

    /**
     * Affiche le tutoriel.
     */
    private void loadTutorialLayout() {
        // Private preferences file that holds the one-time tutorial flag.
        SharedPreferences localPreferences = getSharedPreferences("com.calvifen.marmiton",
                Activity.MODE_PRIVATE);

        boolean showRecipeTutorial = localPreferences.getBoolean("recipe_tutorial", true);
        // Shown once per install, never on deeplink launches, and only when the pager exists.
        if (showRecipeTutorial && !fromDeeplink && pagerRecipe != null) {
            pagerRecipe.setTutorialState(true);
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.container);
            View viewTuto = LayoutInflater.from(this).inflate(R.layout.layout_tutorial, null);
            if (mainLayout != null && viewTuto != null) {
                ImageView tutorialImage = (ImageView) viewTuto.findViewById(R.id.tutorial_image);
                tutorialImage.setImageResource(R.drawable.tutorial_recette);

                TextView tutorialText = (TextView) viewTuto.findViewById(R.id.tutorial_text);
                tutorialText.setText(R.string.activity_recipe_tutorial);

                // The flag is written as soon as the overlay is added, not when it is dismissed,
                // so leaving the screen without tapping still counts as seen.
                SharedPreferences.Editor editor = localPreferences.edit();
                editor.putBoolean("recipe_tutorial", false);
                editor.apply();

                // Tapping anywhere on the overlay hides it and turns off the tutorial state set on
                // the pager above.
                viewTuto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        if (pagerRecipe != null) {
                            pagerRecipe.setTutorialState(false);
                        }
                    }
                });

                mainLayout.addView(viewTuto);
            }
        }
    }

    /**
     * Ajout d'une photo à la recette.
     */
    public void addPhoto() {
        // Signed-in users choose camera or gallery. Others go to sign-in with ADD_PHOTO pending,
        // and onAuthentificationSucceeded calls this method again.
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.activity_recipe_add_photo_title));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.activity_recipe_add_photo_from_camera), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startCameraActivity();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.activity_recipe_add_photo_from_gallery), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startGalleryActivity();
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } else {
            // waitingAuthentification also makes loadNetMetrix skip statistics until onResume or a
            // successful sign-in clears it.
            this.recipeState = RecipeEnum.ADD_PHOTO;
            this.waitingAuthentification = true;
            MarmitonApplication.getInstance().startSignInActivity(this, this);
        }
    }

    /**
     * Ajoute un commentaire à une recette.
     *
     * @param recipe La recette sur laquelle ajouter un commentaire.
     */
    public void addComment(Recipe recipe) {
        // The recipe decides whether commenting is allowed before any sign-in check; the recipe
        // argument must not be null.
        if (recipe.isCanComment()) {
            if (MarmitonApplication.getInstance().isAuthenticate()) {
                this.recipeState = RecipeEnum.NONE;

                startCommentActivity();
            } else {
                this.recipeState = RecipeEnum.ADD_COMMENT;
                this.waitingAuthentification = true;
                MarmitonApplication.getInstance().startSignInActivity(this, this);
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.activity_recipe_already_comment), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ajout d'une recette dans la liste de course.
     * @param recipeId
     */
    protected void addShoppingList(int recipeId) {
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            this.recipeState = RecipeEnum.NONE;

            String pseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
            String password = MarmitonApplication.getInstance().getUser_2().getPassword();
            // The signed-in user's credentials go into the request URL. BooleanRequestTask gets
            // the success and error texts to use for the outcome.
            URL url = UrlGenerator.getAddIngredients(pseudo, password, recipeId);
            BooleanRequestTask request = new BooleanRequestTask(getBaseContext(),
                    null, url, getString(R.string.success_adding_ingredients), getString(R.string.error_adding_ingredients));
            request.execute();
        } else {
            // The id argument is not stored; after sign-in the current page's recipe is used
            // instead.
            this.recipeState = RecipeEnum.ADD_INGREDIENTS;
            this.waitingAuthentification = true;
            MarmitonApplication.getInstance().startSignInActivity(this, this);
        }
    }

    /**
     * Ajout une recette dans le carnet de l'utilisateur.
     */
    protected void addRecipe() {
        // The cookbook dialog only opens once the categories have loaded; see
        // showAddRecipeToCookbookDialog.
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            this.recipeState = RecipeEnum.NONE;

            showAddRecipeToCookbookDialog();
        } else {
            this.recipeState = RecipeEnum.ADD_RECIPE;
            this.waitingAuthentification = true;
            MarmitonApplication.getInstance().startSignInActivity(this, this);
        }
    }

    /**
     * Suppression de la recette du carnet de recette.
     */
    protected void removeRecipe() {
        // When no recipe is loaded nothing happens, apart from the toast shown by
        // getCurrentRecipe.
        final Recipe recipe = getCurrentRecipe();
        if (recipe != null) {
            //Vers une popup de validation de choix
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.global_delete) + " " + recipe.getTitle() + "?")
                    .setCancelable(true).setPositiveButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Suppression de la recette chez Marmiton
                    String guidIdentifier = recipe.getGuid();
                    // If the user is no longer signed in when confirming, the removal is skipped
                    // without a message.
                    if (MarmitonApplication.getInstance().isAuthenticate()) {
                        URL url = UrlGenerator.getRemoveRecipe(MarmitonApplication.getInstance().getUser_2().getPseudo(),
                                MarmitonApplication.getInstance().getUser_2().getPassword(), guidIdentifier);

                        BooleanRequestTask brt = new BooleanRequestTask(RecipeActivity.this, null, url,
                                getString(R.string.success_deleting_recipe), getString(R.string.error_deleting_recipe));
                        brt.execute();

                        // The local cookbook and the button label change right away, without
                        // waiting for the outcome of the server request.
                        CookbookManager.getInstance().removeRecipe(recipe);
                        Button buttonCookbook = (Button) findViewById(R.id.push_add_recipe);
                        if (buttonCookbook != null) {
                            buttonCookbook.setText(R.string.global_add_to_my_recipes);
                        }

                        Appirater_V4.checkAppirater(RecipeActivity.this,
                                "appirater_delete_to_cookbook", BuildConfig.BUILD_STORE);
                    }
                }
            }).setNegativeButton(getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create();
            builder.show();
        }
    }

    @Override
    protected void loadNetMetrix(Smart smartInfo) {
        // Pas de stat si le partage a été annulé, au retour de la galerie ou du like, ou pendant l'authentification
        if (shareCancel) {
            // One flag is consumed per call, in this priority: cancelled share, gallery, like,
            // then sign-in wait. If a share was cancelled and a like is also pending, the first
            // call clears shareCancel and the second clears backFromLike, and each skips the
            // statistics.
            shareCancel = false;
        } else if (backFromGallery) {
            backFromGallery = false;
        }else if (backFromLike) {
            backFromLike = false;
        } else if (!waitingAuthentification) {
            super.loadNetMetrix(smartInfo);
        }
    }
    /*
     * Méthodes utilitaires généralisées
     * */

    /**
     * Redirige vers une autre activité de l'application après avoir analysé l'url donnée en
     * entrée.
     *
     * @param uriRecipe L'url de la nouvelle recette.
     */
    private void redirectUrl(String uriRecipe) {
        // Stays null when no screen matches or when a list URL cannot be generated.
        Intent intent = null;
        // Substring checks run in this order and the first match wins; any URL containing the top
        // list path opens the top recipes list.
        if (uriRecipe.contains("recipes.example/recettes/top-internautes.aspx?DisplayType=1") ||
                uriRecipe
                        .contains("recipes.example/recettes/top-internautes.aspx?DisplayType=2") ||
                uriRecipe
                        .contains("recipes.example/recettes/top-internautes.aspx?DisplayType=3") ||
                uriRecipe.contains("recipes.example/recettes/top-internautes")) {
            intent = new Intent(this, MarmitonTopRecipesListActivity.class);
        } else if (uriRecipe.contains("recipes.example/recettes/recettes-incontournables")) {
            intent = new Intent(this, MustListActivity.class);
        } else if (uriRecipe.contains("recipes.example/recettes/nouveautes")) {
            // If UrlGenerator returns null, no intent is built: no new screen, no error dialog,
            // and this activity stays open.
            URL url = UrlGenerator.getLastRecipes();
            if (url != null) {
                intent = new Intent(this, RecipesListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("recipes_list_url", url.toString());
                bundle.putString("recipes_list_title", getString(R.string.activity_last_recipes_title));
                intent.putExtras(bundle);
            }
        } else if (uriRecipe.contains("recipes.example/photos")) {
            URL url = UrlGenerator.getPhotosRecipes();
            if (url != null) {
                intent = new Intent(this, RecipesListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("recipes_list_url", url.toString());
                bundle.putString("recipes_list_title", getString(R.string.activity_photos_recipes_title));
                intent.putExtras(bundle);
            }
        } else if (uriRecipe.contains("recipes.example/pratique/techniques-culinaires-video-cuisine")) {
            intent = new Intent(this, MarmitonVideoTechniquesListActivity.class);
        } else if (uriRecipe.contains("recipes.example/video/minute-marmiton")) {
            intent = new Intent(this, MarmitonMinuteListActivity.class);
        } else if (uriRecipe.contains("recipes.example/pratique/table-conversion")) {
            intent = new Intent(this, EquivalencyGuideActivity.class);
        } else {
            // Unknown URLs get a dialog that cannot be cancelled, and its OK button closes this
            // activity, which has no recipe to show.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.error_url_not_openable_in_app))
                    .setCancelable(false).setIcon(R.drawable.icon)
                    .setTitle(getString(R.string.error_open_url_title))
                    .setPositiveButton(
                            getString(R.string.global_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

            builder.create().show();
        }

        // The target screen replaces this one: it is pushed with no animation and this activity
        // finishes.
        if (intent != null) {
            pushIntentWithAnimation(intent, 0, 0);
            finish();
        }
    }

    /**
     * Démarre l'activité les commentaires d'une recette.
     */
    protected void startCommentActivity() {
        // Nothing opens while the current page has no recipe.
        Recipe recipe = getCurrentRecipe();
        if (recipe != null) {
            Intent intent = new Intent(this, CommentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("recipe_id", recipe.getId());
            // The comment screen receives the rating count as its comment count.
            bundle.putInt("comment_count", recipe.getRatingCount());
            intent.putExtras(bundle);

            pushIntentWithAnimation(intent, R.anim.push_from_bottom_in,
                    R.anim.push_from_bottom_out);
        }
    }

    /**
     * Démarre l'activité de prise de photo avec la caméra.
     */
    protected void startCameraActivity() {
        // The camera writes the full picture to the file given below as EXTRA_OUTPUT, in the root
        // of external storage.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        String userPseudo = getString(R.string.user_unknown);
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            userPseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
        }

        if (userPseudo != null) {
            // Each shot gets a unique name from the user name and the time in milliseconds; for
            // example user chef at 1700 ms gets chef_1700.jpg. Users who are not signed in get the
            // unknown-user label as prefix.
            this.imageName = userPseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File fTmp = new File(Environment.getExternalStorageDirectory(), this.imageName);
            this.imageCaptureUri = Uri.fromFile(fTmp);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageCaptureUri);
            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, MConfig.PICK_FROM_CAMERA);
                // The state is set only after the launch succeeds; if no camera app exists,
                // ActivityNotFoundException leaves it unchanged.
                this.recipeState = RecipeEnum.ADD_PHOTO_CAMERA;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Raised even when nothing was launched, so the next onResume is still handled as a return
        // from another activity.
        startActivityForResultNetMetrix = true;
    }

    /**
     * Démarre l'activité de sélection d'une photo depuis la gallerie.
     */
    private void startGalleryActivity() {
        String userPseudo = getString(R.string.user_unknown);
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            userPseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
        }

        if (userPseudo != null) {
            // The name is chosen now and later sent to the validation screen as pictureFilename;
            // on return the gallery's own URI replaces imageCaptureUri.
            this.imageName = userPseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            Intent fromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(fromGallery, MConfig.SELECT_PICTURE);
            // ADD_PHOTO_GALLERY tells endPictureSelection to only forget the fields, because this
            // activity created no file.
            this.recipeState = RecipeEnum.ADD_PHOTO_GALLERY;
        }
        startActivityForResultNetMetrix = true;
    }

    /*
     * Overrides des méthodes de la classe.
     * */

    /**
     * Méthodes appelée lors de la sélection d'une photo depuis la gallerie ou la prise d'une photo
     * avec la caméra.
     *
     * @param requestCode Le code de la requête.
     * @param resultCode  Le code de la réponse.
     * @param data        Les données supplémentaires.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Results are dispatched by request code. The four case labels below are compile-time
        // constants, which a switch requires to be distinct, and any other code goes to the
        // Facebook session.
        super.onActivityResult(requestCode, resultCode, data);

        //On a besoin de récupérer la recette courante donc toujours récupérer le fragment
        RecipeFragment fragment = adapterPager.getFragment(pagerRecipe.getCurrentItem());

        switch (requestCode) {
            case MConfig.SELECT_PICTURE: //Retour de la gallerie
                if (fragment != null) {
                    final Recipe recipe = fragment.getRecipe();
                    // On success the gallery URI becomes imageCaptureUri and the validation screen
                    // starts; the break inside skips the reset below.
                    if (resultCode == RESULT_OK && data != null) {
                        imageCaptureUri = data.getData();

                        Intent intent = new Intent(this, MarmitonValidatePictureActivity.class);
                        intent.setData(imageCaptureUri);
                        intent.putExtra("pictureFilename", imageName);
                        intent.putExtra(Constant.RECIPE_ID_KEY, recipe.getId());
                        startActivityForResult(intent, MConfig.VALIDATE_PICTURE);
                        overridePendingTransition(R.anim.push_from_bottom_in,
                                R.anim.push_from_bottom_out);
                        break;
                    }
                }
                // Reached on cancel, on missing data or when there is no fragment: the picture
                // selection is forgotten.
                this.imageName = null;
                this.imageCaptureUri = null;

                break;

            case MConfig.PICK_FROM_CAMERA: //Retour de la caméra
                //Si l'utilisateur a annulé la prise de photo.
                if (resultCode == RESULT_CANCELED) {
                    // A cancelled shot deletes the file reserved in startCameraActivity, because
                    // recipeState is ADD_PHOTO_CAMERA.
                    endPictureSelection(false);
                } else {
                    // Lowered so the return from the camera does not turn statistics off in
                    // onResume; the validation launch follows.
                    startActivityForResultNetMetrix = false;
                    if (fragment != null) {
                        final Recipe recipe = fragment.getRecipe();
                        if (recipe != null) {
                            //qque soit le choix on rajoute l'image à la galerie
                            Thread t = new Thread() {
                                // Copies the shot into the device gallery in the background,
                                // whatever the user decides next. It reads imageCaptureUri and
                                // imageName when it runs, not when it is created.
                                public void run() {
                                    try {
                                        //rajout de l'image dans la galerie du téléphone
                                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                                getContentResolver(), imageCaptureUri);
                                        MediaStore.Images.Media.insertImage(getContentResolver(),
                                                bitmap, imageName,
                                                getString(R.string.activity_recipe_add_photo_taken_with_marmiton));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // The validation screen receives the same URI, file name and recipe id
                            // as in the gallery branch.
                            Intent intent = new Intent(this, MarmitonValidatePictureActivity.class);
                            intent.setData(imageCaptureUri);
                            intent.putExtra("pictureFilename", imageName);
                            intent.putExtra(Constant.RECIPE_ID_KEY, recipe.getId());
                            startActivityForResult(intent, MConfig.VALIDATE_PICTURE);
                            overridePendingTransition(R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
                            // Started after the validation screen is requested, so the gallery
                            // copy and the new screen proceed in parallel.
                            t.start();
                        }
                    }
                }
                break;

            case MConfig.VALIDATE_PICTURE: //Photo validée
                switch (resultCode) {
                    case MarmitonValidatePictureActivity.RESULT_MODIFICATE: // Reprendre une photo
                        // A retake discards the current picture and reopens the same source,
                        // camera or gallery, according to recipeState.
                        endPictureSelection(true);

                        break;

                    case MarmitonValidatePictureActivity.RESULT_CANCEL: // Abandon de la photo
                        endPictureSelection(false);
                        break;

                    case MarmitonValidatePictureActivity.RESULT_UPLOADED: // Photo envoyée
                        // After a successful upload the user may also post the picture to
                        // Facebook: OK keeps the picture fields for sharePhoto, Cancel discards
                        // them.
                        AlertDialog.Builder uploadedBuilder = new AlertDialog.Builder(this);
                        uploadedBuilder.setMessage(getString(R.string.activity_recipe_add_photo_photo_uploaded));
                        uploadedBuilder.setCancelable(true);
                        uploadedBuilder.setPositiveButton(getString(R.string.global_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Partage Facebook
                                        sharePhoto();
                                        dialog.cancel();
                                    }
                                });
                        uploadedBuilder.setNegativeButton(getString(R.string.global_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        endPictureSelection(false);
                                        dialog.cancel();
                                    }
                                });
                        uploadedBuilder.create().show();
                        break;

                    case MarmitonValidatePictureActivity.FAILED_UPLOADED: // Photo non envoyée
                        AlertDialog.Builder notUploadedBuilder = new AlertDialog.Builder(this);
                        notUploadedBuilder.setMessage(getString(R.string.activity_recipe_add_photo_photo_not_uploaded));
                        notUploadedBuilder.setCancelable(true);
                        notUploadedBuilder.setPositiveButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        notUploadedBuilder.create().show();

                        // The fields are cleared here, but a camera file is not deleted as
                        // endPictureSelection would do.
                        this.imageCaptureUri = null;
                        this.imageName = null;
                        break;
                }
                break;
            // 4 is the request code used by the share chooser in onClick; a cancelled share sets
            // shareCancel so that loadNetMetrix skips its next call.
            case 4:
                if (resultCode == RESULT_CANCELED) {
                    shareCancel = true;
                }
                break;

            default:
                // Any other code belongs to a Facebook login or permission flow and is passed to
                // the active session when one exists.
                Session activeSession = Session.getActiveSession();
                if (activeSession != null) {
                    activeSession.onActivityResult(this, requestCode, resultCode, data);
                }

        }
    }

    /**
     * Gère le choix de l'utilisateur selon la méthode de choix (camera ou gallerie) et selon son
     * choix.
     *
     * @param retakePicture Si vrai l'utilisateur souhaite reprendre une photo.
     */
    private void endPictureSelection(boolean retakePicture) {
        // Relies on recipeState still naming the photo source. It is not reset here, and a retake
        // sets the same state again.
        switch (recipeState) {
            case ADD_PHOTO_CAMERA:
                if (this.imageCaptureUri != null) {
                    //supprimer l'image du stockage de la photo
                    File f = new File(this.imageCaptureUri.getPath());
                    // A failed delete only shows a toast; the fields are cleared either way.
                    if (f.exists()) {
                        boolean del = f.delete();
                        if (!del) {
                            Toast.makeText(this, getString(R.string.error_suppression_photo_camera),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    this.imageCaptureUri = null;
                    this.imageName = null;
                }

                // A retake reopens the camera with a fresh file name.
                if (retakePicture) {
                    startCameraActivity();
                }
                break;

            case ADD_PHOTO_GALLERY:
                this.imageCaptureUri = null;
                this.imageName = null;

                if (retakePicture) {
                    startGalleryActivity();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Callback quand l'authentification a réussi.
     * Effectue l'action en attente de la nouvelle authentification de l'utilisateur.
     *
     * @see com.calvifen.marmiton.util.AuthentificationSuccessListener
     */
    @Override
    public void onAuthentificationSucceeded() {
        // Each pending action resets recipeState to NONE before it runs, so it runs at most once
        // per sign-in request.
        this.waitingAuthentification = false;
        switch (recipeState) {
            case ADD_RECIPE:
                this.recipeState = RecipeEnum.NONE;
                showAddRecipeToCookbookDialog();
                break;

            case ADD_INGREDIENTS:
                this.recipeState = RecipeEnum.NONE;
                // Uses the current page's recipe, not the id that was given to addShoppingList.
                Recipe recipe = getCurrentRecipe();
                if (recipe != null && MarmitonApplication.getInstance().isAuthenticate()) {
                    String pseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
                    String password = MarmitonApplication.getInstance().getUser_2().getPassword();
                    URL url = UrlGenerator.getAddIngredients(pseudo, password, recipe.getId());
                    BooleanRequestTask request = new BooleanRequestTask(getBaseContext(),
                            null, url, getString(R.string.success_adding_ingredients), getString(R.string.error_adding_ingredients));
                    request.execute();
                }
                break;
            case ADD_COMMENT:
                this.recipeState = RecipeEnum.NONE;
                startCommentActivity();
                break;
            case ADD_PHOTO:
                this.recipeState = RecipeEnum.NONE;
                // addPhoto now finds the user signed in and shows the camera or gallery choice.
                addPhoto();
                break;
            default:
                break;
        }
    }

    public void likeRecipe(Recipe recipe) {
        // Runs when Facebook answers; nothing is shown if the base context is null by then.
        Request.Callback callbackLike = new Request.Callback() {

            public void onCompleted(Response response) {
                if (getBaseContext() != null) {
                    // No error means a new like. Error code 3501 gets its own message and every
                    // other error gets a generic one.
                    if (response.getError() == null) {
                        Toast.makeText(getBaseContext(), getString(R.string.facebook_like_success),
                                Toast.LENGTH_SHORT).show();
                        Appirater_V4.checkAppirater(RecipeActivity.this,
                                "appirater_fb_like", BuildConfig.BUILD_STORE);
                    } else if (response.getError().getErrorCode() == 3501) {
                        // Recette déjà aimée
                        Toast.makeText(getBaseContext(),
                                getString(R.string.facebook_like_already_done),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.facebook_like_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Set before posting, so coming back from the Facebook flow skips one statistics call in
        // loadNetMetrix.
        backFromLike=true;
        com.calvifen.common.sharing.facebook.FacebookAction.postLikeStory(recipe.getPageURL(), this, callbackLike);
    }

    /**
     * Poste la photo sur le compte Facebook de l'utilisateur si il est authentifié, sinon ouvre la
     * session Facebook.
     */
    protected void sharePhoto() {
        // The pending action tells the session callback below, and handleError, that a photo share
        // is in progress.
        this.action = FacebookAction.SHARE_PHOTO;
        Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session != null && session.isOpened()) {
                    // A fresh opening and a token update both retry the share, provided no other
                    // action has replaced it.
                    if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                        if (action == FacebookAction.SHARE_PHOTO) {
                            sharePhoto();
                        }
                    } else if (state.equals(SessionState.OPENED)) {
                        if (action == FacebookAction.SHARE_PHOTO) {
                            sharePhoto();
                        }
                    }
                }
            }
        };

        // An open session is required; otherwise the final else opens one, and its callback calls
        // back into this method.
        Session session = MConfig.getInstance(this).createSession(this);
        if (session != null && session.isOpened()) {
            List<String> publishPermissions = Arrays.asList("publish_stream", "publish_actions");
            List<String> permissions = session.getPermissions();
            // Both publish permissions must be present; if either is missing, both are requested
            // and nothing is uploaded in this call.
            if (!permissions.containsAll(publishPermissions)) {
                requestPublishPermissions(session);
                this.action = FacebookAction.SHARE_PHOTO;
            } else {
                if (imageCaptureUri != null) {
                    // Without a picture URI nothing happens, for example after a cancel has
                    // cleared the fields.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), true);
                    Bitmap rBitmap = MConfig.resizePictureForFacebook(getContentResolver(), imageCaptureUri);
                    if (rBitmap != null) {
                        Session uploadSession = Session.getActiveSession();
                        // A null or closed active session is replaced by a new one built from the
                        // app id.
                        if (uploadSession == null || uploadSession.getState().isClosed()) {
                            uploadSession = new Session.Builder(this).setApplicationId(getString(R.string.facebook_app_id)).build();
                            Session.setActiveSession(uploadSession);
                        }
                        Request request = Request.newUploadPhotoRequest(uploadSession, rBitmap, new Request.Callback() {
                            @Override
                            public void onCompleted(Response response) {
                                FacebookRequestError error = response.getError();
                                // On success the dialog closes, the action ends, and the picture
                                // is finished as a cancel would be; for a camera shot that deletes
                                // the local file, while the gallery copy made after capture stays.
                                if (error == null) {
                                    progressDialog.dismiss();
                                    action = FacebookAction.NONE;
                                    Toast.makeText(getBaseContext(), R.string.picture_uploaded_on_facebook, Toast
                                            .LENGTH_LONG).show();
                                    endPictureSelection(false);
                                } else {
                                    handleError(error);
                                }
                            }
                        });
                        Recipe recipe = getCurrentRecipe();
                        if (recipe != null) {
                            Bundle params = request.getParameters();
                            // The caption is the title and the page URL, for example Tart :
                            // followed by the URL.
                            params.putString("name", recipe.getTitle() + " : " + recipe.getPageURL());
                            request.setParameters(params);
                            // The upload is sent only when a current recipe exists.
                            Request.executeBatchAsync(request);
                        }
                    } else {
                        // If the picture cannot be resized, the share ends by closing the dialog.
                        progressDialog.dismiss();
                    }
                }
            }
        } else {
            // Opens a session with the login UI allowed; the callback above resumes the share once
            // the session is open.
            Session.openActiveSession(this, true, facebookStatusCallback);
        }
    }

    /**
     * Demande les permissions de publication pour utiliser la session de l'application.
     *
     * @param session La session sur laquelle attribuer la permission.
     */
    private void requestPublishPermissions(Session session) {
        // No permission request is made for a null session.
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest =
                    new Session.NewPermissionsRequest(this, Arrays.asList("publish_stream",
                            "publish_actions"))
                            .setRequestCode(100);
            // On fait appel à la méthode requestNewPublishPermissions et non pas requestNewReadPermissions :
            // request explicite de nouvelles permissions PUBLISH et non pas de permissions READ.
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    /**
     * Méthode lancée lors du retour d'erreur d'une requête Facebook.
     *
     * @param error L'erreur.
     */
    private void handleError(FacebookRequestError error) {
        // A null error still produces the default message and goes through the same cleanup.
        String errorMessage = null;
        if (error == null) {
            errorMessage = getString(R.string.error_dialog_default_text);
        } else {
            // Each error category maps to one message; server and throttling errors share a
            // message.
            switch (error.getCategory()) {
                case AUTHENTICATION_RETRY:
                    // The user action message fills the format argument only when shouldNotifyUser
                    // is false; otherwise an empty string is used.
                    errorMessage = getString(R.string.error_authentication_retry, error.shouldNotifyUser() ? "" : getString(error.getUserActionMessageId()));
                    break;

                case AUTHENTICATION_REOPEN_SESSION:
                    errorMessage = getString(R.string.error_authentication_reopen);
                    break;

                case PERMISSION:
                    errorMessage = getString(R.string.error_permission);
                    break;

                case SERVER:
                case THROTTLING:
                    errorMessage = getString(R.string.error_server);
                    break;

                case BAD_REQUEST:
                    // For a LIKES action a bad request is reported as already liked; any other
                    // action shows the server's message.
                    errorMessage = action == FacebookAction.LIKES ? getString(R.string.already_like) : getString(R.string.error_bad_request, error.getErrorMessage());
                    break;

                default:
                    // Levée d'erreur autre, erreur unknow.
                    if (action == FacebookAction.SHARE_PHOTO) {
                        // An unknown error during a photo share also discards the picture.
                        endPictureSelection(false);
                    }
                    errorMessage = getString(R.string.error_unknown, error.getErrorMessage());
                    break;
            }
        }

        // Every path closes the progress dialog and clears the pending action before the toast.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        action = FacebookAction.NONE;
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Partage la recette Marmiton sur le compte Facebook de l'utilisateur.
     *
     * @param fA L'action de partage Facebook à effectuer.
     */
    public void showMarmitonOpenGraphActivity(FacebookAction fA) {
        Recipe recipe = getCurrentRecipe();
        if (recipe != null) {
            Intent intent = new Intent(this, FacebookActionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("recipe_url", recipe.getPageURL());
            bundle.putInt("recipe_id", recipe.getId());
            // The action travels as its ordinal, so the receiving screen must map it back with the
            // same enum order; reordering the FacebookAction constants would change its meaning.
            bundle.putInt("facebook_action", fA.ordinal());
            intent.putExtras(bundle);

            pushIntentWithAnimation(intent, R.anim.push_from_bottom_in, R.anim.push_from_bottom_out);
            Appirater_V4.checkAppirater(this, "appirater_fb_did_want_it", BuildConfig.BUILD_STORE);
        }
    }

    /**
     * Listener pour les boutons cliqués.
     * Recherche l'ID du bouton choisi par l'utilisateur et effectue l'action associée.
     *
     * @param v Le bouton cliqué.
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked toolbar button.
        if (v != null) {
            switch (v.getId()) {
                case R.id.push_add_comment:
                    AnalyticsTracker.sendEvent(this, "add-review-tapped",
                            "tapped-on-action-bar", "recipe-sheet");
                    startCommentActivity();
                    break;

                case R.id.push_add_recipe: {
                    // Ajout dans carnet de recette
                    Recipe recipe = getCurrentRecipe();
                    // The same button toggles: a recipe already in the local cookbook is removed
                    // after confirmation, otherwise it is added.
                    boolean cookbookRecipe = CookbookManager.getInstance().cookbookContains(recipe);
                    if (cookbookRecipe) {
                        // Recette déjà dans le carnet de recette.
                        removeRecipe();
                    } else {
                        AnalyticsTracker.sendEvent(this, "cookbook-button-tapped",
                                "add-cookbook-tapped", "recipe-sheet");
                        addRecipe();
                    }
                }
                break;

                case R.id.push_add_photo:
                    AnalyticsTracker.sendEvent(this, "recipe-sheet-tapped",
                            "add-photo", "recipe-sheet");
                    addPhoto();
                    break;

                case R.id.push_add_ingredients: {
                    Recipe recipe = getCurrentRecipe();
                    if (recipe != null) {
                        AnalyticsTracker.sendEvent(this, "add-to-shoppinglist-tapped",
                                "add-shoppinglist-tapped", "recipe-sheet");
                        addShoppingList(recipe.getId());
                    }
                }
                break;

                case R.id.push_share: {
                    final Recipe recipe = getCurrentRecipe();
                    if (recipe != null) {
                        AnalyticsTracker.sendEventShare(this, "recipe-sheet-tapped",
                                "share-button-tapped", "recipe-sheet");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, recipe.getPageURL());

                        // Request code 4 lets onActivityResult recognise a cancelled share.
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.activity_recipe_share_with)), 4);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }


    /**
     * Permet de lancer l'animation de transition entre un pavé et un autre ainsi que leur
     * visibilité.
     *
     * @param ll      La dispo.
     * @param visible Si vrai, le pavé doit être masqué.
     */
    private void animatePanel(LinearLayout ll, boolean visible) {
        AnimationSet set = new AnimationSet(true);

        // A true flag hides the panel: alpha 1 to 0 over 60 ms, then GONE. A false flag shows it:
        // alpha 0 to 1 over 250 ms, then VISIBLE.
        Animation animation = new AlphaAnimation(visible ? 1.0f : 0.0f, visible ? 0.0f : 1.0f);
        animation.setDuration(visible ? 60 : 250);
        set.addAnimation(animation);

        // Children are staggered by a quarter of the animation only when the panel is shown.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, !visible ? 0.25f : 0);
        ll.setLayoutAnimation(controller);
        ll.startAnimation(animation);
        // Visibility changes at once; the alpha animation plays on top of it.
        ll.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Permet d'ouvrir une dialog pour ajouter une recette au carnet de recette de l'utilisateur.
     */
    public void showAddRecipeToCookbookDialog() {
        // The user cannot cancel this progress dialog; onRecipeCategoryLoadTaskEnd closes it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_recipes_categories),
                true, false);

        // Categories are loaded with the user's credentials and come back through
        // onRecipeCategoryLoadTaskEnd.
        if (MarmitonApplication.getInstance().isAuthenticate()) {
            RecipeCategoryLoadTask recipeCategoryLoadTask = new RecipeCategoryLoadTask(this, this,
                    MarmitonApplication.getInstance().getUser_2().getPseudo(), MarmitonApplication.getInstance().getUser_2().getPassword());
            recipeCategoryLoadTask.execute();
        }
    }

    /**
     * Callback quand la tâche de chargement des catégories de recettes est terminée.
     *
     * @param recipesCategories La liste de catégorie de recette.
     */
    @Override
    public void onRecipeCategoryLoadTaskEnd(ArrayList<RecipeCategory> recipesCategories) {
        final Recipe recipe = getCurrentRecipe();
        // If the page's recipe has not loaded yet, the user gets an error instead of the dialog.
        if (recipe == null) {
            Toast.makeText(this, getString(R.string.error_recipe_not_loaded_yet), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

        } else {
            AnalyticsTracker.sendScreen(this, "add-to-cookbook");

            // An earlier cookbook dialog that is still open is replaced rather than stacked.
            if (addRecipeToCookbookDialog != null) {
                addRecipeToCookbookDialog.cancel();
                addRecipeToCookbookDialog = null;
            }

            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = inflater.inflate(R.layout.add_my_recipes_dialog, null);
            if (v != null) {
                final CheckBox alreadyTestedCheckBox = (CheckBox) v.findViewById(R.id.AddToMyRecipeCheckBox);
                final EditText commentText = (EditText) v.findViewById(R.id.AddToMyRecipeCommentContent);
                builder.setPositiveButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Values are read when OK is tapped; the category is null if none was
                        // selected.
                        boolean alreadyTestedValue = alreadyTestedCheckBox.isChecked();
                        String selectedDishType = null;
                        if (addRecipeToCookbookSelectedRecipeCategory != null) {
                            selectedDishType = addRecipeToCookbookSelectedRecipeCategory.getGuid();
                        }
                        String commentString = commentText.getText().toString();


                        if (!MarmitonApplication.getInstance().isAuthenticate()) {
                            Toast.makeText(RecipeActivity.this, getString(R.string.error_not_authentified), Toast.LENGTH_SHORT).show();
                        } else {
                            String pseudo = MarmitonApplication.getInstance().getUser_2().getPseudo();
                            String password = MarmitonApplication.getInstance().getUser_2().getPassword();

                            // The URL carries the credentials, comment, tested flag, recipe id and
                            // category guid.
                            URL url = UrlGenerator.getAddRecipeToCookbook(pseudo, password, commentString, alreadyTestedValue, recipe.getId(), selectedDishType);
                            BooleanRequestTask request = new BooleanRequestTask(RecipeActivity.this, new BooleanRequestTaskListener() {
                                @Override
                                public void onSuccess(RequestTask task) {
                                    // Only a successful request adds the recipe to the local
                                    // cookbook and switches the button to remove.
                                    CookbookManager.getInstance().addRecipe(recipe);
                                    Button buttonCookbook = (Button) findViewById(R.id.push_add_recipe);
                                    if (buttonCookbook != null) {
                                        buttonCookbook.setText(R.string.global_remove_from_my_recipes);
                                    }
                                }

                                @Override
                                public void onError(RequestTask task) {
                                }
                            }, url, String.format(RecipeActivity.this.getString(R.string.success_adding_recipe), recipe.getTitle()), RecipeActivity.this.getString(R.string.error_adding_recipe));
                            request.execute();
                            dialog.cancel();

                            //SHOW APPIRATER
                            Appirater_V4.checkAppirater(RecipeActivity.this,
                                    "appirater_add_to_cookbook",
                                    BuildConfig.BUILD_STORE);
                        }
                    }
                });
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsTracker.sendEvent(RecipeActivity.this,
                                "add-recipe", "add-recipe-cancelled",
                                "add-to-cookbook");

                        dialog.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsTracker.sendEvent(RecipeActivity.this,
                                "add-recipe", "add-recipe-cancelled",
                                "add-to-cookbook");
                    }
                });

                Spinner dishTypeSpinner = (Spinner) v.findViewById(R.id.AddToMyRecipeSpinner);

                // With a null category list the dialog is never shown, although the progress
                // dialog is already closed.
                if (recipesCategories != null) {
                    final RecipeCategory[] items = new RecipeCategory[recipesCategories.size()];
                    int i = 0;
                    for (RecipeCategory item : recipesCategories) {
                        items[i++] = item;
                    }
                    ArrayAdapter<RecipeCategory> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    dishTypeSpinner.setAdapter(adapter);
                    dishTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The guard turns a position outside the array into no choice instead
                            // of an exception.
                            addRecipeToCookbookSelectedRecipeCategory = position < items.length ? items[position] : null;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    TextView nameText = (TextView) v.findViewById(R.id.add_to_my_recipe_name_of_recipe);
                    if (nameText != null) {
                        nameText.setText(recipe.getTitle());
                    }
                    builder.setView(v).setIcon(R.drawable.icon).setTitle(getString(R.string.app_name));

                    // Kept in a field so the next category load can cancel it.
                    this.addRecipeToCookbookDialog = builder.create();
                    this.addRecipeToCookbookDialog.show();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the toolbar and action bar and allows swiping. Landscape hides both and
        // keeps the pager on the current recipe.
        int orientation = getResources().getConfiguration().orientation;

        if(findViewById(R.id.layout_toolbar) != null) {
            findViewById(R.id.layout_toolbar).setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        }

        if (pagerRecipe != null) {
            pagerRecipe.setSwipeable(orientation == Configuration.ORIENTATION_PORTRAIT);
        }

        if (getSupportActionBar() != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Met à jour le screen avec la recette "active" du ViewPager.
     *
     * @param recipe La nouvelle recette.
     */
    public void updateActivity(@NonNull Recipe recipe) {
        // Called with the recipe now on screen. It updates the cookbook button label, the comment
        // texts and, for daily recipes, the title, then writes the recipe to the cache.
        boolean cookbookRecipe = CookbookManager.getInstance().cookbookContains(recipe);

        Button buttonCookbook = (Button) findViewById(R.id.push_add_recipe);
        if (buttonCookbook != null) {
            buttonCookbook.setText(cookbookRecipe ? R.string.global_remove_from_my_recipes
                    : R.string.global_add_to_my_recipes);
        }

        TextView commentText = (TextView) findViewById(R.id.text_comment);
        if (commentText != null) {
            // The plural form is chosen by the rating count, which also fills the count text
            // below.
            commentText.setText(getResources().getQuantityText(
                    R.plurals.activity_recipe_toolbar_comment_count, recipe.getRatingCount()));
        }

        TextView commentCountText = (TextView) findViewById(R.id.text_comment_count);
        if (commentCountText != null) {
            commentCountText.setText(String.valueOf(recipe.getRatingCount()));
        }

        // Si c'est une recette du jour, on met la date de la recette
        if (dailyRecipes) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("EEE. dd/MM");
            if (calendar != null) {
                // The pager index counts days back from today: index 0 is today, index 3 is three
                // days earlier, formatted as weekday, day/month.
                calendar.add(Calendar.DATE, - pagerRecipe.getCurrentItem());
                setTitle("Recette du " + sdf.format(calendar.getTime()));
            }
        }
        // We write the recipe in cache
        CacheUtil.writeRecipe(this, recipe);

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Lets other code mark the next resume as a return from a launched activity.
     */
    public void setStartActivityForResultNetMetrix(boolean startActivityForResultNetMetrix) {
        this.startActivityForResultNetMetrix = startActivityForResultNetMetrix;
    }

    /**
     * Récupère la recette actuellement sélectionnée dans le ViewPager.
     *
     * @return La recette actuelle.
     */
    public Recipe getCurrentRecipe() {
        // The current page's fragment supplies the recipe; it is null until that page has loaded.
        if (pagerRecipe != null && adapterPager != null) {
            RecipeFragment fragment = adapterPager.getFragment(pagerRecipe.getCurrentItem());
            if (fragment != null) {
                return fragment.getRecipe();
            }
        }

        // Every null result also shows a toast, so a caller that only checks for a recipe still
        // notifies the user.
        Toast.makeText(this, getString(R.string.activity_recipe_recipe_not_initialized), Toast.LENGTH_SHORT)
                .show();
        return null;
    }

    /**
     * Renvoie les options d'affichage d'image de recettes.
     *
     * @return Les options du DisplayImageOptions.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        // Shared options: memory and disk caching, one placeholder for loading, empty and failed
        // images, and a 1000 ms fade-in used only for images loaded from the network.
        return options;
    }

    @Override
    public SmartViewPager getSmartViewPager() {
        // Exposes the pager through ActivitySmartViewPagerRegister; null until onCreate has built
        // it.
        return pagerRecipe;
    }

    /**
     * The next loadNetMetrix call consumes this flag.
     */
    public void setBackFromGallery(boolean backFromGallery) {
        this.backFromGallery = backFromGallery;
    }

    public boolean isFromNotif() {
        return fromNotif;
    }

    public void setFromNotif(boolean fromNotif) {
        this.fromNotif = fromNotif;
    }

    /**
     * Writes the inherited flag that onCreate and loadTutorialLayout read; it takes effect only if
     * set before they run.
     */
    public void setFromDeeplink(boolean fromDeeplink) {
        this.fromDeeplink = fromDeeplink;
    }
}
