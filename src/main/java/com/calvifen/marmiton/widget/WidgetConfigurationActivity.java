/*
 * Lets the user pick which recipe feed a new widget shows. A single-choice dialog lists six
 * categories held in choices, and a tap maps the chosen entry to a feed URL and a section title.
 * endConfiguration then adds index arguments and starts the remote views service. The classics
 * entry replaces the list with great classics read from the cache, fetching them when the cache is
 * empty, and the personal cookbook entry first requires sign-in and finishes through
 * onAuthentificationSucceeded. Errors show a toast and finish the activity.
 */
package com.calvifen.marmiton.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.common.widget.WidgetConfigurationAbstractActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.enums.DrawerEntryEnum;
import com.calvifen.marmiton.object.DrawerEntryItem;
import com.calvifen.marmiton.object.GreatClassic;
import com.calvifen.marmiton.task.GreatClassicsRequestTask;
import com.calvifen.marmiton.util.AuthentificationSuccessListener;
import com.calvifen.marmiton.util.CacheHandler;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;

public class WidgetConfigurationActivity extends WidgetConfigurationAbstractActivity implements RequestTaskListener,
        AuthentificationSuccessListener {

    private GreatClassicsRequestTask greatClassicsRequestTask;
    /**
     * Holds DrawerEntryItem or GreatClassic objects. Dialog positions index straight into this
     * list, so it must be rebuilt before each loadAlertDialog.
     */
    private ArrayList<Object> choices;
    /**
     * Counts great classics fetch attempts. The third call to loadGreatClassics gives up, so at
     * most two requests run.
     */
    private int countRequest = 0;
    /**
     * Cleared only while the classics list replaces the category list, so a cancel reported in
     * that span does not finish the activity.
     */
    private boolean canCancel = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choices = new ArrayList<Object>();
        loadInitList();
    }

    private void loadInitList() {
        choices.clear();
        choices.add(new DrawerEntryItem(getString(R.string.drawer_top_recipes), 0, DrawerEntryEnum.TOP_RECIPES));
        choices.add(new DrawerEntryItem(getString(R.string.drawer_classics_recipes), 0, DrawerEntryEnum.CLASSICS_RECIPES));
        choices.add(new DrawerEntryItem(getString(R.string.drawer_daily_recipes), 0, DrawerEntryEnum.DAILY_RECIPES));
        choices.add(new DrawerEntryItem(getString(R.string.drawer_photos_recipes), 0, DrawerEntryEnum.PHOTOS_RECIPES));
        choices.add(new DrawerEntryItem(getString(R.string.drawer_last_recipes), 0, DrawerEntryEnum.LAST_RECIPES));
        choices.add(new DrawerEntryItem(getString(R.string.drawer_my_recipes), 0, DrawerEntryEnum.MY_RECIPES));
        loadAlertDialog();
    }

    private void loadGreatClassicsList() {
        choices.clear();
        // Classics come from the cache first. An empty or missing cache triggers a network fetch
        // whose result arrives in onTaskEnd.
        ArrayList<GreatClassic> greatClassics = CacheHandler.loadAllGreatClassics(this);
        if (greatClassics != null && !greatClassics.isEmpty()) {
            choices.addAll(greatClassics);
            loadAlertDialog();
        } else {
            loadGreatClassics();
        }
    }

    /**
     * Builds a fresh dialog from choices on each call. Titles are added in the same order as
     * choices, so a clicked position also indexes choices, and item 0 starts checked.
     */
    private void loadAlertDialog() {
        // Initialisation du dialogBuilder
        alert = new WidgetDialogBuilder(
                new ContextThemeWrapper(this, R.style.Marmiton));

        alert.setIcon(R.drawable.icon);
        alert.setTitle(getString(R.string.activity_widget_alert_title));
        alert.setMessage(getString(R.string.widget_choice_title));
        ArrayList<String> stringAlert = new ArrayList<String>();
        for (Object object : choices) {
            if (object instanceof DrawerEntryItem) {
                stringAlert.add(((DrawerEntryItem) object).getTitle());
            } else if (object instanceof GreatClassic) {
                stringAlert.add(((GreatClassic) object).getTitle());
            }
        }

        String[] choicesTab = stringAlert.toArray(new String[stringAlert.size()]);
        // A tap acts at once, with no confirm button. An out-of-range position ends the
        // configuration with an error toast.
        alert.setSingleChoiceItems(choicesTab, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position >= 0 && position < choices.size()) {
                    choiceCategoryClick(position);
                } else {
                    Toast.makeText(WidgetConfigurationActivity.this,
                            getString(R.string.widget_error_creation), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        alert.setCancelable(true);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (canCancel){
                    finish();
                }
            }
        });

        alert.show();
    }

    /**
     * Resolves the chosen entry to a feed URL and section title. If either stays null, as when the
     * application object is null for the cookbook entry, the tap does nothing.
     */
    private void choiceCategoryClick(int position) {
        URL urlWithoutIndex = null;
        String section = null;

        // Get the object
        Object choice = choices.get(position);
        if (choice instanceof DrawerEntryItem) {
            switch (((DrawerEntryItem) choice).getDrawerEntry()) {
                case TOP_RECIPES:
                    urlWithoutIndex = UrlGenerator.getTopRecipes();
                    break;
                case CLASSICS_RECIPES:
                    // The classics entry shows a second list instead of ending the configuration,
                    // so this returns before section is set.
                    canCancel = false;
                    loadGreatClassicsList();
                    canCancel = true;
                    return;
                case DAILY_RECIPES:
                    urlWithoutIndex = UrlGenerator.getDailyRecipesURL();
                    break;
                case PHOTOS_RECIPES:
                    urlWithoutIndex = UrlGenerator.getPhotosRecipes();
                    break;
                case LAST_RECIPES:
                    urlWithoutIndex = UrlGenerator.getLastRecipes();
                    break;
                case MY_RECIPES:
                    MarmitonApplication app = (MarmitonApplication) getApplication();
                    if (app != null) {
                        if (app.isAuthenticate()) {
                            urlWithoutIndex = UrlGenerator.getCookbookURL(app.getUser_2().getPseudo(), app.getUser_2().getPassword());
                        } else {
                            // Sign-in starts with this activity as listener, and the configuration
                            // continues in onAuthentificationSucceeded.
                            app.startSignInActivity(this, this);
                            return;
                        }
                    }
                    break;
            }
            section = ((DrawerEntryItem) choice).getTitle();
        } else if (choice instanceof GreatClassic) {
            urlWithoutIndex = UrlGenerator.getGreatClassicDetail(((GreatClassic) choice).getId());
            section = ((GreatClassic) choice).getTitle();
        }

        if (urlWithoutIndex != null && section != null) {
            endConfiguration(urlWithoutIndex.toString(), section);
        }
    }

    private void endConfiguration(String urlWithoutIndex, String section) {
        // Order matters here: canceled is cleared before the dialog is cancelled. Cancelling runs
        // the cancel listener, which finishes the activity because canCancel is true at this
        // point.
        canceled = false;
        // Adds index arguments 1 and 100 to the feed URL. A null result aborts with an error
        // toast.
        URL url = UrlGenerator.addIndexURL(urlWithoutIndex, 1, 100);
        if (url == null) {
            Toast.makeText(WidgetConfigurationActivity.this, getString(R.string.widget_error_creation), Toast.LENGTH_LONG).show();
            finish();
        } else {
            ((WidgetDialogBuilder) alert).cancel();
            startRemoteViewsService(section, url.toString());
            AnalyticsTracker.sendScreen(this, "widget-configuration");
        }
    }

    @Override
    public void onTaskEnd(RequestTask requestTask) {
        // A null task, or an empty or missing result, leads to another fetch attempt, bounded by
        // countRequest.
        if (requestTask != null) {
            ArrayList<GreatClassic> greatClassics = ((GreatClassicsRequestTask) requestTask).getGreatClassics();
            if (greatClassics != null && !greatClassics.isEmpty()) {
                for (GreatClassic greatClassic : greatClassics) {
                    // The list below is read from the cache: each classic is written before it is read.
                    try {
                        CacheHandler.saveGreatClassic(this, greatClassic).join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Rebuilds the list from the now-filled cache. If the cache still reads empty,
                // another fetch starts.
                loadGreatClassicsList();
                return;
            }
        }
        loadGreatClassics();
    }

    private void loadGreatClassics() {
        countRequest++;
        if (greatClassicsRequestTask != null) {
            greatClassicsRequestTask.cancel(true);
            greatClassicsRequestTask = null;
        }

        URL url = UrlGenerator.getGreatClassics(true);
        greatClassicsRequestTask = new GreatClassicsRequestTask(this, this, url);
        // When countRequest reaches 3, the new task is built but never executed, and the activity
        // ends with an error toast instead.
        if (countRequest >= 3) {
            Toast.makeText(WidgetConfigurationActivity.this, getString(R.string.widget_error_creation),
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            greatClassicsRequestTask.execute(null, null, null);
        }
    }

    @Override
    public void onAuthentificationSucceeded() {
        MarmitonApplication app = (MarmitonApplication) getApplication();
        if (app != null) {
            // Reached after a sign-in started from the cookbook entry. It builds the same cookbook
            // URL that choiceCategoryClick builds for a user already signed in, with the cookbook
            // title as section. A null URL leaves the activity open with no result.
            URL url = UrlGenerator.getCookbookURL(app.getUser_2().getPseudo(), app.getUser_2().getPassword());
            if (url != null) {
                endConfiguration(url.toString(), getString(R.string.drawer_my_recipes));
            }
        } else {
            Toast.makeText(WidgetConfigurationActivity.this, getString(R.string.widget_error_creation),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
