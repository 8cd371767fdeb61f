package com.calvifen.marmiton.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.smart.SmartAdCallListener;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.task.RequestTaskListener;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.adapter.GreatClassicDetailBaseAdapter;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.task.GreatClassicRecipesRequestTask;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists a great classic's recipes mixed with other adapter items. It retries loading until it has
 * a non-empty list or has made four requests.
 */
public class GreatClassicDetailFragment extends MarmitonSmartListAbstractFragment implements RequestTaskListener, SmartAdCallListener, GoogleAnalyticsListener {

    /***
     * Local attributes
     */

    private static final String FRAGMENT_GREAT_CLASSIC_ID = "great_classic_id";

    private Integer greatClassicId;

    // Task to load recipes
    private GreatClassicRecipesRequestTask greatClassicRecipesRequestTask;

    // Count the number of requests to load great classic recipe
    private int countRequest;

    private Smart smartInfo;


    /***
     * Interface methods
     */

    /***
     * factory of the class
     */
    public static GreatClassicDetailFragment newInstance(Integer greatClassicId, int positionFragmentInPager) {
        GreatClassicDetailFragment fragment = new GreatClassicDetailFragment();
        Bundle args = new Bundle();
        // Unboxing a null greatClassicId here throws a NullPointerException.
        args.putInt(FRAGMENT_GREAT_CLASSIC_ID, greatClassicId);
        args.putInt("position_in_pager", positionFragmentInPager);
        fragment.setArguments(args);

        return fragment;
    }

    /***
     * Method where we initialize the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            greatClassicId = bundle.getInt(FRAGMENT_GREAT_CLASSIC_ID);
        }
    }

    /***
     * UI creation
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (smartListView != null) {
            // set onItemClickListener on the smart listview
            smartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ArrayList<?> objects = smartBaseAdapter.getItems();

                    Object objectClicked = objects.get(position);
                    if (objectClicked instanceof Recipe) {

                        // The pager position is an index among recipes only. E.g. items [banner,
                        // A, B]: clicking position 2 gives recipe_position 1. For repeated ids,
                        // indexOf returns the first occurrence.
                        ArrayList<Integer> recipesId = new ArrayList<Integer>();

                        for (Object object : objects) {
                            if (object instanceof Recipe) {
                                recipesId.add(((Recipe) object).getId());
                            }
                        }

                        // intent to display article in the view pager
                        Intent intent = new Intent(getActivity(), RecipeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("recipe_position", recipesId.indexOf(((Recipe) objectClicked).getId()));
                        bundle.putIntegerArrayList("recipes_id", recipesId);

                        // smartinfo part
                        bundle.putParcelable("recipe_smart_swipe_info", smartInfo);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }

        // The retry budget restarts each time the view is created.
        countRequest = 0;

        loadGreatClassicRecipesList();

        // return layout inflated
        return fragmentAbstractView;
    }

    /***
     * Destroy the fragment
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (greatClassicRecipesRequestTask != null) {
            greatClassicRecipesRequestTask.cancel(true);
        }
    }

    /***
     * load the great classic detail list
     */
    private void loadGreatClassicRecipesList() {

        // Counting happens before the check: calls 1–4 start a request, and the 5th shows the
        // error view.
        countRequest++;
        // if a task already exists, kill it before creating a new one
        if (greatClassicRecipesRequestTask != null) {
            greatClassicRecipesRequestTask.cancel(true);
            greatClassicRecipesRequestTask = null;
        }

        // Once reached, every later call shows the error view again until the view is recreated.
        if (countRequest >= 5) {
            // max request failed
            loadErrorView();
        } else {
            // display loading page
            loadLoadingView();

            // generate URL to get great classic detail list
            URL urlList = UrlGenerator.getGreatClassicDetail(greatClassicId);

            // launch task to get great classic detail list
            greatClassicRecipesRequestTask = new GreatClassicRecipesRequestTask(getActivity(), this, urlList);
            greatClassicRecipesRequestTask.execute(null, null, null);
        }

    }

    /***
     * when greatClassicRecipesRequestTask ends, display the list or request it again
     */
    @Override
    public void onTaskEnd(RequestTask requestTask) {
        if (requestTask != null) {
            ArrayList<Object> objects = ((GreatClassicRecipesRequestTask) requestTask).getGreatClassicObjects();
            // Smart info is taken and pushed to the activity even when the list is empty. This
            // requires a NetMetrixActivity host.
            smartInfo = ((GreatClassicRecipesRequestTask) requestTask).getSmart();
            ((NetMetrixActivity) getActivity()).setSmartInfo(smartInfo);

            // An empty list counts as a failure and uses up one attempt.
            if (objects != null && !objects.isEmpty()) {
                loadContentView(objects);
            } else {
                // if a request is failed, load again
                loadGreatClassicRecipesList();
            }
        } else {
            // no request task, load again
            loadGreatClassicRecipesList();
        }
    }


    /***
     * load the great classic detail list in the fragment
     */
    @Override
    public void loadContentView(Object o) {
        ArrayList<Object> objects = (ArrayList<Object>) o;
        // Init and set Smartbaseadapter
        smartBaseAdapter = new GreatClassicDetailBaseAdapter(getActivity(), objects);

        // Places the parallax centre banner at adapter position 6.
        smartBaseAdapter.setParalaxCenterBannerPosition(6);

        // set the null value before to reinitialize adapter
        smartListView.setAdapter(null);

        // set the adapter to list view
        smartListView.setAdapter(smartBaseAdapter);

        loadContentView();
    }

    @Override
    public String getScreen() {
        return "must-detail";
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // Null means no custom dimensions for this screen.
        return null;
    }

    /**
     * Asking for smart info also registers this fragment as the activity's analytics listener.
     */
    @Override
    protected Smart getSmartInfo() {
        ((SmartActivity)getActivity()).setGoogleAnalyticsListener(this);
        return smartInfo;
    }
}
