/*
 * Shows a recipe's ingredients in a panel with its own toolbar. The Recipe comes in through the
 * arguments, and onCreateView inflates and caches the layout. setupView then installs the toolbar
 * as the activity's action bar and attaches an IngredientAdapter to the list. The close menu item
 * asks the fragment tagged "steps_recipe" to hide this panel, and analytics screen hits are sent
 * on resume and on detach.
 */
package com.calvifen.marmiton.recipe.ingredient;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvifen.common.smart.fragments.SmartFragmentV4;
import com.calvifen.common.smart.object.SmartAdViewReference;
import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;
import com.calvifen.marmiton.recipe.stepbystep.StepByStepFragment;

public class IngredientFragment extends SmartFragmentV4
{
    private static final String FRAGMENT_INGREDIENT_RECIPE = "ingredient_recipe";

    public static final int LAYOUT_RES_ID = R.layout.fragment_ingredient;
    public static final String FRAGMENT_TAG = "ingredient_recipe";
    private View contentView;
    private Recipe recipe;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    public static IngredientFragment newInstance(Recipe recipe)
    {
        IngredientFragment fragment = new IngredientFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(FRAGMENT_INGREDIENT_RECIPE, recipe);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");
        Bundle arguments = getArguments();
        if (arguments != null) {
            recipe = arguments.getParcelable(FRAGMENT_INGREDIENT_RECIPE);
        }

        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // Inflated once per instance; a later onCreateView returns the same cached view and child
        // views.
        if (contentView == null) {
            contentView = inflater.inflate(LAYOUT_RES_ID, container, false);

            if (contentView == null) {
                return null;
            }

            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_ingredient);

        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        setupView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // Each resume counts as one view of the "ingredient" screen.
        GAHelper.sendScreen(getContext(), "ingredient", null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");
    }

    @Override
    public void onDetach()
    {
        // Detaching sends a "step-by-step" screen hit, paired with the "ingredient" hit sent on
        // resume; it is sent before super.onDetach().
        GAHelper.sendScreen(getContext(), "step-by-step", null);
        super.onDetach();
        Log.d("MARMITON", "Fragment - onDetach - (" + getClass().getSimpleName() + ")");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items already in the menu before menu_ingredient is inflated, so
        // only its items show.
        menu.clear();
        inflater.inflate(R.menu.menu_ingredient, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // Close is handled here and returns true; other items go to the default handling. The
        // close path expects the fragment tagged "steps_recipe" to be a StepByStepFragment and
        // lets it hide this panel.
        if (item.getItemId() == R.id.menu_close) {
            if (getActivity() != null) {
                StepByStepFragment fragment = (StepByStepFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("steps_recipe");
                fragment.hideIngredientFragment();
            }
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupView()
    {
        // The toolbar replaces the activity's action bar with the up arrow and title hidden; this
        // requires the host to be an AbstractActivity.
        AbstractActivity activity = (AbstractActivity) getActivity();
        if (toolbar != null && activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        IngredientAdapter ingredientAdapter = new IngredientAdapter(recipe);
        // A new adapter is built on every onViewCreated from the recipe in the arguments, so its
        // serving count starts from that recipe each time.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new MarmitonLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(ingredientAdapter);
    }


    @Override
    public SmartInfo getSmartInfo()
    {
        // Built through the same provider singleton as in PictureFragment.
        SmartAdServerProvider smart = SmartAdServerProvider.getInstance(getContext());
        String smartStructureId = "";
        return smart.createSmart(smartStructureId, "");
    }

    @Override
    public SmartAdViewReference[] getSmartViewReferences()
    {
        // No ad view references, unlike PictureFragment's single one.
        return new SmartAdViewReference[]{
        };
    }
}
