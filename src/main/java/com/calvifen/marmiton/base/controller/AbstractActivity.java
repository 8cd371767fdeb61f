/*
 * Base activity that hooks Crashlytics, Batch, comScore, DMPHelper and AdotmobSdk calls into the
 * activity lifecycle and tracks whether the app has just been launched or brought back from
 * background. onResume reads the launched and background flags kept on MarmitonApplication to set
 * launchOrWakeUp. onResumeAppTask then clears those flags, and onStop sets the background flag
 * again through onPauseAppTask, so the flags carry state from one activity to the next. Fragments
 * read launchOrWakeUp and clear it once their launch-time ad work ends. It also publishes
 * home-screen shortcuts on creation and caps the Comscore and Nielsen calls at five counted
 * successes per month and locale.
 */
package com.calvifen.marmiton.base.controller;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

import com.garvaza.adotmobsdk.AdotmobSdk;
import com.calvifen.common.smart.activities.SmartActionBarActivity;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.WS.UrlBuilder;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.batch.android.Batch;
import com.comscore.analytics.Census;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.instantapps.InstantApps;
import com.smartadserver.android.library.SASInterstitialView;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractActivity extends SmartActionBarActivity {
    //région common
    static {
        // Runs once when the class loads, before any subclass instance exists, so AppCompat
        // resolves vector drawables from resources for every activity in this hierarchy.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    //endregion

    //Region Deep Link
    public static final String INTENT_EXTRA_DEEPLINK = "deeplink";
    /**
     * The deeplink key above is the one MockupFragmentActivity fills with the intent's data string
     * when it builds fragment arguments.
     */
    public static final String INTENT_EXTRA_DEEPLINK_ID = "id";
    public static final String INTENT_EXTRA_DEEPLINK_URL = "url";
    public static final String INTENT_EXTRA_DEEPLINK_KEYWORDS = "keywords";
    public static final String INTENT_EXTRA_DEEPLINK_SOURCE = "viewSource";
    //endregion

    protected SASInterstitialView interstitial;

    /**
     * Set in each onResume: true only for the first resume after a launch or a return from
     * background. ActionFragment reads it to decide on its launch-time ad request, and its ad
     * callbacks reset it to false.
     */
    protected boolean launchOrWakeUp = false;

    /**
     * Filled lazily by getSmartInfo and null until its first call.
     */
    protected SmartInfo smartInfo;

    //region Base lifecycle Methods
    //******************************************
    // Base lifecycle Methods
    //******************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNetmetrixEnabled(true);
        Fabric.with(this, new Crashlytics());
        // Records, as a Crashlytics key, whether this runs as an Instant App, so each crash report
        // carries that flag.
        Crashlytics.setBool("InstantApp", InstantApps.isInstantApp(getApplicationContext()));

        // Runs MarmitonApplication's background init on every activity creation, with the
        // application context rather than the activity.
        MarmitonApplication.BackgroundInitTask task = new MarmitonApplication.BackgroundInitTask();
        task.execute(getApplicationContext());

        // Rebuilds the shortcut list on each creation of any activity in this hierarchy, so the
        // cookbook entry follows the login state at that moment.
        updateAppShortcuts();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Batch.onStart(this);
    }

    @Override
    protected void onResume() {
        // Launch or Wake up initialisation
        if (getApplicationContext()!=null && getApplicationContext() instanceof MarmitonApplication) {
            // The flags are read here, before onResumeAppTask further down marks the app as
            // launched and in the foreground. So only the first activity resumed after a launch or
            // wake-up sees launchOrWakeUp true. Example: on a cold start, launched is false, so
            // the result is true. Opening a second screen later finds launched true and background
            // false, so the result is false.
            boolean isInBg = ((MarmitonApplication) getApplicationContext()).isApplicationInBackground();
            if (!((MarmitonApplication) getApplicationContext()).isApplicationLaunched() || isInBg) {
                // Mémorisation du fait qu'on vient de lancer l'appli
                setLaunchOrWakeUp(true);
                // Background init runs again on every launch or wake-up, on top of the run started
                // in onCreate.
                MarmitonApplication.BackgroundInitTask backgroundTask = new MarmitonApplication.BackgroundInitTask();
                backgroundTask.execute(getApplicationContext());
                // The is-connected event and the Batch user data are sent only when UserManager
                // holds a user.
                if (UserManager.getInstance().getUser() != null) {
                    // Envoi GA si connecté
                    GAHelper.sendEvent(getApplicationContext(), null, "statistics", "is-connected", null);
                    BatchHelper.sendBatchUserData(getApplicationContext());
                }
                // Géolocalisation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    // From Android 6.0 location is a runtime permission, so the event goes out
                    // only if fine or coarse location is granted. Below that version the
                    // permission is granted at install, and the event is always sent.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            ||
                            ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GAHelper.sendEvent(getApplicationContext(), null, "statistics", "is-geolocalized", "true");
                    }
                } else {
                    GAHelper.sendEvent(getApplicationContext(), null, "statistics", "is-geolocalized", "true");
                }
            } else {
                setLaunchOrWakeUp(false);
            }
        }

        super.onResume();

        //Verification de la compatibilité de la version des services Google Play Services
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                != ConnectionResult.SUCCESS) {
            // If Google Play services is not available
            int requestCode = 4;
            // getErrorDialog can return null when the user cannot resolve the error, so the dialog
            // is shown only when one is returned.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this,
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this),
                    requestCode);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }

        // Enregistre l'état d'application active
        onResumeAppTask();

        // Called on every resume. The monthly counter inside keeps the real network calls to at
        // most a few per key.
        sendComscoreAndNielsen();

        // comScore : réactivation du suivi
        comScore.onEnterForeground();

        // Collection starts on each resume and pauses in onPause, so it runs only while an
        // activity of this hierarchy is in the foreground.
        DMPHelper.startCollectingLifecycleData(this);

        new AdotmobSdk(getApplicationContext()).start();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // comScore : suspension du suivi
        comScore.onExitForeground();

        DMPHelper.pauseCollectingLifecycleData();

        // A new AdotmobSdk instance is built for each start and stop call, with the application
        // context.
        new AdotmobSdk(getApplicationContext()).stop();
    }

    @Override
    protected void onStop() {
        // Batch is told of the stop before super.onStop. The background state is computed
        // afterwards by onPauseAppTask, once this activity is stopped, and read by the next
        // onResume.
        Batch.onStop(this);
        super.onStop();

        // Enregistre l'état d'application inactive en arrière-plan
        onPauseAppTask();
    }

    @Override
    protected void onDestroy() {
        // Batch is notified before the superclass tears the activity down.
        Batch.onDestroy(this);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Batch
        Batch.onNewIntent(this, intent);

        super.onNewIntent(intent);
    }
    //endregion

    public void setupToolbar(Toolbar toolbar, boolean isDisplayedHomeAsUpEnabled, boolean isDisplayShowTitleEnabled) {
        // A null toolbar leaves the current action bar as it is. The two display flags apply only
        // if setSupportActionBar yields an action bar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isDisplayedHomeAsUpEnabled);
                actionBar.setDisplayShowTitleEnabled(isDisplayShowTitleEnabled);
            }
        }
    }

    //region App Shorcuts
    private void updateAppShortcuts(){
        // Shortcuts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Only from API 25, where ShortcutManager exists; older systems publish no dynamic
            // shortcuts.
            List<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            // Search
            Uri shortcutUri = Uri.parse("marmiton://search");
            Intent intent = new Intent(Intent.ACTION_VIEW, shortcutUri);
            // Clear history
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The fixed ids 1 to 4 identify the shortcuts. Each call builds three entries, or four
            // when a user is connected.
            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "1")
                    .setShortLabel(getString(R.string.shortcut_search))
                    .setLongLabel(getString(R.string.shortcut_search))
                    .setIcon(Icon.createWithResource(this, R.drawable.vd_dra_bottombar_3))
                    .setIntent(intent)
                    .build();
            shortcuts.add(shortcut);

            // Cookbook if logged
            if (UserManager.getInstance().isConnected()) {
                // The cookbook shortcut is added only while UserManager reports a connected user.
                shortcutUri = Uri.parse("marmiton://cookbook");
                intent = new Intent(Intent.ACTION_VIEW, shortcutUri);
                // Clear history
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcut = new ShortcutInfo.Builder(this, "2")
                        .setShortLabel(getString(R.string.shortcut_cookbook))
                        .setLongLabel(getString(R.string.shortcut_cookbook))
                        .setIcon(Icon.createWithResource(this, R.drawable.vd_dra_bottombar_4))
                        .setIntent(intent)
                        .build();
                shortcuts.add(shortcut);
            }

            // Fridge
            shortcutUri = Uri.parse("marmiton://fridge");
            intent = new Intent(Intent.ACTION_VIEW, shortcutUri);
            // Clear history
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcut = new ShortcutInfo.Builder(this, "3")
                    .setShortLabel(getString(R.string.shortcut_fridge))
                    .setLongLabel(getString(R.string.shortcut_fridge))
                    .setIcon(Icon.createWithResource(this, R.drawable.vd_dra_bottombar_5))
                    .setIntent(intent)
                    .build();
            shortcuts.add(shortcut);

            // Deal
            shortcutUri = Uri.parse("marmiton://deal");
            intent = new Intent(Intent.ACTION_VIEW, shortcutUri);
            // Clear history
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcut = new ShortcutInfo.Builder(this, "4")
                    .setShortLabel(getString(R.string.shortcut_deal_short))
                    .setLongLabel(getString(R.string.shortcut_deal))
                    .setIcon(Icon.createWithResource(this, R.drawable.vd_dra_bottombar_1))
                    .setIntent(intent)
                    .build();
            shortcuts.add(shortcut);

            // setDynamicShortcuts replaces the whole published set, so an entry left out of this
            // list is removed. For example, after logout the cookbook shortcut disappears at the
            // next creation.
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }
    //endregion

    public void sendComscoreAndNielsen() {
        // Envoi du Comscore et Nielsen au plus 5 fois par mois
        SharedPreferences preferences = getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        Calendar calendar = Calendar.getInstance();
        // The key changes with the year, the zero-based month and the default locale. Each new
        // month, or each locale, gets its own key whose count starts at 0.
        String key = "comscore_nielsen_" + calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH) + "_" + Locale.getDefault();
        int sent = preferences.getInt(key, 0);

        // The limit is compared as a float against the int count. A stored 4 runs the task; a
        // stored 5 skips it.
        float numberBySuccess = 5f;

        if (sent < numberBySuccess) {
            // The Census and HTTP work runs on an AsyncTask off the main thread. As an inner
            // class, the task holds this activity until it ends.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The count is read again because a task queued by an earlier resume may have
                    // raised it since the check above.
                    if (preferences.getInt(key, 0) >= numberBySuccess) {
                        return null;
                    }
                    // Comscore
                    if (AbstractActivity.this != null && AbstractActivity.this.getApplicationContext() != null) {
                        // The Census start is sent on every run that passes the count check,
                        // whatever the Nielsen call then returns.
                        Census.getInstance().notifyStart(AbstractActivity.this.getApplicationContext(), getString(R.string.cs_customer_c2), getString(R.string.cs_publisher_secret));
                    }

                    HttpURLConnection urlConnection = null;
                    InputStream in = null;
                    try {
                        String nielsenUrl = UrlBuilder.getNielsen();
                        // The Nielsen URL is opened with no proxy and a 10 second read timeout.
                        urlConnection = (HttpURLConnection) new URL(nielsenUrl).openConnection(Proxy.NO_PROXY);
                        urlConnection.setReadTimeout(10000);

                        in = urlConnection.getInputStream();
                        if (in != null) {
                            // The whole body is read one UTF-8 char at a time into a single string
                            // before parsing.
                            BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                            StringBuilder sb = new StringBuilder();
                            int cp;
                            while ((cp = r.read()) != -1) {
                                sb.append((char) cp);
                            }
                            String jsonString = sb.toString();

                            // Le compteur est incrémenté si la réponse contient un message ou un premier item avec un id
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // If there is no message field, the count depends on data.items. An
                            // empty items array or a first item without id makes the get calls
                            // throw JSONException, which is caught below and leaves the count
                            // unchanged.
                            if (jsonObject.has("message")) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // The increment starts from the stored value, not from sent, and
                                // apply writes it asynchronously.
                                editor.putInt(key, preferences.getInt(key, 0) + 1);
                                editor.apply();
                            } else {
                                if (jsonObject.has("data")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data.has("items")) {
                                        JSONArray items = data.getJSONArray("items");
                                        JSONObject firstItem = items.getJSONObject(0);
                                        String id = firstItem.getString("id");
                                        if (id != null) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putInt(key, preferences.getInt(key, 0) + 1);
                                            editor.apply();
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException | IOException e) {
                        // Network, read and parse failures are only logged. The count stays the
                        // same, so the next resume tries again while it is under five.
                        e.printStackTrace();
                    } finally {
                        try {
                            // Runs in finally, so the connection is released and the stream closed
                            // after success and failure alike.
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    /**
     * The first call marks the app launched; later calls clear the background flag if it is set.
     * Either way the next onResume sees a launched app in the foreground and sets launchOrWakeUp
     * false.
     */
    public void onResumeAppTask(){
        // Launch or Wake up initialisation
        if (getApplicationContext()!=null && getApplicationContext() instanceof MarmitonApplication) {
            boolean isInBg = ((MarmitonApplication) getApplicationContext()).isApplicationInBackground();
            if (!((MarmitonApplication) getApplicationContext()).isApplicationLaunched()) {
                // Mémorisation du fait qu'on vient de lancer l'appli
                ((MarmitonApplication) getApplicationContext()).setApplicationLaunched(true);
            } else if (isInBg) {
                // Mémorisation du fait qu'on passe en avant plan
                ((MarmitonApplication) getApplicationContext()).setApplicationInBackground(false);
            }
        }
    }

    public boolean isLaunchOrWakeUp() {
        return launchOrWakeUp;
    }

    public void setLaunchOrWakeUp(boolean launchOrWakeUp) {
        this.launchOrWakeUp = launchOrWakeUp;
    }

    public SASInterstitialView getInterstitial() {
        // Created on first request, bound to this activity, and reused for its lifetime.
        if(interstitial == null) {
            interstitial = new SASInterstitialView(this);
        }
        return interstitial;
    }

    /**
     * True only when the top task belongs to another package, or, from Android 5.0 on, when this
     * process is no longer the foreground one. Instant apps always get false.
     */
    private boolean isApplicationSentToBackground(final Context context) {
        boolean sentToBackground=false;

        if (!InstantApps.isInstantApp(context)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
            if (taskInfoList != null && !taskInfoList.isEmpty()) {
                ComponentName componentName = taskInfoList.get(0).topActivity;
                if (componentName != null && componentName.getPackageName() != null && !componentName.getPackageName().equals(context.getPackageName())) {
                    sentToBackground = true;
                }
            }
            // From Android 5.0 the running tasks hold only this app's own, so the top one is always
            // this package: the importance of this process tells whether a screen of it is in front.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(processInfo);
                // On these versions this result overwrites the package check made above.
                sentToBackground = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return sentToBackground;
    }

    public SmartInfo getSmartInfo() {
        if(smartInfo == null){
            // Built once with fixed ids and cached, so later calls return the same object.
            smartInfo = SmartAdServerProvider.getInstance(getApplicationContext()).createSmart("322632", "");
        }
        return smartInfo;
    }

    private void onPauseAppTask(){
        // Mémorisation du fait qu'on passe en arrière plan
        boolean isInBg = isApplicationSentToBackground(this);
        // The background test uses this activity, and the result is stored on the application for
        // the next onResume to read. Nothing is stored if the application is not a
        // MarmitonApplication.
        if (getApplicationContext()!=null && getApplicationContext() instanceof MarmitonApplication) {
            ((MarmitonApplication) getApplicationContext()).setApplicationInBackground(isInBg);
        }
    }

}
