/*
 * Shows the user's recipe visit history as a list grouped under date headers, newest first. On
 * each resume, loadHistoricalRecipes runs a background task that reads cached recipes, sorts them
 * by visit time and inserts a SectionItem whenever the formatted day changes; back on the UI
 * thread that mixed list goes to the adapter, or a dialog is shown when nothing was found. Tapping
 * a recipe row collects the IDs of every Recipe in the adapter, skipping headers, and opens
 * RecipeActivity at the tapped recipe. The loadlistTask field holds the running load so a reload
 * or onDestroy can cancel it.
 */
package com.calvifen.marmiton.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.marmiton.adapter.HistoricalBaseAdapter;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.SectionItem;
import com.calvifen.marmiton.old.activities.MarmitonAdvancedSearchActivity;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.CacheHandler;
import com.calvifen.marmiton.util.SmartHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class HistoricalActivity extends DrawerActivity implements GoogleAnalyticsListener {

    private ListView listHistorical;
    /**
     * At most one load is tracked: each call to loadHistoricalRecipes cancels and replaces it.
     */
    private AsyncTask<Void, Void, Void> loadlistTask;
    private ProgressBar progressBar;

    /**
     * Created only when the list view is found; it starts empty and is filled by the load task's
     * onPostExecute.
     */
    private HistoricalBaseAdapter adapterHistorical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historical);

        listHistorical = (ListView) findViewById(R.id.list_historical);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        setTitle(getString(R.string.activity_historical_title));

        if(listHistorical != null) {

            listHistorical.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Items mix SectionItem headers and Recipe objects, so the clicked position
                    // counts headers too.
                    ArrayList<Object> items = adapterHistorical.getItems();
                    Object recipe = adapterHistorical.getItem(position);

                    if(recipe instanceof Recipe) {

                        // Get the recipe at position clicked
                        Integer recipeId = ((Recipe)recipe).getId();

                        ArrayList<Integer> recipesId = new ArrayList<>();

                        // IDs are kept in display order with headers dropped, so their index
                        // differs from the row position: for [header, A, B, header, C], tapping C
                        // at position 4 gives [A, B, C] and index 2.
                        for(Object item : items) {
                            if(item instanceof Recipe) {
                                recipesId.add(((Recipe) item).getId());
                            }
                        }

                        if(!recipesId.isEmpty()) {

                            // Start a new RecipeActivity with ListView items
                            Intent i = new Intent(getBaseContext(), RecipeActivity.class);
                            Bundle bundle = new Bundle();

                            try {

                                // Send the IDs list to the new Activity and
                                // select Recipe at position clicked with "recipe_position" extra
                                bundle.putIntegerArrayList("recipes_id", recipesId);
                                // indexOf returns the first match, so if an ID appears more than
                                // once the first occurrence is selected.
                                bundle.putInt("recipe_position", recipesId.indexOf(recipeId));

                                i.putExtras(bundle);

                                // Push the intent
                                pushIntentWithAnimation(i, 0, 0);

                            } catch(NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            adapterHistorical = new HistoricalBaseAdapter(this, new ArrayList<>());

            listHistorical.setAdapter(adapterHistorical);
        }

        smartInfo = SmartHelper.createDefaultSmart("384652");

        setGoogleAnalyticsListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so returning from a recipe rereads the cache
        // and shows the latest visits.
        loadHistoricalRecipes();

        Intent intent = getIntent();

        // The extras are removed so a later resume with the same intent does not record another
        // notification launch; batchPushPayload stays, but without fromPush the second test fails.
        if(intent.hasExtra("messageID") || (intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush"))) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_historical), null);
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
    }

    @Override
    protected void onDestroy() {

        // Cancel current AsyncTask
        if(loadlistTask != null) {
            loadlistTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        // Returning true makes the inflated search menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case R.id.menu_search:

                Intent intent = new Intent(this, MarmitonAdvancedSearchActivity.class);
                pushIntentWithAnimation(intent, 0 , 0);

                handled = true;
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected void loadHistoricalRecipes() {

        // Show the progressbar and hide the list
        progressBar.setVisibility(View.VISIBLE);
        // The list stays hidden until onPostExecute has replaced its contents.
        listHistorical.setVisibility(View.GONE);

        // Cancel the current AsyncTask
        if(loadlistTask != null) {
            // A cancelled AsyncTask does not reach onPostExecute, so an older load cannot
            // overwrite the newer result.
            loadlistTask.cancel(true);
            loadlistTask = null;
        }

        loadlistTask = new AsyncTask<Void, Void, Void>() {

            private ArrayList<Recipe> recipes;
            private ArrayList<Object> items;

            @Override
            protected Void doInBackground(Void... params) {

                // A null result leaves items null, which onPostExecute treats like an empty
                // history.
                recipes = CacheHandler.loadAllRecipes(getBaseContext());

                if(recipes != null) {

                    items = new ArrayList<>();

                    // Sort the recipes according to their visit date, most recent first
                    Collections.sort(recipes, new Comparator<Recipe>() {
                        @Override
                        public int compare(Recipe lhs, Recipe rhs) {
                            // Comparing rhs to lhs reverses the natural order, so later visit
                            // times sort first.
                            return rhs.getVisited().getTime().compareTo(lhs.getVisited().getTime());
                        }
                    });

                    // The pattern has day granularity (weekday, day, month name, year in the
                    // device locale), so every recipe visited on the same day gets the same header
                    // text.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault());
                    String previousDate = null;
                    String dateSection = null;

                    // Organized the recipes in section according to the date
                    for(Recipe recipe : recipes) {

                        try {
                            dateSection = sdf.format(recipe.getVisited().getTime());
                            // Uppercases the first character, since some locales give lowercase
                            // weekday names. If formatting fails, dateSection keeps the previous
                            // recipe's value, or null for the first, and the recipe joins that
                            // section.
                            dateSection = dateSection.substring(0, 1).toUpperCase() + dateSection.substring(1);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        // If the current recipe section is different from the previous, add a section in items
                        if(previousDate == null || !previousDate.equals(dateSection)) {
                            items.add(new SectionItem(dateSection));
                            previousDate = dateSection;
                        }

                        items.add(recipe);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // If list is filled
                if(items != null && !items.isEmpty()) {

                    if(adapterHistorical != null) {

                        adapterHistorical.setItems(items);
                    }

                } else {

                    if(adapterHistorical != null) {

                        // Clears any entries left from an earlier load before the dialog appears.
                        adapterHistorical.setItems(new ArrayList<>());
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoricalActivity.this);

                    builder.setMessage(R.string.activity_historical_presentation_text)
                            .setTitle(R.string.activity_historical_presentation_title)
                            .setCancelable(true)
                            .setPositiveButton(R.string.global_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The only button just dismisses the dialog; the empty
                                            // list stays shown.
                                            dialog.cancel();
                                        }
                                    });

                    builder.create();
                    builder.show();
                }

                // Hide the progressbar and display list
                progressBar.setVisibility(View.GONE);
                // Runs on both branches, so the progress bar is hidden even when the history is
                // empty.
                listHistorical.setVisibility(View.VISIBLE);
            }
        };

        // The task takes no parameters, so the null arguments are ignored by doInBackground.
        loadlistTask.execute(null, null, null);
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // No custom analytics dimensions are sent for this screen.
        return null;
    }

    @Override
    public String getScreen() {
        // Screen name reported through the GoogleAnalyticsListener registered in onCreate.
        return "historic";
    }
}
