/*
 * Shows the signed-in user's cookbook in a SmartListView that can also carry ads. Recipes can be
 * narrowed by a category picked in the action bar spinner and by "commented" and "tested" toggles,
 * and an alphabetic side index jumps through the list. If the user is not authenticated, onCreate
 * opens sign-in (request 5). Each onResume calls loadCookbook, and CookbookManager answers in
 * onCookbookLoadFinish, which deduplicates the recipes, builds the spinner and shows either the
 * content or an empty message. refreshCookbook then rebuilds the visible list from the shared
 * fields recipes, selectedRecipeCategoryGuid and cookbookFilterState, and rebuilds the side index
 * from the same filtered list.
 */
package com.calvifen.marmiton.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.common.appirater.Appirater_V4;
import com.calvifen.common.fragment.AbstractFragment;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.object.Smart;
import com.calvifen.common.smart.SmartActivity;
import com.calvifen.common.smart.SmartAdCallListener;
import com.calvifen.common.smart.SmartListView;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.marmiton.activities.BuildConfig;
import com.calvifen.marmiton.activities.DrawerActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.NetMetrixActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.activities.SignInActivity;
import com.calvifen.marmiton.adapter.CookbookBaseAdapter;
import com.calvifen.marmiton.enums.CookbookEditEnum;
import com.calvifen.marmiton.enums.CookbookFilterEnum;
import com.calvifen.marmiton.object.Recipe;
import com.calvifen.marmiton.object.RecipeCategory;
import com.calvifen.marmiton.task.CookbookManager;
import com.calvifen.marmiton.util.AuthentificationListener;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CookbookFragment extends AbstractFragment implements ActionBar.OnNavigationListener, AuthentificationListener, SmartAdCallListener, CookbookManager.CookbookLoadTaskListener, GoogleAnalyticsListener {

    /**
     * Starts as NONE in onCreate and is flipped between NONE and DELETE by the edit button; each
     * flip is handed to the adapter.
     */
    private CookbookEditEnum cookbookEditState;

    /**
     * Holds two independent flags in one value: the "commented" button flips one and the "tested"
     * button flips the other, and refreshCookbook reads the result.
     */
    private CookbookFilterEnum cookbookFilterState;

    protected SmartListView smartListView;

    /**
     * The full, deduplicated cookbook from the last load; refreshCookbook does nothing while this
     * is still null, and deleteRecipe removes from it.
     */
    private ArrayList<Recipe> recipes;

    /**
     * Category list with the "all my recipes" entry inserted at index 0 when the loaded list is
     * non-empty; spinner positions index straight into it.
     */
    private ArrayList<RecipeCategory> recipeCategories;

    private CookbookBaseAdapter cookbookAdapter;

    private Button buttonCommented, buttonTested, buttonEditRecipes;

    /**
     * When null, refreshCookbook applies no category filter; otherwise only recipes whose category
     * guid equals it are kept.
     */
    private String selectedRecipeCategoryGuid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both states reset here, so each new fragment instance starts unfiltered and outside
        // delete mode.
        cookbookEditState = CookbookEditEnum.NONE;
        cookbookFilterState = CookbookFilterEnum.NONE;
        ((NetMetrixActivity) getActivity()).setSmartAdCallListener(this);
        // Sign-in is started before any view exists, and its result is handled in onActivityResult
        // under request code 5.
        if (!MarmitonApplication.getInstance().isAuthenticate()) {
            startSignInActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation and listener wiring run only while contentView is null, so a later
        // onCreateView reuses the built view instead of adding it to the wrapper a second time.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.fragment_cookbook_filter_layout, container, false);
            if (contentView == null) {
                return fragmentAbstractView;
            }
            smartListView = (SmartListView) contentView.findViewById(R.id.list_smart);

            buttonCommented = (Button) contentView.findViewById(R.id.filter_commented);
            buttonCommented.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterByRecipeCommented();
                    // After the toggle, the button is drawn in the highlight colour if the
                    // commented flag is now on (COMMENTED or COMMENTED_TESTED), and in white
                    // otherwise.
                    buttonCommented.setTextColor(cookbookFilterState == CookbookFilterEnum.COMMENTED_TESTED || cookbookFilterState == CookbookFilterEnum.COMMENTED ? Color.rgb(254, 109, 54) : Color.WHITE);
                }
            });
            buttonTested = (Button) contentView.findViewById(R.id.filter_tested);
            buttonTested.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterByRecipeTested();
                    // Same rule as the commented button, but checking the tested flag (TESTED or
                    // COMMENTED_TESTED).
                    buttonTested.setTextColor(cookbookFilterState == CookbookFilterEnum.COMMENTED_TESTED || cookbookFilterState == CookbookFilterEnum.TESTED ? Color.rgb(254, 109, 54) : Color.WHITE);
                }
            });
            buttonEditRecipes = (Button) contentView.findViewById(R.id.edit_recipes);
            buttonEditRecipes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editRecipes();
                    buttonEditRecipes.setTextColor(cookbookEditState == CookbookEditEnum.DELETE ? Color.rgb(254, 109, 54) : Color.WHITE);
                }
            });

            if (smartListView != null) {
                // The adapter starts with no items; they arrive through loadContentView or
                // refreshCookbook.
                cookbookAdapter = new CookbookBaseAdapter(getActivity(), null, this);
                smartListView.setAdapter(cookbookAdapter);

                smartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Ad rows can sit in the list, so only Recipe items open anything.
                            Object object = cookbookAdapter.getItem(position);
                            if (object instanceof Recipe) {
                                Integer recipeId = ((Recipe) object).getId();

                                // Passes the ids of every recipe currently shown, plus the clicked
                                // one's index, so RecipeActivity can page through them. Example:
                                // shown ids [12, 7, 30] and a click on 7 give recipe_position 1.
                                ArrayList<Recipe> recipesList = cookbookAdapter.getItems();
                                Intent intent = new Intent(getActivity(), RecipeActivity.class);
                                Bundle bundle = new Bundle();
                                ArrayList<Integer> recipesId = new ArrayList<>();
                                for (Recipe recipe : recipesList) {
                                    try {
                                        recipesId.add(recipe.getId());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                bundle.putIntegerArrayList("recipes_id", recipesId);
                                bundle.putParcelable("recipe_smart_swipe_info", ((NetMetrixActivity) getActivity()).getSmartInfo());
                                bundle.putInt("recipe_position", recipesId.indexOf(recipeId));
                                intent.putExtras(bundle);
                                ((DrawerActivity) getActivity()).pushIntentWithAnimation(intent, 0, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                smartListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press asks to delete whether or not delete mode is on; returning
                        // true consumes the event, so no click is fired as well.
                        Object recipeToRemove = cookbookAdapter.getItem(position);
                        if (recipeToRemove instanceof Recipe) {
                            deleteRecipe((Recipe) recipeToRemove);
                        }
                        return true;
                    }
                });
            }
            fragmentAbstractView.addView(contentView);
        }
        return fragmentAbstractView;
    }

    @Override
    public void onResume() {
        ((SmartActivity) getActivity()).setSmartAdCallListener(this);
        super.onResume();
        loadCookbook();
    }

    private void startSignInActivity() {
        Intent i = new Intent(getActivity(), SignInActivity.class);
        startActivityForResult(i, 5);
        getActivity().overridePendingTransition(R.anim.push_from_bottom_in,
                R.anim.push_from_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5 is the sign-in started in onCreate. A cancelled sign-in closes the host
        // activity only if the user is still not authenticated.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                loadCookbook();
            } else {
                if (!MarmitonApplication.getInstance().isAuthenticate()) {
                    Toast.makeText(getActivity(), getString(R.string.activity_cookbook_connection_needed), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Confirms before deleting. On validate the recipe is removed from the local list first, which
     * happens even when not signed in. If signed in, a remove request goes to the server with the
     * user's pseudo and password, and an Appirater check follows. The list is then refiltered.
     * Cancel only dismisses the dialog.
     */
    public void deleteRecipe(final Recipe recipeToRemove) {
        final String recipeToRemoveGuid = recipeToRemove.getGuid();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.global_delete) + " " + recipeToRemove.getTitle() + "?")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.global_validate), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Remove the recipe from the list
                        recipes.remove(recipeToRemove);

                        // Remove the recipe on the server
                        MarmitonApplication application = (MarmitonApplication) getActivity().getApplication();
                        if (application != null && application.isAuthenticate()) {
                            String pseudo = application.getUser_2().getPseudo();
                            String password = application.getUser_2().getPassword();
                            URL url = UrlGenerator.getRemoveRecipe(pseudo, password, recipeToRemoveGuid);
                            BooleanRequestTask brt = new BooleanRequestTask(getActivity(), null, url,
                                    getString(R.string.success_deleting_recipe), getString(R.string.error_deleting_recipe));
                            brt.execute();
                            Appirater_V4.checkAppirater(getActivity(), "appirater_delete_to_cookbook", BuildConfig.BUILD_STORE);
                        }
                        refreshCookbook();
                    }
                })
                .setNegativeButton(getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Shows the loading view; the result comes back asynchronously through onCookbookLoadFinish.
     */
    private void loadCookbook() {
        loadLoadingView();
        CookbookManager.getInstance().getCookbook(this);
    }

    /**
     * Labels are added in the same order as recipeCategories, so the spinner position received in
     * onNavigationItemSelected is also an index into that list. Does nothing while categories are
     * null or the fragment is detached.
     */
    private void setSpinnerRecipeCategoriesActionBar() {
        Activity activity = getActivity();
        if (recipeCategories != null && activity != null) {
            ActionBar actionbar = ((AppCompatActivity) activity).getSupportActionBar();
            ArrayList<String> recipeCategoriesString = new ArrayList<String>();
            for (RecipeCategory recipeCategory : recipeCategories) {
                recipeCategoriesString.add(recipeCategory.getLabel());
            }
            ArrayAdapter<String> actionBarAdapter = new ArrayAdapter<String>(
                    activity,
                    R.layout.cookbook_actionbar_spinner_textview,
                    recipeCategoriesString);

            actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionbar.setListNavigationCallbacks(actionBarAdapter, this);
        }
    }

    /**
     * Applies the category filter first and then the flag filter. Example: A is tested with no
     * comment, B is tested with a comment, C is untested with a comment. TESTED keeps A and B,
     * COMMENTED keeps B and C, COMMENTED_TESTED keeps only B, and NONE keeps all three.
     */
    protected void refreshCookbook() {
        if (recipes != null) {
            ArrayList<Recipe> filteredRecipes = new ArrayList<>();
            for (Recipe recipe : recipes) {
                // A category is selected, so every recipe needs a non-null category here.
                if (selectedRecipeCategoryGuid != null && !selectedRecipeCategoryGuid.equals(recipe.getCategory().getGuid())) {
                    continue;
                }
                switch (cookbookFilterState) {
                    case TESTED:
                        if (recipe.isTested()) {
                            filteredRecipes.add(recipe);
                        }
                        break;
                    case COMMENTED_TESTED:
                        if (recipe.isTested() && recipe.getPrivateComment() != null) {
                            filteredRecipes.add(recipe);
                        }
                        break;
                    case COMMENTED:
                        if (recipe.getPrivateComment() != null) {
                            filteredRecipes.add(recipe);
                        }
                        break;
                    default:
                        filteredRecipes.add(recipe);
                        break;
                }
            }
            // The adapter and the side index are both rebuilt from the same filtered list so their
            // positions agree.
            cookbookAdapter.setItems(filteredRecipes);
            getDisplayListOnChange(filteredRecipes);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Relies on the spinner having been built from the current recipeCategories.
        selectedRecipeCategoryGuid = recipeCategories.get(itemPosition).getGuid();
        refreshCookbook();
        return true;
    }

    private void editRecipes() {
        // Toggles delete mode and tells the adapter before refreshing, so the rows redraw in the
        // new mode.
        cookbookEditState = cookbookEditState == CookbookEditEnum.NONE ? CookbookEditEnum.DELETE : CookbookEditEnum.NONE;
        cookbookAdapter.setEditState(cookbookEditState);
        refreshCookbook();
    }

    /**
     * Flips only the tested flag and keeps the commented flag: NONE becomes TESTED, COMMENTED
     * becomes COMMENTED_TESTED, and the reverse.
     */
    private void filterByRecipeTested() {
        switch (cookbookFilterState) {
            case TESTED:
                cookbookFilterState = CookbookFilterEnum.NONE;
                break;
            case COMMENTED_TESTED:
                cookbookFilterState = CookbookFilterEnum.COMMENTED;
                break;
            case COMMENTED:
                cookbookFilterState = CookbookFilterEnum.COMMENTED_TESTED;
                break;
            case NONE:
                cookbookFilterState = CookbookFilterEnum.TESTED;
                break;
        }
        refreshCookbook();
    }

    /**
     * Flips only the commented flag and keeps the tested flag: NONE becomes COMMENTED, TESTED
     * becomes COMMENTED_TESTED, and the reverse.
     */
    private void filterByRecipeCommented() {
        switch (cookbookFilterState) {
            case TESTED:
                cookbookFilterState = CookbookFilterEnum.COMMENTED_TESTED;
                break;
            case COMMENTED_TESTED:
                cookbookFilterState = CookbookFilterEnum.TESTED;
                break;
            case COMMENTED:
                cookbookFilterState = CookbookFilterEnum.NONE;
                break;
            case NONE:
                cookbookFilterState = CookbookFilterEnum.COMMENTED;
                break;
        }
        refreshCookbook();
    }

    @Override
    public void onAuthentificationSucceeded() {
        loadCookbook();
    }

    @Override
    public void onAuthentificationFailed() {
        return;
    }

    @Override
    public void loadContentView(Object items) {
        // Switches from the loading view to the content and shows the given list unfiltered; the
        // cast assumes it holds Recipe objects.
        super.loadContentView();
        cookbookAdapter.setItems((ArrayList<Recipe>) items);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smartListView != null) {
            smartListView.onDestroy();
        }
    }

    @Override
    public void callSmartAd(@NonNull Smart smartInfo) {
        // The master flag set in onCookbookLoadFinish is cleared after one ad load into the list.
        if (smartListView != null) {
            smartListView.loadSmartAd(smartInfo);
            if (smartInfo.isMaster()) {
                smartInfo.setMaster(false);
            }
        }
    }

    public void initIndex() {
        // Stores the side index's current height and creates a gesture detector backed by
        // ListIndexGestureListener.
        LinearLayout sideBarLayout = (LinearLayout) fragmentAbstractView.findViewById(R.id.list_side_index);
        sideIndexHeight = sideBarLayout.getHeight();
        mGestureDetector = new GestureDetector(getActivity(), new ListIndexGestureListener());
    }

    protected GestureDetector mGestureDetector;
    /**
     * Static, so the last touch point is shared by every instance of this fragment.
     */
    protected static float sideIndexX, sideIndexY;
    /**
     * 1-based list positions of the first recipe of each new initial letter, built by
     * createDealList.
     */
    protected List<Integer> dealList = new ArrayList<Integer>();
    /**
     * Filtered recipe count plus one per letter group; caps the position chosen in
     * displayListItem.
     */
    protected int totalListSize = 0;
    protected int sideIndexHeight;
    private int indexListSize;
    protected ArrayList<Recipe> userVector;

    /**
     * Maps the touch y to an index entry and then to a list position. Example: height 500 with 5
     * entries gives 100 px per entry, so y = 250 selects entry 2; with dealList [1, 3, 6] that
     * gives 6 + 2 = 8, capped at totalListSize.
     */
    public void displayListItem() {

        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // Clamps touches above or below the index to its first or last entry.
        if (itemPosition < 0) {
            itemPosition = 0;
        } else if (itemPosition >= dealList.size()) {
            itemPosition = dealList.size() - 1;
        }
        int listLocation = dealList.get(itemPosition) + itemPosition;
        if (listLocation > totalListSize) {
            listLocation = totalListSize;
        }
        smartListView.setSelection(listLocation);
    }

    /**
     * Records the 1-based position where each run of equal initials starts. Example: titles Apple,
     * Avocado, Bread, Cake give [1, 3, 4]. Each title must have at least one character, or
     * substring throws.
     */
    private void createDealList(ArrayList<Recipe> recipes) {
        int index = 1;
        String previousIndex = null;
        dealList.clear();
        for (Recipe item : recipes) {
            String currentIndex = item.getTitle().substring(0, 1).toUpperCase();
            if (previousIndex == null || !previousIndex.equals(currentIndex)) {
                previousIndex = currentIndex;
                dealList.add(index);
            }
            index++;
        }
    }

    /**
     * Groups runs of equal letters into [letter, first index, last index] triples. Example:
     * ["A","A","B"]: i = 0 adds a placeholder ["", -1, -1], i = 2 adds ["A", 0, 1], and the
     * closing step adds ["B", 2, 2]. The placeholder is then dropped, leaving two triples. An
     * empty input yields an empty list.
     */
    private ArrayList<Object[]> getListArrayIndex(String[] ob) {
        ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
        Object[] tmpIndexItem;

        int tmpPos = 0;
        String tmpLetter = "";
        String currentLetter;

        for (int i = 0; i < ob.length; i++) {
            currentLetter = ob[i];

            // si la lettre est différente, alors on ferme l'ancien
            // index et on en commence un nouveau
            if (!currentLetter.equals(tmpLetter)) {
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = tmpLetter;
                tmpIndexItem[1] = tmpPos - 1;
                tmpIndexItem[2] = i - 1;
                tmpLetter = currentLetter;
                tmpPos = i + 1;
                tmpIndexList.add(tmpIndexItem);

            }
        }

        // Closes the last run, which the loop never closes itself.
        tmpIndexItem = new Object[3];
        tmpIndexItem[0] = tmpLetter;
        tmpIndexItem[1] = tmpPos - 1;
        tmpIndexItem[2] = ob.length - 1;
        tmpIndexList.add(tmpIndexItem);
        // Always true at this point; it removes the placeholder entry made for the initial empty
        // letter.
        if (tmpIndexList.size() > 0) {
            tmpIndexList.remove(0);
        }
        return tmpIndexList;
    }

    public void getDisplayListOnChange(ArrayList<Recipe> recipeFiltered) {

        // Rebuilds the whole side index from the filtered list. The height is read again below
        // because it is 0 before the layout has been measured, and then the display height is used
        // instead.
        initIndex();
        createDealList(recipeFiltered);

        totalListSize = recipeFiltered.size() + dealList.size();
        userVector = recipeFiltered;

        LinearLayout sideIndex = (LinearLayout) fragmentAbstractView.findViewById(R.id.list_side_index);

        sideIndexHeight = sideIndex.getHeight();

        if (sideIndexHeight == 0) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            sideIndexHeight = display.getHeight();
        }

        sideIndex.removeAllViews();

        String[] letters = new String[userVector.size()];
        int position=0;
        for(Recipe user : userVector){
            letters[position++] = user.getTitle().substring(0, 1).toUpperCase();
        }
        ArrayList<Object[]> indexList = getListArrayIndex(letters);
        // Equals the number of letter groups, which is also the size of dealList, so entries in
        // displayListItem line up with dealList.
        indexListSize = indexList.size();

        int tmpIndexListSize = indexListSize;
        if (tmpIndexListSize > 0) {
            // Both operands are the same int, so delta is always 1 and every entry gets one label.
            double delta = indexListSize / tmpIndexListSize;
            for (double i = 1; i <= indexListSize; i += delta) {
                Object[] tmpIndexItemArray = indexList.get(((int) i) - 1);
                String tmpLetter = tmpIndexItemArray[0].toString();

                TextView tmpTV = new TextView(getActivity());
                tmpTV.setText(tmpLetter);

                tmpTV.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tmpTV.setLayoutParams(params);

                sideIndex.addView(tmpTV);
            }

            // Only installed when there is at least one entry, so displayListItem never runs
            // against an empty dealList from here.
            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    displayListItem();
                    return false;
                }
            });
        }
    }

    private class ListIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves the stored touch point by the scroll distance and jumps only while both
            // coordinates are non-negative.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public void onCookbookLoadFinish(ArrayList<Recipe> cookbook, ArrayList<RecipeCategory> categories) {
        // Deduplicates with contains, so Recipe equality decides what counts as a duplicate, and
        // later copies are dropped. A null cookbook yields an empty list.
        recipes = new ArrayList<>();
        if (cookbook != null) {
            for (Recipe cookbookR : cookbook) {
                if (!recipes.contains(cookbookR)) {
                    recipes.add(cookbookR);
                }
            }
        }
        recipeCategories = categories;
        if (recipeCategories != null && !recipeCategories.isEmpty()) {
            // Inserts the "all my recipes" entry into the list that was passed in, only when that
            // list is non-empty.
            recipeCategories.add(0, new RecipeCategory(null, MarmitonApplication.getInstance().getString(R.string.all_my_recipes), null));
        }
        setSpinnerRecipeCategoriesActionBar();

        Smart smartInfo = CookbookManager.getInstance().getSmartInfo();
        // When there are recipes, shows them unfiltered; if smart info exists, it is marked master
        // and handed to the activity with this fragment as analytics listener before the ad load.
        // An empty cookbook shows the centred empty-cookbook message instead.
        if (recipes != null && !recipes.isEmpty()) {
            loadContentView(recipes);
            if (smartInfo != null) {
                smartInfo.setMaster(true);
                ((NetMetrixActivity) getActivity()).setGoogleAnalyticsListener(this);
                ((NetMetrixActivity) getActivity()).setSmartInfo(smartInfo);
                ((NetMetrixActivity) getActivity()).loadSmartAd();
            }
        } else {
            errorView.setText("Votre carnet ne contient pour l'instant aucune recette");
            errorView.setGravity(Gravity.CENTER);
            loadErrorView();
        }
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        // No custom analytics dimensions are sent for this screen.
        return null;
    }

    @Override
    public String getScreen() {
        // Screen name returned to the analytics listener.
        return "cookbook";
    }
}
