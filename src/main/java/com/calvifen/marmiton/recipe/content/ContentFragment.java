/*
 * Hosts a pager of recipe pages, a floating action button that expands into a column of bonus
 * actions behind a ripple overlay, and a timer progress ring around that button. onCreate resolves
 * which recipe ids to show, from a deeplink or from the arguments. onViewCreated then builds the
 * bottom sheet, the pager and the button menu, in that order, on top of the view cached by
 * onCreateView. Each bonus action is forwarded to the RecipeFragment on the current page. Recipe
 * ids added or removed by child screens are netted in two lists and published as the host
 * activity's result. A timer broadcast receiver feeds the ring only between onResume and onPause.
 */
package com.calvifen.marmiton.recipe.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.AnimationDrawableUtil;
import com.calvifen.marmiton.base.helper.AnimationUtil;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.SnackHelper;
import com.calvifen.marmiton.base.helper.SourceConstants;
import com.calvifen.marmiton.base.helper.analytics.AppsFlyerHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.model.entity.Recipe;
import com.calvifen.marmiton.base.view.RecipeOverlayView;
import com.calvifen.marmiton.base.view.timer.TimerFabProgressView;
import com.calvifen.marmiton.recipe.RecipeFragment;
import com.calvifen.marmiton.recipe.timer.TimerBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the timer listener so that onTimerUpdate gets the timer's total and remaining time
 * while the receiver is registered.
 */
public class ContentFragment extends Fragment implements TimerBroadcastReceiver.TimerBroadcastReceiverListener {
    private View contentView;
    private View bottomSheet;
    private ViewPager contentPager;

    private RecipeOverlayView recipeOverlayView;
    private FloatingActionButton fabRecipe;
    private LinearLayout fabBonusLayout;
    /**
     * Becomes true only when the expand ripple finishes and false only when the collapse ripple
     * finishes, so a tap during either animation still takes the branch for the previous state.
     */
    private boolean fabExpanded = false;
    private View recipeFABLayout;
    private View stepByStepFABLayout;
    private FABAnimationFacade fabAnimationHandler;
    private TimerFabProgressView fabTimerProgressView;
    private TimerBroadcastReceiver receiver;

    private String startDeeplink;

    /**
     * Recipe ids handed to the pager adapter; it can stay null when the arguments carry neither a
     * usable deeplink nor an id list.
     */
    private ArrayList<Integer> contents;
    private int position;

    private ContentAdapter adapter;
    private int startSource;
    /**
     * These two lists together act as a net change: an add cancels a pending removal of the same
     * id and a removal cancels a pending add, so one id is never in both lists.
     */
    private ArrayList<Integer> deletedRecipes = new ArrayList<>();
    private ArrayList<Integer> addedRecipes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

        // Arguments.
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("content_position", 0);
            // The raw int from the arguments, or 14 when it is absent, is mapped through
            // SourceConstants before being stored.
            startSource = SourceConstants.getRecipeSourceFromInt(args.getInt("start_source", 14));
            startDeeplink = args.getString("deeplink");

