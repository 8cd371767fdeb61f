/*
 * Hosts the home screen: a five-tab bottom bar whose tab fragments are created lazily, cached in
 * an array and swapped into one container, plus a navigation drawer that is usable only on the
 * first tab. An incoming deeplink argument chooses the starting tab in onCreate and is handed to
 * most tab fragments when they are first built. Recipe add or remove results and user login or
 * logout events arrive here and are fanned out to every created tab that implements
 * HomeTabRefreshObserver. setupBottomBar must run before setupDrawer, because the drawer reads the
 * bar's selected position.
 */
package com.calvifen.marmiton.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.calvifen.marmiton.base.controller.RecipeChangeObserver;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.model.WS.response.MarmitonResponse2;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.model.manager.UserManager;
import com.calvifen.marmiton.home.cookbook.HomeCookbookFragment;
import com.calvifen.marmiton.home.drawer.DrawerFragment;
import com.calvifen.marmiton.home.fridge.HomeFridgeFragment;
import com.calvifen.marmiton.home.recipe.HomeRecipeFragment;
import com.calvifen.marmiton.home.search.HomeSearchFragment;
import com.calvifen.marmiton.home.video.HomeVideoFragment;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements RecipeChangeObserver, UserManager.UserLogObserver {

    // Reference
    private View contentView;
    private LinearLayout coordinatorLayout;
    private DrawerLayout drawerLayout;
    private BottomNavigationBar bottomNavigationBar;
    private DrawerFragment drawerFragment;
    /**
     * One slot per bottom bar tab, indexed by tab position 0 to 4. A slot stays null until its tab
     * is first selected; after that the same instance is reused on later selections and receives
     * the broadcasts below.
     */
    private Fragment[] fragments = new Fragment[5];
    /**
     * One-based tab to open first, taken from a deeplink, with -1 meaning none. setupBottomBar
     * subtracts one before selecting, so a fridge deeplink stores 5 and ends on tab 4, the
     * HomeFridgeFragment.
     */
    private int customFirstSelectedPosition = -1;

    // Fields
    private int lastSelectedPosition = -1;

    // Super

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + this.getClass().getSimpleName() + ")");

        Bundle args = getArguments();
        if (args != null) {
            String deeplink = args.getString("deeplink");
            // Only a non-empty deeplink is considered. The URI host decides the tab, and a search
            // link counts only when it carries no query parameters.
            if (!TextUtils.isEmpty(deeplink)) {

                AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());

                Uri uri = Uri.parse(deeplink);
                if (uri != null && getString(com.calvifen.marmiton.base.R.string.deeplink_host_search).equals(uri.getHost()) && uri.getQueryParameterNames().size() == 0) {
                    // On first creation the view is not inflated yet, so the choice is stored for
                    // setupBottomBar to apply once the bar exists.
                    if (bottomNavigationBar == null) {
                        this.customFirstSelectedPosition = 3;
                    } else {
                        bottomNavigationBar.selectTab(3);
                    }
                } else if (uri != null && getString(com.calvifen.marmiton.base.R.string.deeplink_host_videolist).equals(uri.getHost())) {
                    if (bottomNavigationBar == null) {
                        this.customFirstSelectedPosition = 2;
                    } else {
                        bottomNavigationBar.selectTab(2);
                    }
                } else if (uri != null && getString(com.calvifen.marmiton.base.R.string.deeplink_host_cookbook).equals(uri.getHost())) {
                    if (bottomNavigationBar == null) {
                        this.customFirstSelectedPosition = 4;
                    } else {
                        bottomNavigationBar.selectTab(4);
                    }
                } else if (uri != null && getString(com.calvifen.marmiton.base.R.string.deeplink_host_fridge).equals(uri.getHost())) {
                    if (bottomNavigationBar == null) {
                        this.customFirstSelectedPosition = 5;
                    } else {
                        bottomNavigationBar.selectTab(5);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + this.getClass().getSimpleName() + ")");

        // The inflated view and its child references are kept across view recreation, so inflation
        // and lookups happen once per fragment instance and later calls return the same view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_home, container, false);

            if (contentView == null) {
                return null;
            }

            drawerLayout = (DrawerLayout) contentView.findViewById(R.id.drawer_layout_home);
            coordinatorLayout = (LinearLayout) contentView.findViewById(com.calvifen.marmiton.base.R.id.layout_main);
            bottomNavigationBar = (BottomNavigationBar) contentView.findViewById(R.id.bottom_navigation_bar);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + this.getClass().getSimpleName() + ")");

        // Bar first, drawer second: setupDrawer reads the bar's current selection to decide
        // whether the drawer starts enabled.
        setupBottomBar(savedInstanceState);
        setupDrawer();
    }

    @Override
    public void onDestroy() {
        // The tab listener is detached before teardown so the bar no longer calls back into this
        // fragment once it is destroyed.
        if (bottomNavigationBar != null) {
            bottomNavigationBar.setTabSelectedListener(null);
        }
        super.onDestroy();
        Log.d("MARMITON", "Fragment - onDestroy - (" + this.getClass().getSimpleName() + ")");
        TypeFaceHelper.purge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + this.getClass().getSimpleName() + ")");

        switch (requestCode) {

            // Request code 29 carries recipe ids added and removed elsewhere. Each non-empty list
            // is broadcast with this fragment as the source, and since this fragment is not in the
            // tab array, no tab is skipped.
            case 29:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getBundleExtra("bundle");
                    ArrayList<Integer> addRecipeIds = bundle.getIntegerArrayList("recipe_added");
                    ArrayList<Integer> removeRecipeIds = bundle.getIntegerArrayList("recipe_removed");

                    if (addRecipeIds != null && !addRecipeIds.isEmpty()) {
                        onAddRecipes(this, addRecipeIds);
                    }
                    if (removeRecipeIds != null && !removeRecipeIds.isEmpty()) {
                        onRemoveRecipes(this, removeRecipeIds);
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MARMITON", "Fragment - onAttach - (" + this.getClass().getSimpleName() + ")");
        // Registered here and unregistered in onDetach, so login and logout callbacks arrive only
        // while the fragment is attached.
        UserManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MARMITON", "Fragment - onDetach - (" + this.getClass().getSimpleName() + ")");
        UserManager.getInstance().unregister(this);
    }

    /**
     * Initialize the drawer fragment and define the toggle behavior of a back arrow and a drawer in
     * the toolbar.
     */
    private void setupDrawer() {
        // The drawer fragment comes from the layout. If it is absent the drawer stays unconfigured
        // and openDrawer does nothing.
        drawerFragment = (DrawerFragment) getChildFragmentManager().findFragmentById(R.id.drawer_home);
        if (drawerFragment != null) {
            drawerFragment.setDrawerLayout(drawerLayout);
            // Only tab 0 allows the drawer; the tab listener keeps this in sync on later switches.
            if (bottomNavigationBar.getCurrentSelectedPosition() == 0) {
                drawerFragment.setDrawerEnabled(true);
            }
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, com.calvifen.marmiton.base.R.string.drawer_open, com.calvifen.marmiton.base.R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // A close reports the home screen to analytics only when no drawer item was
                    // picked; opening always reports the menu screen.
                    if (drawerFragment != null && !drawerFragment.isItemSelected()) {
                        GAHelper.sendScreen(getContext(), "home", null);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    GAHelper.sendScreen(getContext(), "menu", null);
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    private void setupBottomBar(Bundle savedInstanceState) {
        // The bar's first selected position is seeded and mirrored in lastSelectedPosition,
        // defaulting to 1 when no deeplink chose a tab.
        if (customFirstSelectedPosition > -1) {
            bottomNavigationBar.setFirstSelectedPosition(customFirstSelectedPosition);
            lastSelectedPosition = customFirstSelectedPosition;
        } else {
            bottomNavigationBar.setFirstSelectedPosition(1);
            lastSelectedPosition = 1;
        }
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // Ignores selections that arrive while the fragment is not added or is detached,
                // since the arguments and the child fragment manager are used below.
                if (!isAdded() || isDetached()) return;

                switch (position) {
                    case 0:
                        // Each tab builds its fragment once, passing it the deeplink argument, or
                        // null when there is none. Later selections reuse the cached instance and
                        // its state.
                        if (fragments[0] == null) {
                            String deeplink = null;
                            Bundle args = getArguments();
                            if (args != null) {
                                deeplink = args.getString("deeplink");
                            }
                            fragments[0] = HomeRecipeFragment.newInstance(deeplink);
                        }
                        break;
                    case 1:
                        if (fragments[1] == null) {
                            String deeplink = null;
                            Bundle args = getArguments();
                            if (args != null) {
                                deeplink = args.getString("deeplink");
                            }
                            fragments[1] = HomeVideoFragment.newInstance(deeplink);
                        }
                        break;
                    case 2:
                        // The search tab takes an animation flag instead of a deeplink. Any
                        // deeplink key in the arguments turns the animation off at creation. An
                        // existing instance animates its toolbar only when switchToSearchFragment
                        // set the flag, which is cleared after one use.
                        if (fragments[2] == null) {
                            Bundle args = getArguments();
                            if (args != null) {
                                if (args.containsKey("deeplink")) {
                                    animateSearchSwitch = false;
                                }
                            }
                            fragments[2] = HomeSearchFragment.newInstance(animateSearchSwitch);
                            animateSearchSwitch = false;
                        } else {
                            if (animateSearchSwitch) {
                                ((HomeSearchFragment) fragments[2]).animateToolbar();
                                animateSearchSwitch = false;
                            }
                        }
                        break;
                    case 3:
                        if (fragments[3] == null) {
                            String deeplink = null;
                            Bundle args = getArguments();
                            if (args != null) {
                                deeplink = args.getString("deeplink");
                            }
                            fragments[3] = HomeCookbookFragment.newInstance(deeplink);
                        }
                        break;
                    case 4:
                        if (fragments[4] == null) {
                            String deeplink = null;
                            Bundle args = getArguments();
                            if (args != null) {
                                deeplink = args.getString("deeplink");
                            }
                            fragments[4] = HomeFridgeFragment.newInstance(deeplink);
                        }
                        break;
                }

                // The drawer is enabled on tab 0 and disabled on every other tab.
                if (drawerFragment != null) {
                    if (position != 0) {
                        drawerFragment.setDrawerEnabled(false);
                    } else {
                        drawerFragment.setDrawerEnabled(true);
                    }
                }
                if (getActivity() != null) {
                    if (fragments[position] != null) {
                        // replace swaps the container's content for the cached fragment.
                        // commitAllowingStateLoss lets the switch go through even after state has
                        // been saved, at the cost of that transaction not being restored.
                        getChildFragmentManager().beginTransaction().replace(R.id.pager_home, fragments[position]).commitAllowingStateLoss();
                    }
                }

                // Handle state and behaviour for fragment becoming in the background from the search tab
                if (lastSelectedPosition > -1 && lastSelectedPosition < fragments.length) {
                    // The bounds check skips the initial -1. If the previous tab is the search
                    // fragment, it is told it went to the background; this must happen before
                    // lastSelectedPosition is overwritten below.
                    if (fragments[lastSelectedPosition] != null && fragments[lastSelectedPosition] instanceof HomeSearchFragment) {
                        ((HomeSearchFragment) fragments[lastSelectedPosition]).onBecomeBackgroundTab();
                    }
                }

                lastSelectedPosition = position;
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
                // Reselecting a tab only logs; the shown fragment is left as it is.
                Log.e("MARMITON", "TEST");
            }
        });

        // Items are cleared and then re-added so that repeated view setup does not stack
        // duplicates. The five items map to positions 0 to 4 of the fragments array.
        bottomNavigationBar.clearAll();
        bottomNavigationBar
                .addItem(new BottomNavigationItem(com.calvifen.marmiton.base.R.drawable.vd_dra_bottombar_1_off, getString(com.calvifen.marmiton.base.R.string.bottombar_title_1)))
                .addItem(new BottomNavigationItem(com.calvifen.marmiton.base.R.drawable.vd_dra_bottombar_2_off, getString(com.calvifen.marmiton.base.R.string.bottombar_title_2)))
                .addItem(new BottomNavigationItem(com.calvifen.marmiton.base.R.drawable.vd_dra_bottombar_3_off, getString(com.calvifen.marmiton.base.R.string.bottombar_title_3)))
                .addItem(new BottomNavigationItem(com.calvifen.marmiton.base.R.drawable.vd_dra_bottombar_4_off, getString(com.calvifen.marmiton.base.R.string.bottombar_title_4)))
                .addItem(new BottomNavigationItem(com.calvifen.marmiton.base.R.drawable.vd_dra_bottombar_5_off, getString(com.calvifen.marmiton.base.R.string.bottombar_title_5)))
                .initialise();

        // Converts the one-based deeplink choice into a tab index, or selects the first tab when
        // there is none. Example: a video list deeplink stores 2, so tab 1 is selected and
        // HomeVideoFragment is built.
        if (customFirstSelectedPosition > 0) {
            bottomNavigationBar.selectTab(customFirstSelectedPosition - 1);
        } else {
            bottomNavigationBar.selectTab(0);
        }
    }

    /**
     * Set by switchToSearchFragment and consumed by the search branch of onTabSelected, which
     * resets it after use.
     */
    private boolean animateSearchSwitch = false;

    /**
     * Selects the search tab with the toolbar animation requested. The bar must already exist, so
     * call this only after the view is set up.
     */
    public void switchToSearchFragment() {
        animateSearchSwitch = true;
        bottomNavigationBar.selectTab(2);
    }

    // Linked with Observers Interface

    @Override
    public void onAddRecipes(Fragment fragment, ArrayList<Integer> recipeIds) {
        // Notify other HomeRecipes Fragments (except the given one) that a list of recipes has been
        // added
        for (int i = 0; i < fragments.length; i++) {
            // Skips empty slots and the fragment that reported the change, so a tab is not told
            // about its own edit. A null id list notifies nobody.
            Fragment currentFragment = fragments[i];
            if (currentFragment != null) {
                if (currentFragment != fragment) {
                    if (currentFragment instanceof HomeTabRefreshObserver) {
                        if (recipeIds != null) {
                            ((HomeTabRefreshObserver) currentFragment).onAddRecipes(recipeIds);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRemoveRecipes(Fragment fragment, ArrayList<Integer> recipeIds) {
        // Notify other HomeRecipes Fragments (except the given one) that a list of recipes has been
        // removed
        for (int i = 0; i < fragments.length; i++) {
            // Same filtering as onAddRecipes: the source fragment, empty slots and tabs that do
            // not implement the observer are left out.
            Fragment currentFragment = fragments[i];
            if (currentFragment != null) {
                if (currentFragment != fragment) {
                    if (currentFragment instanceof HomeTabRefreshObserver) {
                        if (recipeIds != null) {
                            ((HomeTabRefreshObserver) currentFragment).onRemoveRecipes(recipeIds);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLogin(MarmitonResponse2<Recipe> recipes) {
        // Login goes to every created tab that implements the observer, with no source excluded.
        // Tabs not yet built receive nothing.
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment != null) {
                if (fragment instanceof HomeTabRefreshObserver) {
                    ((HomeTabRefreshObserver) fragment).onLogin(recipes);
                }
            }
        }
    }

    @Override
    public void onLogout() {
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment != null) {
                if (fragment instanceof HomeTabRefreshObserver) {
                    ((HomeTabRefreshObserver) fragment).onLogout();
                }
            }
        }
    }

    /**
     * Opens the navigation drawer if it is available.
     */
    public void openDrawer() {
        if (drawerFragment != null) {
            drawerFragment.openDrawer();
        }
    }

    // Events

    /**
     * @return success to indicate if fragment has handled the back pressed event
     */
    public boolean onBackPressedHandled() {
        // Back is consumed only on the cookbook tab, position 3, when its fragment reports state
        // 2. That fragment is then animated back to normal mode and true is returned; otherwise
        // the caller handles back.
        if (bottomNavigationBar.getCurrentSelectedPosition() == 3) {
            HomeCookbookFragment fragment = (HomeCookbookFragment) fragments[3];
            if (fragment != null) {
                if (fragment.getState() == 2) {
                    fragment.animateChangeToNormalMode();
                    return true;
                }
            }
        }
        return false;
    }

    public void showBottomBar() {
        // The bar is null until onCreateView has run, so calls made earlier do nothing.
        if (bottomNavigationBar != null) {
            bottomNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomBar() {
        if (bottomNavigationBar != null) {
            // GONE rather than INVISIBLE, so the bar also gives up its layout space.
            bottomNavigationBar.setVisibility(View.GONE);
        }
    }
}
