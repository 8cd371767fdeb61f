package com.calvifen.marmiton.home.fridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.ActionBottomSheetFragment;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.model.entity.FridgeIngredient;
import com.calvifen.marmiton.base.model.entity.Shelf;
import com.calvifen.marmiton.base.view.GridSpacingItemDecoration;
import com.calvifen.marmiton.base.view.layoutmanager.MarmitonGridLayoutManager;

import java.util.ArrayList;

/**
 * Bottom sheet that shows shelves as tabs and their ingredients in a 3-column grid. Validating
 * sends the added and removed ingredients to the target fragment.
 */
public class FridgeSelectorFragment extends ActionBottomSheetFragment {
  public final static String INTENT_EXTRA_FRIDGE_SELECTOR_SHELVES = "fridge_shelves";
  public final static String INTENT_EXTRA_FRIDGE_SELECTOR_INGREDIENTS_ADD = "fridge_ingredients_add";
  public final static String INTENT_EXTRA_FRIDGE_SELECTOR_INGREDIENTS_REMOVE = "fridge_ingredients_remove";

  // Data
  private ArrayList<Shelf> shelves;

  // Cache
  private Toolbar toolbar;
  private TabLayout tabLayout;
  private RecyclerView recyclerView;
  private View contentView;
  private GridSpacingItemDecoration gridSpacingItemDecoration;
  private BottomSheetBehavior behavior;

  private FridgeShelfAdapter fridgeShelfAdapter;

  /**
   * Create a new Instance of {@link FridgeSelectorFragment}
   *
   * @param shelves List of shelves that the user can select.
   * @return New instance of {@link FridgeSelectorFragment}
   */
  public static FridgeSelectorFragment newInstance(ArrayList<Shelf> shelves) {
    // Create new fragment for the shelves
    FridgeSelectorFragment fragment = new FridgeSelectorFragment();

    // Setup arguments with the shelves to be shown
    Bundle argument = new Bundle();
    // Shelves travel as parcelable arguments so they are available again when the fragment is
    // recreated.
    argument.putParcelableArrayList(INTENT_EXTRA_FRIDGE_SELECTOR_SHELVES, shelves);

    // Add argument to fragment
    fragment.setArguments(argument);
    return fragment;
  }

  @Override
  // Fragment implementation
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("MARMITON", "Fragment - onCreate - (" + getClass().getSimpleName() + ")");

    // Get arguments given to fragment
    Bundle arguments = getArguments();
    if (arguments != null) {
      // Get list of fridge shelves from arguments
      shelves = arguments.getParcelableArrayList(INTENT_EXTRA_FRIDGE_SELECTOR_SHELVES);
    }

