/*
 * Shows a recipe's timings, difficulty and ingredient list, loading the recipe in the background
 * from the id given to newInstance. onCreate reads the id, onCreateView inflates once and caches
 * the child views, and onViewCreated shows the loader, wires the clicks and starts the request.
 * One listener receives the result: on success it stores the recipe and draws it at once, or, when
 * the fragment is not added, sets needSetup so that onStart draws it later. loadRecipe tracks the
 * request and blocks a second request while one runs. pendingLayoutState holds a saved list
 * position until updateView builds the layout manager.
 */
package com.calvifen.marmiton.base.controller.player;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.LoadManager;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.RecipeManager;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonLinearLayoutManager;
import com.batch.android.Batch;

public class PlayerRecipeInfoFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the recipe id and onCreate reads it back.
     */
    private static final String FRAGMENT_RECIPE_INFO_ID = "recipe_info_id";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int recipeId;

    /**
     * Assigned only in onLoadSuccess; updateView reads it without a check, so updateView must only
     * run after a successful load.
     */
    private Recipe recipe;
    /**
     * Built on the first request and reused by every retry.
     */
    @Nullable
    private ThreadManager.ManagerListener<Recipe> listenerRecipe;
    /**
     * Holds one of the LoadManager states; requestRecipe returns early while it equals
     * LOAD_IN_PROGRESS.
     */
    private int loadRecipe;

    /**
     * Set when the recipe arrives while the fragment is not added; onStart then draws it and
     * clears the flag.
     */
    private boolean needSetup;

    // Could be return null
    @Nullable
    private String recipeType;

    /**
     * Kept for the fragment's lifetime: onCreateView inflates only while this is null, so the view
     * lookups run once per instance.
     */
    @Nullable
    private View contentView;
    private RecyclerView recyclerView;
    private TextView bakingTextView;
    private TextView cookingTextView;
    private TextView difficultyTextView;
    private TextView seeRecipeTextView;
    private LinearLayout infoLayout;
    private FrameLayout loadView;
    private FrameLayout errorView;
    private TextView retryTextView;
    private TextView errorTextView;
    private TextView loadTextView;
    private ImageView loadImageView;
    /**
     * Recreated on each updateView call and null until the first recipe is drawn, which is why
     * saving and restoring check it.
     */
    private MarmitonLinearLayoutManager layoutManager;
    /**
     * List state restored before any recipe was drawn; updateView applies it to the new layout
     * manager and clears it.
     */
    @Nullable
    private Parcelable pendingLayoutState;

    /**
     * The id travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static PlayerRecipeInfoFragment newInstance(int recipeId) {
        PlayerRecipeInfoFragment fragment = new PlayerRecipeInfoFragment();
        Bundle args = new Bundle();

        args.putInt(FRAGMENT_RECIPE_INFO_ID, recipeId);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve data
        Bundle arguments = getArguments();
        if (arguments != null) {
            recipeId = arguments.getInt(FRAGMENT_RECIPE_INFO_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_player_recipe_info, container, false);
            if(contentView == null) {
                return null;
            }

            seeRecipeTextView = (TextView) contentView.findViewById(R.id.text_see_recipe);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_ingredient);
            difficultyTextView = (TextView) contentView.findViewById(R.id.text_difficulty);
            bakingTextView = (TextView) contentView.findViewById(R.id.text_baking);
            cookingTextView = (TextView) contentView.findViewById(R.id.text_cooking);
            infoLayout = (LinearLayout) contentView.findViewById(R.id.layout_info);
            loadTextView = (TextView) contentView.findViewById(R.id.text_load);
            loadImageView = (ImageView) contentView.findViewById(R.id.image_loading);
            loadView = (FrameLayout) contentView.findViewById(R.id.layout_load);
            errorView = (FrameLayout) contentView.findViewById(R.id.layout_error);
            errorTextView = (TextView) contentView.findViewById(R.id.text_error);
            retryTextView = (TextView) contentView.findViewById(R.id.text_retry);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is shown and the retry button wired before the request starts, so a success
        // or error callback always finds these views ready to swap.
        setupLoader();
        setupView();
        requestRecipe();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws a recipe that arrived while the fragment was not added.
        if(needSetup) {
            needSetup = false;
            updateView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a recipe has been drawn, because the layout manager does not
        // exist yet.
        if(layoutManager != null) {
            outState.putParcelable("StateLayoutManager", layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // When no layout manager exists yet, the state is kept and applied once the recipe is
        // drawn.
        if(savedInstanceState != null) {
            Parcelable stateLayoutManager = savedInstanceState.getParcelable("StateLayoutManager");
            if(layoutManager != null) {
                layoutManager.onRestoreInstanceState(stateLayoutManager);
            } else {
                pendingLayoutState = stateLayoutManager;
            }
        }
    }

    /**
     * Resets to the loading state, with only the load view visible and the image spinning;
     * updateView stops the spin.
     */
    private void setupLoader() {
        loadView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        loadTextView.setText(R.string.loading_recipe);

        Animation rotationAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        loadImageView.startAnimation(rotationAnim);
    }

    private void setupView() {
        contentView.setTag(3);

        seeRecipeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full recipe for the same id, started from the parent fragment.
                ActivityStarter.startContentActivity(getParentFragment(), recipeId, 10);
            }
        });

        errorTextView.setText(R.string.error_loading_recipe);
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 16: recipe is loading
                if(loadRecipe != LoadManager.LOAD_IN_PROGRESS) {
                    AnimationUtil.animateFadeIn(loadView);
                    AnimationUtil.animateFadeOut(errorView);
                }
                requestRecipe();
            }
        });
    }

    /**
     * Needs a loaded recipe and an attached fragment, since it reads the context and string
     * resources.
     */
    private void updateView() {
        // Setup metadata
        String[] stringArray = getContext().getResources().getStringArray(R.array.recipe_difficulty);
        // Difficulty is 1-based: a difficulty of 1 reads the first array entry, 3 the third.
        difficultyTextView.setText(stringArray[recipe.getDifficulty()-1]);
        // Each text fills the x_min pattern with a minute count from the recipe, e.g. 20 gives
        // that pattern with 20.
        bakingTextView.setText(String.format(getString(R.string.x_min), recipe.getCookingTime()));
        cookingTextView.setText(String.format(getString(R.string.x_min), recipe.getPreparationTime()));


        // Show ingredients
        loadImageView.clearAnimation();
        RecipeInfoAdapter adapter = new RecipeInfoAdapter(recipe);
        // Any pending state is applied before the manager is attached, so the first layout already
        // uses the restored position.
        layoutManager = new MarmitonLinearLayoutManager(getContext());
        if(pendingLayoutState != null) {
            layoutManager.onRestoreInstanceState(pendingLayoutState);
            pendingLayoutState = null;
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Swaps the loader for the metadata block and the ingredient list.
        AnimationUtil.animateFadeOut(loadView);
        AnimationUtil.animateFadeIn(infoLayout);
        AnimationUtil.animateFadeIn(recyclerView);
    }


    private void requestRecipe() {
        // Both callbacks move the state away from LOAD_IN_PROGRESS, which lets a later retry go
        // through.
        if(loadRecipe == LoadManager.LOAD_IN_PROGRESS) {
            return; // Already loading
        }

        // Marked before the call, so a retry tap during the request is ignored.
        loadRecipe = LoadManager.LOAD_IN_PROGRESS;
        if (listenerRecipe == null) {
            listenerRecipe = new ThreadManager.ManagerListener<Recipe>() {
                @Override
                public void onLoadSuccess(MarmitonResponse2<Recipe> response) {
                    // Only the first item of the response is used.
                    recipe = response.getItems().get(0);
                    // Spaces and apostrophes become underscores and the text is lowercased, e.g.
                    // "Plat principal" gives "plat_principal"; the same label goes into the
                    // watch-video event.
                    recipeType = recipe.getDishType().getLabel().replace(" ", "_").replace("'", "_").toLowerCase();
                    // Track watch video in Batch
                    Batch.User.trackEvent(BatchHelper.WATCH_VIDEO, recipeType == null ? "" : recipeType.replace(" ", "_").replace("'", "_").toLowerCase());

                    // 32: recipe loaded
                    loadRecipe = LoadManager.LOAD_SUCCESS;

                    // When not added, the draw is put off until onStart through needSetup.
                    if(isAdded()) {
                        updateView();
                    }
                    else {
                        needSetup = true;
                    }
                }

                @Override
                public void onLoadError(int error) {
                    // 64: loading failed
                    loadRecipe = LoadManager.LOAD_ERROR;
                    // Swaps the loader for the error view; the retry button then starts a new
                    // request.
                    AnimationUtil.animateFadeOut(loadView);
                    AnimationUtil.animateFadeIn(errorView);
                }
            };
        }
        // Loads the recipe for the current user from UserManager, with the shared listener
        // receiving the result.
        RecipeManager.getRecipe(getContext(), recipeId, UserManager.getInstance().getUser(), listenerRecipe);
    }

    /**
     * Null until a recipe has loaded.
     */
    public String getRecipeType() {
        return recipeType;
    }
}