            // A non-empty deeplink replaces the id list from the arguments, but only if an id can
            // be pulled out of it. Otherwise the fallback below applies.
            if (!TextUtils.isEmpty(startDeeplink)) {
                contents = new ArrayList();
                Uri uri = Uri.parse(startDeeplink);

                String id = uri.getQueryParameter("id");
                // The id query parameter wins when it is all digits; only when it is missing or
                // not numeric is the link text searched for the underscore-digits-dot pattern.
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    Integer idRecipe = Integer.valueOf(id);
                    contents.add(idRecipe);
                } else {
                    // Matches an underscore, one or more digits, then a dot, and takes the first
                    // such match. A link containing "_12345." yields recipe id 12345.
                    String idEndLink = "_[0-9]+\\.";
                    Pattern p = Pattern.compile(idEndLink);

                    // Get recipeId
                    Matcher m = p.matcher(startDeeplink);
                    // With no match the list stays empty, which sends control to the argument
                    // fallback below.
                    if (m.find()) {
                        Integer idRecipe = Integer.valueOf(m.group().replace("_","").replace(".",""));
                        contents.add(idRecipe);
                    }
                }
                // The analytics helper is told about every non-empty deeplink, whether or not a
                // recipe id was found in it.
                AppsFlyerHelper.onReceiveDeeplink(getContext(), getActivity());
            }

            // An empty list from the deeplink counts as no result, so the ids passed in the
            // arguments are used instead.
            if (contents == null || contents.isEmpty()) {
                contents = args.getIntegerArrayList("content_recipes_id");
            }
            // Keeps only the entry at position. For ids [5, 8, 13] and position 1 the list becomes
            // [8]. Copying into a new ArrayList detaches it from the subList view. If position is
            // past the end, the whole list is kept.
            if (contents != null && position < contents.size()) {
                contents = new ArrayList<Integer>(contents.subList(position, position + 1));
            }
        }

        // Created once per fragment instance; its listener is attached and cleared in onResume and
        // onPause.
        receiver = new TimerBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

        // The inflated hierarchy is kept in a field, so a later onCreateView call returns the same
        // views and their listeners instead of inflating and wiring new ones.
        if (contentView != null) {
            return contentView;
        }

        contentView = inflater.inflate(R.layout.fragment_content, container, false);
        if (contentView == null) {
            return null;
        }

        // Pager
        contentPager = (ViewPager) contentView.findViewById(R.id.pager_content);


        LinearLayout layoutFAB = (LinearLayout) contentView.findViewById(R.id.layout_fab);
        fabBonusLayout = (LinearLayout) layoutFAB.findViewById(R.id.layout_fab_bonus);

        recipeOverlayView = (RecipeOverlayView) contentView.findViewById(R.id.layout_recipe_overlay);
        fabRecipe = (FloatingActionButton) contentView.findViewById(R.id.fab_recipe);
        View fabRecipeContainer = contentView.findViewById(R.id.fab_recipe_container);
        // The animation facade is only built when the container view exists; showFAB checks it for
        // null.
        if(fabRecipeContainer != null) {
            fabAnimationHandler = new FABAnimationFacade(fabRecipeContainer, false);
        }
        fabTimerProgressView = (TimerFabProgressView) contentView.findViewById(R.id.timer_progress);

        SharedPreferences preferences = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        int timeLeft = preferences.getInt("timer_time_left", 0);
        // With no time left the ring is hidden. Otherwise it takes the same visibility as the
        // action button, so it never shows around a hidden button.
        fabTimerProgressView.setVisibility((timeLeft<=0)?View.INVISIBLE:fabRecipe.getVisibility());

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

        // The pager must be set up with its adapter before setupFAB, because every bonus action
        // looks up the current page through contentPager and adapter when it is clicked.
        fabAnimationHandler.onViewCreatedAnimation(getContext(), false);
        setupBottomSheet();
        setupContentPager();
        setupFAB();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MARMITON", "Fragment - onActivityResult - (" + getClass().getSimpleName() + ")");
        // Only request code 29 is handled, and only with RESULT_OK; any other result is ignored.
        switch (requestCode) {
            case 29:
                if(resultCode == Activity.RESULT_OK){
                    Bundle resultBundle = data.getBundleExtra("bundle");
                    ArrayList<Integer> addRecipes = resultBundle.getIntegerArrayList("recipe_added");
                    ArrayList<Integer> deleteRecipes = resultBundle.getIntegerArrayList("recipe_removed");

                    // Added ids are applied before removed ones. Each goes through addRecipe or
                    // removeRecipe, so they net against the changes this fragment already holds
                    // and the activity result is rewritten each time.
                    if ((addRecipes != null) && !addRecipes.isEmpty()) {
                        for (Integer idRecipe : addRecipes) {
                            addRecipe(idRecipe);
                        }
                    }
                    if ((deleteRecipes != null) && !deleteRecipes.isEmpty()) {
                        for (Integer idRecipe : deleteRecipes) {
                            removeRecipe(idRecipe);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MARMITON", "Fragment - onResume - (" + getClass().getSimpleName() + ")");

        // The listener is attached before the receiver is registered, so the first broadcast
        // already reaches onTimerUpdate. Registering here and unregistering in onPause keeps the
        // two calls paired under the same null check on the activity.
        receiver.setListener(this);
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter("com.calvifen.android.intent.action.UPDATE_TIME");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().registerReceiver(receiver, intentFilter);

            SharedPreferences preferences = getContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            int timeLeft = preferences.getInt("timer_time_left", 0);
            // The stored time left is read again here because the timer may have run out or
            // started while the fragment was paused.
            fabTimerProgressView.setVisibility((timeLeft<=0)?View.INVISIBLE:fabRecipe.getVisibility());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("MARMITON", "Fragment - onPause - (" + getClass().getSimpleName() + ")");

        // The listener is cleared before the receiver is unregistered, so a broadcast that is
        // still being delivered no longer touches the views.
        receiver.setListener(null);
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Taps on the overlay collapse the menu the same way a button tap does. The overlay is left
     * unclickable here and only becomes clickable at the end of the expand animation. It is called
     * again on every expansion, which replaces the previous click listener.
     */
    private void setupOverlay() {
        recipeOverlayView.setClickable(false);
        recipeOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabExpanded) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_down);
                    fabRecipe.startAnimation(anim);

                    recipeOverlayView.setClickable(false);
                    recipeOverlayView.startRippleInAnimation(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            AnimationUtil.animateFadeOut(fabBonusLayout);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fabExpanded = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
    }

    private void setupFAB() {
        if (fabRecipe != null) {
            // A one-shot global layout listener: it removes itself on the first layout pass, once
            // the button has a real size and position, and gives the overlay the center for its
            // ripple.
            ViewTreeObserver fabVtoGL = fabRecipe.getViewTreeObserver();
            if (fabVtoGL.isAlive()) {
                fabVtoGL.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (fabRecipe.getViewTreeObserver().isAlive()) {
                            fabRecipe.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        int[] location = new int[2];
                        fabRecipe.getLocationInWindow(location);

                        Rect rect = new Rect();
                        Window win = getActivity().getWindow();
                        win.getDecorView().getWindowVisibleDisplayFrame(rect);
                        int statusBarHeight = rect.top;
                        int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                        int titleBarHeight = contentViewTop - statusBarHeight;

                        // Example: a 112 by 112 button at window position (900, 1500), with the
                        // visible frame starting at 48 and the content view top at 200, gives a
                        // title bar height of 152 and a center of (956, 1404).
                        recipeOverlayView.setCenterView(location[0] + fabRecipe.getWidth() / 2, location[1] + fabRecipe.getHeight() / 2 - Math.abs(titleBarHeight));
                    }
                });
            }
            // Toggles the bonus menu with the same two branches as toggleFabVisibility: collapse
            // rotates the button down and ripples the overlay in, expand rotates it up and ripples
            // the overlay out.
            fabRecipe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (fabExpanded) {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_down);
                        fabRecipe.startAnimation(anim);

                        recipeOverlayView.setClickable(false);
                        recipeOverlayView.startRippleInAnimation(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                AnimationUtil.animateFadeOut(fabBonusLayout);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                fabExpanded = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        setupOverlay();

                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_up);
                        fabRecipe.startAnimation(anim);

                        // On expansion the bonus column fades in and each row's button scales in
                        // only after the ripple has finished. Only then is the menu marked
                        // expanded and the overlay made clickable.
                        recipeOverlayView.startRippleOutAnimation(new AnimationUtil.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AnimationUtil.animateFadeIn(fabBonusLayout);
                                // Each child is expected to be a row from view_fab_recipe holding
                                // a view with id fab.
                                for (int i = 0; i < fabBonusLayout.getChildCount(); i++) {
                                    View childFabContainer = fabBonusLayout.getChildAt(i);
                                    View childFab = childFabContainer.findViewById(R.id.fab);
                                    childFab.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_in));
                                }
                                fabExpanded = true;
                                recipeOverlayView.setClickable(true);
                            }
                        });
                    }
                }
            });

        }

        // The bonus rows come from the visible items of the menu resource, inflated into a
        // MenuBuilder that is never shown as a menu. Each item becomes a view_fab_recipe row
        // titled with the item's title.
        if (fabBonusLayout != null) {
            MenuBuilder builder = new MenuBuilder(getContext());
            MenuInflater inflater = getActivity().getMenuInflater();
            LayoutInflater viewInflater = LayoutInflater.from(getActivity());

            inflater.inflate(R.menu.menu_recipe_fab, builder);
            // Earlier rows are cleared first, so calling setupFAB again does not add the rows
            // twice.
            fabBonusLayout.removeAllViews();
            List<? extends MenuItem> availableItem = builder.getVisibleItems();
            for (MenuItem item : availableItem) {
                View layout = viewInflater.inflate(R.layout.view_fab_recipe, fabBonusLayout, false);

                TextView tv = (TextView) layout.findViewById(R.id.text_fab);
                tv.setText(item.getTitle());

                FloatingActionButton fabButton = (FloatingActionButton) layout.findViewById(R.id.fab);
                ImageView fabAnimIcon = (ImageView) layout.findViewById(R.id.fab_animation);

                // The row is inflated with attachToRoot false, so it normally has no parent here.
                // This check only matters if it already has one before addView.
                if (layout.getParent() != null) {
                    ((LinearLayout) layout.getParent()).removeView(layout);
                }

                // Dispatches on the item id. An item with any other id still gets a titled row,
                // but without an icon change or a click listener.
                int itemId = item.getItemId();
                if (itemId == R.id.menu_step_by_step) {
                    fabButton.setImageResource(R.drawable.vd_sel_ic_stepbystep);
                    fabAnimIcon.setVisibility(View.GONE);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same guard for every action: with no pager or adapter the tap does
                            // nothing. If the current page is not a RecipeFragment with a loaded
                            // recipe, a red snackbar says it is not loaded yet instead of running
                            // the action.
                            if(contentPager != null && adapter != null) {
                                int position = contentPager.getCurrentItem();
                                Fragment fragment = adapter.getFragment(position);
                                if (fragment != null && fragment instanceof RecipeFragment
                                        && ((RecipeFragment) fragment).getRecipe() != null) {
                                    GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-click-step-by-step", "from-fab");
                                    ((RecipeFragment) fragment).onClickStartStepByStep();
                                } else {
                                    SnackHelper.snackRed(getContext(), contentView, R.string.not_loaded_yet);
                                }
                            }
                        }
                    });
                    // Kept so that updateFAB can hide this row for recipes without steps.
                    stepByStepFABLayout = layout;
                } else if (itemId == R.id.menu_add_cookbook) {
                    fabAnimIcon.setVisibility(View.VISIBLE);
                    fabAnimIcon.setImageResource(R.drawable.vd_sel_ic_fav_white);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(contentPager != null && adapter != null) {
                                int position = contentPager.getCurrentItem();
                                Fragment fragment = adapter.getFragment(position);
                                if (fragment != null && fragment instanceof RecipeFragment
                                        && ((RecipeFragment) fragment).getRecipe() != null) {
                                    Recipe recipe = ((RecipeFragment) fragment).getRecipe();
                                    if (recipe != null) {
                                        ((RecipeFragment) fragment).clearAssociatedWaiting();
                                        // A recipe with a non-empty category id gets the remove
                                        // request; otherwise it gets the add request. updateFAB
                                        // and updateFABAnim choose the icon and label by the same
                                        // test.
                                        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                                            ((RecipeFragment) fragment).requestRemoveCookbook();
                                        } else {
                                            ((RecipeFragment) fragment).requestAddCookbook();
                                        }
                                    }
                                } else {
                                    SnackHelper.snackRed(getContext(), contentView, R.string.not_loaded_yet);
                                }
                            }
                        }
                    });
                    // Kept for updateFAB and updateFABAnim, which reach into this row for its icon
                    // and label. Those methods therefore need setupFAB to have run with this menu
                    // item present.
                    recipeFABLayout = layout;
                } else if (itemId == R.id.menu_share) {
                    fabAnimIcon.setVisibility(View.GONE);
                    fabButton.setImageResource(R.drawable.vd_sel_ic_share_white);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(contentPager != null && adapter != null) {
                                int position = contentPager.getCurrentItem();
                                Fragment fragment = adapter.getFragment(position);
                                if (fragment != null && fragment instanceof RecipeFragment
                                        && ((RecipeFragment) fragment).getRecipe() != null) {
                                    ((RecipeFragment) fragment).onShareClick();
                                } else {
                                    SnackHelper.snackRed(getContext(), contentView, R.string.not_loaded_yet);
                                }
                            }
                        }
                    });
                } else if (itemId == R.id.menu_timer) {
                    fabAnimIcon.setVisibility(View.GONE);
                    fabButton.setImageResource(R.drawable.fab_timer_white);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(contentPager != null && adapter != null) {
                                int position = contentPager.getCurrentItem();
                                Fragment fragment = adapter.getFragment(position);
                                if (fragment != null && fragment instanceof RecipeFragment
                                        && ((RecipeFragment) fragment).getRecipe() != null) {
                                    GAHelper.sendEvent(getContext(), "recipe-sheet", "statistics", "did-click-timer-on-fab", null);
                                    ((RecipeFragment) fragment).onClickStartTimer();
                                } else {
                                    SnackHelper.snackRed(getContext(), contentView, R.string.not_loaded_yet);
                                }
                            }
                        }
                    });
                }

                fabBonusLayout.addView(layout);
            }
            // The rows start invisible and are only faded in when the menu expands.
            fabBonusLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setupBottomSheet() {
        // Looked up only once, since the cached content view means later calls would find the same
        // view.
        if (bottomSheet == null) {
            bottomSheet = contentView.findViewById(R.id.bottom_sheet);
        }
    }

    private void setupContentPager() {
        // The adapter gets the resolved ids together with the start source and deeplink from the
        // arguments.
        adapter = new ContentAdapter(getChildFragmentManager(), contents, startSource, startDeeplink);
        contentPager.setAdapter(adapter);
        contentPager.setCurrentItem(position);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(adapter != null && contentPager != null) {
                    int offset = contentPager.getOffscreenPageLimit();
                    for (int i = -offset; i <= offset; i++) {
                        // Visits the selected page and its retained neighbours. With an offscreen
                        // limit of 1 and page 3 selected it touches pages 2, 3 and 4, and only
                        // page 3 gets the options menu and the ready flag. The cast expects each
                        // page to be a RecipeFragment or null.
                        RecipeFragment fragment = (RecipeFragment) adapter.getFragment(position + i);
                        if (fragment != null) {
                            if (i == 0) {
                                fragment.setHasOptionsMenu(true);
                                fragment.setActionReady(true);
                            } else {
                                fragment.setHasOptionsMenu(false);
                                fragment.setActionReady(false);
                            }
                        }
                    }
                    if (getActivity() != null) {
                        // Both invalidation calls are made so that the activity rebuilds its
                        // options menu from the page that now owns it.
                        getActivity().invalidateOptionsMenu();
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Switches the facade to its visible state; it does nothing when no facade was built in
     * onCreateView.
     */
    public void showFAB(){
        if(fabAnimationHandler != null){
            fabAnimationHandler.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
        }
    }

    /**
     * Same expand and collapse logic as the button's click listener, callable from outside the
     * fragment; isFabExpanded reports the state it leaves behind once the animation ends.
     */
    public void toggleFabVisibility(){
        if (fabExpanded) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_down);
            fabRecipe.startAnimation(anim);

            recipeOverlayView.setClickable(false);
            recipeOverlayView.startRippleInAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AnimationUtil.animateFadeOut(fabBonusLayout);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fabExpanded = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            setupOverlay();

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_up);
            fabRecipe.startAnimation(anim);

            recipeOverlayView.startRippleOutAnimation(new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationUtil.animateFadeIn(fabBonusLayout);
                    for (int i = 0; i < fabBonusLayout.getChildCount(); i++) {
                        View childFabContainer = fabBonusLayout.getChildAt(i);
                        View childFab = childFabContainer.findViewById(R.id.fab);
                        childFab.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_in));
                    }
                    fabExpanded = true;
                    recipeOverlayView.setClickable(true);
                }
            });
        }
    }

    public boolean isFabExpanded(){
        return this.fabExpanded;
    }

    /**
     * Sets the cookbook row's icon and label without animation, and shows the step-by-step row
     * only when the recipe has at least one step. Needs setupFAB to have stored both rows first.
     */
    public void updateFAB(Recipe recipe) {
        ImageView fabAnimIcon = (ImageView) recipeFABLayout.findViewById(R.id.fab_animation);
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            fabAnimIcon.setImageResource(R.drawable.vd_dra_ic_fav_full_white);
        } else {
            fabAnimIcon.setImageResource(R.drawable.vd_dra_ic_fav_white);
        }

        TextView fabText = (TextView) recipeFABLayout.findViewById(R.id.text_fab);
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            fabText.setText(R.string.i_remove_to_cookbook);
        } else {
            fabText.setText(R.string.i_add_to_cookbook);
        }

        if(recipe.getSteps() != null && !recipe.getSteps().isEmpty()){
            stepByStepFABLayout.setVisibility(View.VISIBLE);
        } else {
            stepByStepFABLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Animated counterpart of updateFAB for the cookbook row. The row gets a freshly built random
     * animation drawable, built with 1024 or 4096 depending on whether the category id is set.
     */
    public void updateFABAnim(final Recipe recipe) {
        ImageView fabAnimIcon = (ImageView) recipeFABLayout.findViewById(R.id.fab_animation);
        if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
            AnimationDrawable animation = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 1024, null);
            // The old drawable is cleared before the new animation is set and then started.
            fabAnimIcon.setImageDrawable(null);
            fabAnimIcon.setImageDrawable(animation);
            animation.start();
        } else {
            AnimationDrawable animation = AnimationDrawableUtil.getInstance().createRandomAnimationDrawable(getContext(), 4096, null);
            fabAnimIcon.setImageDrawable(null);
            fabAnimIcon.setImageDrawable(animation);
            animation.start();
        }

        final TextView fabText = (TextView) recipeFABLayout.findViewById(R.id.text_fab);
        // The label fades out, its text is swapped in the fade-out end callback, and then it fades
        // back in, so the new text does not appear partway through the fade.
        AnimationUtil.animateFadeOut(fabText, new AnimationUtil.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!TextUtils.isEmpty(recipe.getRecipeCategoryId())) {
                    fabText.setText(R.string.i_remove_to_cookbook);
                } else {
                    fabText.setText(R.string.i_add_to_cookbook);
                }
                AnimationUtil.animateFadeIn(fabText);
            }
        });
    }

    public void showTimer(Recipe recipe) {
        if(getActivity() != null){
            // Starts the timer screen with request code 0 for the given recipe, only while the
            // fragment is attached to an activity.
            ActivityStarter.startTimerActivity(getActivity(), 0, recipe);
        }
    }

    /**
     * Example: with added [7], removeRecipe(7) empties it and, if deleted is also empty, the
     * result becomes RESULT_CANCELED. removeRecipe(9) with no pending add puts 9 in deleted and
     * gives RESULT_OK. remove is called with an Integer, so it removes by value, not by index.
     */
    public void removeRecipe(Integer idRecipe) {
        if (addedRecipes.contains(idRecipe)) {
            addedRecipes.remove(idRecipe);
        } else {
            deletedRecipes.add(idRecipe);
        }

        updateResultActivity();
    }

    /**
     * Rewrites the activity result after every change, so whenever the activity finishes it
     * reports the current net lists. When both lists are empty it reports RESULT_CANCELED with no
     * data.
     */
    private void updateResultActivity() {
        // Si vide, no result.
        if(addedRecipes.isEmpty() && deletedRecipes.isEmpty()){
            if(getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            // Sinon, changed results.
        } else {
            if(getActivity() != null) {
                Intent returnIntent = new Intent();
                Bundle resultBundle = new Bundle();

                resultBundle.putIntegerArrayList("recipe_added", addedRecipes);
                resultBundle.putIntegerArrayList("recipe_removed", deletedRecipes);

                returnIntent.putExtra("bundle", resultBundle);

                getActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
        }
    }

    /**
     * Mirror of removeRecipe: adding an id that is waiting in deleted only cancels that removal.
     * Any other id is appended to added, so a repeated add appears twice.
     */
    public void addRecipe(Integer idRecipe) {
        if (deletedRecipes.contains(idRecipe)) {
            deletedRecipes.remove(idRecipe);
        } else {
            addedRecipes.add(idRecipe);
        }

        updateResultActivity();
    }

    public View getContentView() {
        return contentView;
    }

    public ViewPager getContentPager() {
        return this.contentPager;
    }

    @Override
    public void onTimerUpdate(int timeTotal, int timeLeft) {
        // The ring is shown only while a timer with a positive total still has time left and the
        // button itself is visible. Otherwise it is set to GONE rather than INVISIBLE.
        fabTimerProgressView.setVisibility((timeTotal>0 && timeLeft>0 && fabRecipe.getVisibility()==View.VISIBLE)?View.VISIBLE:View.GONE);

        // Progress is the elapsed fraction. A total of 300 with 120 left gives 1 - 0.4 = 0.6.
        float progress = 1.f - (float) timeLeft / (float) timeTotal;
        fabTimerProgressView.setCurrentProgress(progress);
    }
}