    // Override options menu
    setHasOptionsMenu(true);
  }

  @Override
  // Fragment implementation
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    Log.d("MARMITON", "Fragment - onCreateView - (" + getClass().getSimpleName() + ")");

    // The view is built once and reused on later calls. With attachToRoot true, inflate returns
    // the container when it is non-null, so the lookups below search inside the container.
    if (contentView == null) {
      // Build fragment view
      contentView = inflater.inflate(R.layout.fragment_fridge_shelves, container, true);

      if (contentView == null) return null;

      // Retrieve view elements
      toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
      tabLayout = (TabLayout) contentView.findViewById(R.id.tabs_fridge_shelves);
      recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_fridge_shelf);
    }
    return contentView;
  }

  @Override
  // BottomSheetFragment implementation
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // Heights are only known once the dialog is laid out, which is why sizing is done on show.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        BottomSheetDialog dialog1 = (BottomSheetDialog) dialogInterface;

        // Get "bottom sheet" content view of the dialog
        FrameLayout bottomSheetLayout = (FrameLayout) dialog1.findViewById(android.support.design.R.id.design_bottom_sheet);

        // Initialization for the view - calculate the height
        final int peekHeight = (((View) bottomSheetLayout.getParent()).getHeight()) - toolbar.getHeight();

        ViewGroup.LayoutParams layoutParams = bottomSheetLayout.getLayoutParams();
        layoutParams.height = peekHeight;
        bottomSheetLayout.setLayoutParams(layoutParams);

        // Set Behavior
        FridgeSelectorFragment.this.behavior = BottomSheetBehavior.from(bottomSheetLayout);
        FridgeSelectorFragment.this.behavior.setPeekHeight(peekHeight);
      }
    });

    return dialog;
  }

  @Override
  // Fragment implementation
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.d("MARMITON", "Fragment - onAttach - (" + getClass().getSimpleName() + ")");

    // The toolbar is still null when this runs before onCreateView. setupView calls setupToolbar
    // again once the views exist.
    if (context instanceof AbstractActivity) {
      // Setup the toolbar
      ((AbstractActivity) context).setupToolbar(toolbar, true, true);
    }
  }

  @Override
  // Fragment implementation
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("MARMITON", "Fragment - onViewCreated - (" + getClass().getSimpleName() + ")");

    // Setup view with default data
    setupView();
  }

  @Override
  // Fragment implementation
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clear current menu
    menu.clear();

    // Replace menu with customized one
    inflater.inflate(R.menu.menu_shelves_fridge, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  // Fragment implementation
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Home and validate both close the sheet the same way.
    if (itemId == android.R.id.home) {
      if (behavior != null) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
      } else {
        // Close fragment
        dismiss();
      }
      return true;

    } else if (itemId == R.id.menu_shelves_fridge_validate) {

      // A change occurs
      HomeFridgeFragment targetFragment = (HomeFridgeFragment) getTargetFragment();
      // Assumes the target fragment is a HomeFridgeFragment. Nothing is sent if the shelf adapter
      // was never built.
      if (targetFragment != null && fridgeShelfAdapter != null) {
        // Get added and removed ingredients
        ArrayList<FridgeIngredient> addedIngredients = fridgeShelfAdapter.getAddedIngredients();
        ArrayList<FridgeIngredient> removedIngredients = fridgeShelfAdapter.getRemovedIngredients();

        // If at least one list is filled
        if ((addedIngredients != null && !addedIngredients.isEmpty())
                || (removedIngredients != null && !removedIngredients.isEmpty())) {
          // The result is only sent when at least one list is non-empty, and the target must
          // handle request code 30.
          Intent intent = new Intent();
          Bundle bundle = new Bundle();
          // These are the adapter's live lists, passed as they are and not copied.
          bundle.putParcelableArrayList(INTENT_EXTRA_FRIDGE_SELECTOR_INGREDIENTS_ADD, fridgeShelfAdapter.getAddedIngredients());
          bundle.putParcelableArrayList(INTENT_EXTRA_FRIDGE_SELECTOR_INGREDIENTS_REMOVE, fridgeShelfAdapter.getRemovedIngredients());

          intent.putExtra("bundle", bundle);

          // Notify fragment caller with added and removed ingredients.
          targetFragment.onActivityResult(30, Activity.RESULT_OK, intent);
        }
      }

      // Close fragment
      if (behavior != null) {
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
      } else {
        dismiss();
      }

      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Setup the view to be shown to the user.
   */
  private void setupView() {
    // Setup toolbar
    setupToolbar();

    // Setup RecyclerView
    recyclerView.setLayoutManager(new MarmitonGridLayoutManager(getContext(), 3));

    // Setup Recycler cell decorations
    if (gridSpacingItemDecoration == null) {
      // Added only once, so that running setupView again on the cached RecyclerView does not stack
      // spacing. The span of 3 must match the layout manager.
      gridSpacingItemDecoration = new GridSpacingItemDecoration(3,
              getContext().getResources().getDimensionPixelSize(R.dimen.space_8dp),
              getContext().getResources().getDimensionPixelSize(R.dimen.space_8dp),
              false, 0);
      recyclerView.addItemDecoration(gridSpacingItemDecoration);
    }

    // List of ingredients to be shown
    ArrayList<FridgeIngredient> shelfIngredients = new ArrayList<>();

    // If shelves where given to this fragment
    if (shelves != null && !shelves.isEmpty()) {
      // By default, set ingredients from first shelf
      Shelf shelf = shelves.get(0);
      // The first shelf is shown directly because the tab listener is registered after the tabs
      // exist, so the automatic selection of the first tab does not reach it.
      shelfIngredients.addAll(shelf.getIngredients());
    }

    // Setup Adapter
    fridgeShelfAdapter = new FridgeShelfAdapter(shelfIngredients);
    // A new adapter is built on each setup, which resets any pending added and removed selections.
    recyclerView.setAdapter(fridgeShelfAdapter);

    // Setup TabLayout
    setupTabLayout();
  }

  /**
   * Setup the toolbar.
   */
  private void setupToolbar() {
    AbstractActivity abstractActivity = (AbstractActivity) getActivity();
    if (abstractActivity != null) {
      abstractActivity.setupToolbar(toolbar, true, true);
    }
  }

  /**
   * Setup the shelves tabs.
   */
  private void setupTabLayout() {
    if (shelves == null || tabLayout == null) return;
    // Tabs are rebuilt in shelf order, so a tab's position equals its shelf index, and the
    // listener relies on that.
    tabLayout.removeAllTabs();

    int index = 0;
    for (Shelf shelf : shelves) {
      TabLayout.Tab tab = tabLayout.newTab();
      tab.setText(shelf.getName());
      tab.setTag(index);
      tabLayout.addTab(tab);
      index++;
    }

    // Add listener to tabs to update recycler for the selected shelf
    tabLayout.clearOnTabSelectedListeners();
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if (shelves != null) {
          // Get shelf that was selected
          Shelf shelf = shelves.get(tab.getPosition());

          // Update shelf ingredients
          FridgeSelectorFragment.this.fridgeShelfAdapter.setIngredients(new ArrayList<>(shelf.getIngredients()));
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });

    TypeFaceHelper.setTabLayoutTypeface(getContext(), tabLayout);
  }
}
