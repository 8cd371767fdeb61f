/*
 * Feeds a swipeable pager of recipe pages from a growing list of recipe ids, fetching more ids in
 * batches from a URL pattern. getAdapterItem builds a RecipeFragment for an id and, when the user
 * nears the end, calls loadRecipesNext, which runs a RecipesRequestTask; onTaskEnd appends the
 * returned ids to recipesId and to the SmartPagerAdapter's items and sets adapterState.
 * adapterState and countRequest are shared by these methods to keep loads from overlapping and to
 * cap retries.
 */
package com.calvifen.marmiton.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.calvifen.common.smart.swipe.SmartPagerAdapter;
import com.calvifen.common.smart.swipe.SmartViewPager;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.enums.AdapterEnum;
import com.calvifen.marmiton.fragment.RecipeFragment;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.task.RecipesRequestTask;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This adapter manages a list of recipes
 */
@SuppressWarnings("unchecked")
public class RecipeFragmentPagerAdapter extends SmartPagerAdapter implements RequestTaskListener {

    /**
     * Index into recipesId and urlPattern; it is set only to 0 here, so only their first entries
     * are ever used.
     */
    private int level;

    private ArrayList<ArrayList<Integer>> recipesId;
    private ArrayList<String> urlPattern;

    private Context context;

    /**
     * Fragments currently created, by position
     */
    private HashMap<Integer, RecipeFragment> mPageReferenceMap = new HashMap<>();

    private RecipesRequestTask recipesRequestTask;
    /**
     * Counts load attempts since the last reset in getAdapterItem; the third attempt gives up.
     */
    private int countRequest = 0;

    private AdapterEnum adapterState = AdapterEnum.NONE;

    public RecipeFragmentPagerAdapter(FragmentManager fm, ArrayList<Integer> recipesId, Context context, String urlPattern, SmartViewPager smartViewPager) {
        super(fm, recipesId, smartViewPager);
        this.context = context;
        this.level = 0;
        this.recipesId = new ArrayList<>();
        this.urlPattern = new ArrayList<>();
        // A null list is replaced by an empty one for internal storage, while the superclass still
        // receives the argument as passed.
        if (recipesId == null) {
            recipesId = new ArrayList<>();
        }
        this.recipesId.add(recipesId);
        this.urlPattern.add(urlPattern == null ? "" : urlPattern);
        // urlPattern always holds one entry at this point, so an empty start list always triggers
        // an immediate load; loadRecipesNext sets STOPPED if that pattern is empty.
        if (recipesId.isEmpty() && !this.urlPattern.isEmpty()) {
            loadRecipesNext();
        }
    }

    /**
     * This method add recipe to add fragment
     * @param position          the current page position
     */
    @Override
    public Fragment getAdapterItem(int position) {
        int id = this.recipesId.get(level).get(position);
        RecipeFragment mFragment = RecipeFragment.newInstance(id, position);

        // Check if we're getting near the end of the data
        if (position >= this.getSmartlessItemsCount() - 3 && adapterState == AdapterEnum.NONE) {
            // Load More
            countRequest = 0;
            // Triggers within the last three pages, e.g. with 20 items at position 17 or later;
            // DOWNLOADING keeps later pages from starting another load until onTaskEnd resets the
            // state.
            adapterState = AdapterEnum.DOWNLOADING;
            loadRecipesNext();
        }

        // Add to list
        mPageReferenceMap.put(position, mFragment);

        return mFragment;
    }

    /**
     * This method remove fragment when not visible
     * @param position          Position of page to destroy
     */
    @Override
    public void destroyAdapterItem(int position) {
        // Only fragments still alive stay in the map, so getFragment returns null for a destroyed
        // position.
        mPageReferenceMap.remove(position);
    }

    /**
     * Returns the fragment created for the given position
     * @param key           the key of position
     * @return RecipeFragment
     */
    public RecipeFragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    /**
     * Load the next data to page
     */
    private void loadRecipesNext() {

        // Without a pattern there is nothing to fetch, so loading ends for good.
        if (this.urlPattern.get(level) == null || this.urlPattern.get(level).equals("")) {
            adapterState = AdapterEnum.STOPPED;
        } else {
            countRequest++;
            // Stop task if run
            if (recipesRequestTask != null) {
                // Any earlier task is cancelled, since onTaskEnd reads its results from this field
                // and only the newest task should be read.
                recipesRequestTask.cancel(true);
                recipesRequestTask = null;
            }

            // Load recipes list
            URL url = UrlGenerator.addIndexURL(urlPattern.get(level), this.recipesId.get(level).size() + 1, 20);
            recipesRequestTask = new RecipesRequestTask(context, this, url);
            // On the third attempt the task is built but not run: the user sees a toast and the
            // state returns to NONE, so the next page near the end starts over with a fresh count.
            // Trace: first attempt runs, empty result, second runs, empty result, third stops
            // here.
            if (countRequest >= 3) {
                Toast.makeText(context, context.getString(R.string.error_loading_recipes_list_next), Toast.LENGTH_SHORT).show();
                adapterState = AdapterEnum.NONE;
            } else {
                recipesRequestTask.execute(new Void[]{null, null, null});
            }
        }
    }

    /**
     * This method receive callback when task is finished
     * @param task  the task finish
     */
    @Override
    public void onTaskEnd(RequestTask task) {
        // The result is read from the field, not from the task passed in; if the field is null
        // another load is started.
        if (recipesRequestTask == null) {
            loadRecipesNext();
            return;
        }
        ArrayList<Recipe> recipesNext = recipesRequestTask.getRecipes();
        int recipesTotal = recipesRequestTask.getTotalItems();

        if (recipesNext == null || recipesNext.isEmpty()) {
            // An empty or missing result is retried, and the retry counts toward the three-attempt
            // cap.
            loadRecipesNext();
        } else {
            ArrayList<Integer> recipesIdToAdd = new ArrayList<>();

            for (Recipe recipeToAdd : recipesNext) {
                recipesIdToAdd.add(recipeToAdd.getId());
            }

            recipesId.get(level).addAll(recipesIdToAdd);
            this.addAllItems(recipesIdToAdd);

            // Loading stops once the pager holds at least the reported total, e.g. total 45 with
            // 45 pages.
            if (recipesTotal <= this.getCount())
                adapterState = AdapterEnum.STOPPED;
            else
                adapterState = AdapterEnum.NONE;

            this.notifyDataSetChanged();
        }
    }
}
